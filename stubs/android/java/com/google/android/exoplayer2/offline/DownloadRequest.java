/* Stand-in for ExoPlayer 2.11's DownloadRequest (not served in this API version): what to fetch into the cache. */
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import java.util.List;

public final class DownloadRequest {

    public static final String TYPE_HLS = "hls";

    public final String id;
    public final Uri uri;

    public DownloadRequest(String id, String type, Uri uri, List<StreamKey> streamKeys, String customCacheKey,
            byte[] data) {
        this.id = id;
        this.uri = uri;
    }
}
