/* Stand-in for ExoPlayer 2.11's CacheDataSourceFactory (not served in this API version): a data source factory
   that reads through the given cache; the stand-in player reads no data through it. */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {

    public CacheDataSourceFactory(SimpleCache cache, DataSource.Factory upstreamFactory) {
    }
}
