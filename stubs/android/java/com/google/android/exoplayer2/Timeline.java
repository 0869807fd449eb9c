/* Stand-in for ExoPlayer 2.11's Timeline (not served in this API version): the timeline type of Player.EventListener.onTimelineChanged (no decoding, so it carries nothing). */
package com.google.android.exoplayer2;

public final class Timeline {
}
