/* Stand-in for ExoPlayer 2.11's C (not served in this API version): the constants the app and the stand-in player use. */
package com.google.android.exoplayer2;

public final class C {

    /** A duration that is not known (for instance a stream whose length could not be read). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    private C() {
    }
}
