package com.talmetec.voxo.services;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.talmetec.voxo.language.VoxoApplication;

/**
 * Service that runs the downloads of the app's DownloadManager (the talent videos cached ahead).
 */
public class MyDownloadService extends DownloadService {

    @Override
    protected DownloadManager getDownloadManager() {
        return ((VoxoApplication) getApplication()).getDownloadManager();
    }
}
