/* Stand-in for ExoPlayer 2.11's ExoPlaybackException (not served in this API version): the error type of
   Player.EventListener.onPlayerError. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
