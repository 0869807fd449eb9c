package com.talmetec.voxo.services;

import android.net.Uri;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

import java.util.HashMap;

/**
 * Keeps the latest state of every download of the app's DownloadManager, by content uri.
 */
public class DownloadTracker implements DownloadManager.Listener {

    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public DownloadTracker(DownloadManager downloadManager) {
        downloadManager.addListener(this);
    }

    public boolean isDownloaded(Uri uri) {
        Download download = downloads.get(uri);
        return download != null && download.state == Download.STATE_COMPLETED;
    }

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download) {
        downloads.put(download.request.uri, download);
    }
}
