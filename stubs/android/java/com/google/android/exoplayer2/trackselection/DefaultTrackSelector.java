/* Stand-in for ExoPlayer 2.11's DefaultTrackSelector (not served in this API version): tracks are not selected (no
   renderer is rebuilt), so the selector only stands in the ExoPlayerFactory argument lists. */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector() {
    }

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
