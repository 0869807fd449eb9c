/* Stand-in for ExoPlayer 2.11's DefaultLoadControl (not served in this API version): the stand-in player buffers
   nothing, so the load control holds no settings. */
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
