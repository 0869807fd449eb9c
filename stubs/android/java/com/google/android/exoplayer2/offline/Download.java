/* Stand-in for ExoPlayer 2.11's Download (not served in this API version): the state of one request in the
   DownloadManager, with the bytes fetched so far and the length (-1 while unknown). */
package com.google.android.exoplayer2.offline;

public final class Download {

    public static final int STATE_QUEUED = 0;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILED = 4;

    public final DownloadRequest request;
    public final int state;
    public final long contentLength;
    public final long bytesDownloaded;

    public Download(DownloadRequest request, int state, long contentLength, long bytesDownloaded) {
        this.request = request;
        this.state = state;
        this.contentLength = contentLength;
        this.bytesDownloaded = bytesDownloaded;
    }
}
