/* Stand-in for ExoPlayer 2.11's PlaybackParameters (not served in this API version): the playback parameters type of Player.EventListener.onPlaybackParametersChanged (no decoding, so it carries nothing). */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
