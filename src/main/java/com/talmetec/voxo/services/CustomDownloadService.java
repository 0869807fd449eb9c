package com.talmetec.voxo.services;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.talmetec.voxo.language.VoxoApplication;

/**
 * Queues downloads on the app's DownloadManager (it lives in VoxoApplication, so the request is
 * handed to it directly) and starts the download service that keeps them going.
 */
public class CustomDownloadService {

    public static void sendAddDownload(Context context, Class<? extends DownloadService> clazz,
                                       DownloadRequest downloadRequest, boolean foreground) {
        ((VoxoApplication) context.getApplicationContext()).getDownloadManager().addDownload(downloadRequest);
        if (foreground) {
            DownloadService.startForeground(context, clazz);
        } else {
            DownloadService.start(context, clazz);
        }
    }
}
