/* Stand-in for ExoPlayer 2.11's TrackGroupArray (not served in this API version): the track groups type of
   Player.EventListener.onTracksChanged (no decoding, so it carries nothing). */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
