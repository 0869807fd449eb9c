/* Stand-in for ExoPlayer 2.11's VideoListener (not served in this API version): video size and first-frame
   callbacks, with default bodies. */
package com.google.android.exoplayer2.video;

public interface VideoListener {

    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame() {
    }
}
