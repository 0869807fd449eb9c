/* Stand-in for ExoPlayer 2.11's DefaultRenderersFactory (not served in this API version): no renderer is rebuilt,
   so the factory only stands in the argument lists of ExoPlayerFactory. */
package com.google.android.exoplayer2;

import android.content.Context;

public final class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
