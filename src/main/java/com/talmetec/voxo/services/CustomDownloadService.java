package com.talmetec.voxo.services;

import android.content.Context;
import android.content.Intent;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.talmetec.voxo.language.VoxoApplication;

/**
 * Queues downloads on the app's DownloadManager. It lives in VoxoApplication, so the request is
 * handed to it directly rather than through the service's intent; the service is started to keep
 * the downloads going while the app is in the background.
 */
public class CustomDownloadService {

    /**
     * MyDownloadService shows no notification, so it is started as a background service whatever
     * foreground asks.
     */
    public static void sendAddDownload(Context context, Class<? extends DownloadService> clazz,
                                       DownloadRequest downloadRequest, boolean foreground) {
        ((VoxoApplication) context.getApplicationContext()).getDownloadManager().addDownload(downloadRequest);
        context.startService(new Intent(context, clazz));
    }
}
