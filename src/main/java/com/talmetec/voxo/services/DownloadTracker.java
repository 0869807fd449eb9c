package com.talmetec.voxo.services;

import android.net.Uri;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

/**
 * Answers whether a video is already in the cache of the app's DownloadManager. The feeds use the
 * content url as the download id.
 */
public class DownloadTracker {

    private final DownloadManager downloadManager;

    public DownloadTracker(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public boolean isDownloaded(Uri uri) {
        Download download = downloadManager.getDownload(uri.toString());
        return download != null && download.state == Download.STATE_COMPLETED;
    }
}
