/* Stand-in for ExoPlayer 2.11's DownloadService (not served in this API version): the Service that keeps its
   subclass's DownloadManager running; the app hands the requests to that manager itself. */
package com.google.android.exoplayer2.offline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloadService extends Service {

    protected abstract DownloadManager getDownloadManager();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
