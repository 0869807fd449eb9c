/* Stand-in for ExoPlayer 2.11's DownloadManager (not served in this API version): fetches each requested URL into
   the cache folder, one at a time on a background thread, and tells its listeners on the main thread:
   STATE_DOWNLOADING when the fetch starts and as bytes arrive, then STATE_COMPLETED or STATE_FAILED. A file fetched
   in an earlier run counts as a completed download. */
package com.google.android.exoplayer2.offline;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {

    private final SimpleCache cache;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    // Read and written on the main thread only.
    private final Map<String, Download> downloads = new HashMap<>();

    public DownloadManager(SimpleCache cache) {
        this.cache = cache;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Queues the request, unless a download with its id is already queued, running or completed. */
    public void addDownload(DownloadRequest request) {
        Download current = getDownload(request.id);
        if (current != null && current.state != Download.STATE_FAILED) {
            return;
        }
        downloads.put(request.id, new Download(request, Download.STATE_QUEUED, -1, 0));
        executor.execute(() -> fetch(request));
    }

    /** The download with this id, or null when it was never requested. */
    public Download getDownload(String id) {
        Download download = downloads.get(id);
        File file = fileFor(id);
        if (download == null && file.exists()) {
            return new Download(new DownloadRequest(id, null, null, Collections.emptyList(), null, null),
                    Download.STATE_COMPLETED, file.length(), file.length());
        }
        return download;
    }

    private File fileFor(String id) {
        return new File(cache.getCacheDir(), UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private void fetch(DownloadRequest request) {
        File file = fileFor(request.id);
        File part = new File(file.getPath() + ".part");
        long length = -1;
        long bytes = 0;
        try {
            URLConnection connection = new URL(request.uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                length = connection.getContentLengthLong();
                report(request, Download.STATE_DOWNLOADING, length, 0);
                byte[] buffer = new byte[16384];
                long reportedAt = System.currentTimeMillis();
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    bytes += read;
                    if (System.currentTimeMillis() - reportedAt >= 500) {
                        report(request, Download.STATE_DOWNLOADING, length, bytes);
                        reportedAt = System.currentTimeMillis();
                    }
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("Cannot move " + part + " to " + file);
            }
            report(request, Download.STATE_COMPLETED, bytes, bytes);
        } catch (IOException e) {
            part.delete();
            report(request, Download.STATE_FAILED, length, bytes);
        }
    }

    private void report(DownloadRequest request, int state, long contentLength, long bytesDownloaded) {
        handler.post(() -> {
            Download download = new Download(request, state, contentLength, bytesDownloaded);
            downloads.put(request.id, download);
            for (Listener listener : listeners) {
                listener.onDownloadChanged(this, download);
            }
        });
    }

    public interface Listener {

        void onDownloadChanged(DownloadManager downloadManager, Download download);
    }
}
