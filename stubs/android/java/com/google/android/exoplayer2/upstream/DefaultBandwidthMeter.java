/* Stand-in for ExoPlayer 2.11's DefaultBandwidthMeter (not served in this API version): nothing is streamed by the
   stand-in player, so there is no bandwidth to measure. */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
