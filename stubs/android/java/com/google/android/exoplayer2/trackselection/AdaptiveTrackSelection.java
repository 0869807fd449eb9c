/* Stand-in for ExoPlayer 2.11's AdaptiveTrackSelection (not served in this API version): its Factory, built from a
   bandwidth meter; tracks are not selected (no renderer is rebuilt). */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
