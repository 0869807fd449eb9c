/*
 * Started-only service that records whether it is alive in a static flag, set when a start command
 * arrives and cleared on destroy. When the app's task is removed, it cancels every notification
 * the app has posted.
 */
package com.talmetec.voxo.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AppStatusService extends Service {
    /**
     * Assigned in onStartCommand; onTaskRemoved uses it, so it relies on at least one start
     * command having run.
     */
    NotificationManager notificationManager;

    /**
     * Set true on start and reset to false in onDestroy.
     */
    public static boolean isRunning = false;



    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service works only in started mode.
        return null ;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        isRunning = true;

        // START_REDELIVER_INTENT ensures service should restart if killed by OS.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Log.d("UploadPercentage",":= Service destroyed" );
        isRunning = false;

        super.onDestroy();


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removes all of this app's notifications, not only ones this service posted.
        notificationManager.cancelAll();
        super.onTaskRemoved(rootIntent);
    }
}
