/* Stand-in for ExoPlayer 2.11's TrackSelectionArray (not served in this API version): the selections type of
   Player.EventListener.onTracksChanged (no decoding, so it carries nothing). */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
