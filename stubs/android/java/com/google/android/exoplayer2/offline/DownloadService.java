/* Stand-in for ExoPlayer 2.11's DownloadService (not served in this API version): a Service that hands the
   requests sent with sendAddDownload to its subclass's DownloadManager. */
package com.google.android.exoplayer2.offline;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.util.Collections;

public abstract class DownloadService extends Service {

    private static final String EXTRA_ID = "download_request_id";
    private static final String EXTRA_TYPE = "download_request_type";
    private static final String EXTRA_URI = "download_request_uri";
    private static final String EXTRA_CACHE_KEY = "download_request_cache_key";
    private static final String EXTRA_DATA = "download_request_data";

    /** Starts the service with the request. A foreground notification, when wanted, is the subclass's own. */
    public static void sendAddDownload(Context context, Class<? extends DownloadService> clazz,
            DownloadRequest downloadRequest, boolean foreground) {
        context.startService(new Intent(context, clazz)
                .putExtra(EXTRA_ID, downloadRequest.id)
                .putExtra(EXTRA_TYPE, downloadRequest.type)
                .putExtra(EXTRA_URI, downloadRequest.uri.toString())
                .putExtra(EXTRA_CACHE_KEY, downloadRequest.customCacheKey)
                .putExtra(EXTRA_DATA, downloadRequest.data));
    }

    protected abstract DownloadManager getDownloadManager();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_ID)) {
            getDownloadManager().addDownload(new DownloadRequest(intent.getStringExtra(EXTRA_ID),
                    intent.getStringExtra(EXTRA_TYPE), Uri.parse(intent.getStringExtra(EXTRA_URI)),
                    Collections.emptyList(), intent.getStringExtra(EXTRA_CACHE_KEY),
                    intent.getByteArrayExtra(EXTRA_DATA)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
