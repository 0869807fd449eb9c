/* Stand-in for ExoPlayer 2.11's DefaultDataSourceFactory (not served in this API version): the data source factory
   the app hands to its media sources; the stand-in player reads no data through it. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
