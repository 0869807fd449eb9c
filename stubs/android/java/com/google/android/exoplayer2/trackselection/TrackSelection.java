/* Stand-in for ExoPlayer 2.11's TrackSelection (not served in this API version): only its Factory type, which
   DefaultTrackSelector takes; tracks are not selected (no renderer is rebuilt). */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
