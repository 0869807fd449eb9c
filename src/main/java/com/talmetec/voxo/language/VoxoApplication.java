package com.talmetec.voxo.language;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.firebase.FirebaseApp;
import com.talmetec.voxo.services.DownloadTracker;

import java.io.File;

/**
 * The application: starts Firebase and the Facebook SDK, and owns the video cache the talent
 * feed downloads into (download manager, tracker and data source factories that read from it).
 */
public class VoxoApplication extends Application {

    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    private static final String USER_AGENT = "VoxoExoPlayer";

    private SimpleCache downloadCache;
    private DownloadManager downloadManager;
    private DownloadTracker downloadTracker;
    private ConcatenatingMediaSource concatenatingMediaSource;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
    }

    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(this, USER_AGENT);
    }

    /**
     * Reads from the download cache first, so talent videos cached ahead play without loading.
     */
    public DataSource.Factory buildDataSourceFactoryWithSimpleCache() {
        return new CacheDataSourceFactory(getDownloadCache(), buildDataSourceFactory());
    }

    /**
     * The app bundles no extension decoders, so preferring them selects nothing else: the
     * default renderers are used either way.
     */
    public DefaultRenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        return new DefaultRenderersFactory(this);
    }

    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(getDownloadCache());
        }
        return downloadManager;
    }

    public synchronized DownloadTracker getDownloadTracker() {
        if (downloadTracker == null) {
            downloadTracker = new DownloadTracker(getDownloadManager());
        }
        return downloadTracker;
    }

    /**
     * Playlist of the talent feed; a new first page clears it.
     */
    public synchronized ConcatenatingMediaSource getConcatenatingMediaSource() {
        if (concatenatingMediaSource == null) {
            concatenatingMediaSource = new ConcatenatingMediaSource();
        }
        return concatenatingMediaSource;
    }

    private synchronized SimpleCache getDownloadCache() {
        if (downloadCache == null) {
            downloadCache = new SimpleCache(new File(getFilesDir(), DOWNLOAD_CONTENT_DIRECTORY));
        }
        return downloadCache;
    }
}
