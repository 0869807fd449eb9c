package com.talmetec.voxo.services;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.talmetec.voxo.R;
import com.talmetec.voxo.language.VoxoApplication;

import java.util.List;

/**
 * Service that runs the downloads of the app's DownloadManager (the talent videos cached ahead).
 */
public class MyDownloadService extends DownloadService {

    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "VoxoDownloadChannel";

    public MyDownloadService() {
        super(FOREGROUND_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, CHANNEL_ID,
                R.string.download_video_channel_name);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return ((VoxoApplication) getApplication()).getDownloadManager();
    }

    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(downloads.size() + " downloading")
                .setOngoing(true)
                .build();
    }
}
