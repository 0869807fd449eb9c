package com.talmetec.voxo.language;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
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

    private ExoDatabaseProvider databaseProvider;
    private Cache downloadCache;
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

    public RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        return new DefaultRenderersFactory(this).setExtensionRendererMode(preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    public DownloadManager getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }

    public DownloadTracker getDownloadTracker() {
        initDownloadManager();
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

    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this, getDatabaseProvider(), getDownloadCache(), buildDataSourceFactory());
            downloadTracker = new DownloadTracker(downloadManager);
        }
    }

    private synchronized ExoDatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File directory = new File(getFilesDir(), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(directory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }
}
