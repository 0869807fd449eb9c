/*
 * Streams a file to OkHttp as the request body and reports upload progress. OkHttp calls writeTo,
 * which copies the file into the sink in 4096-byte chunks, counts the bytes sent and posts a
 * callback through a main-looper Handler whenever the whole percentage changes. After the loop it
 * posts onFinish; an IOException posts onError and is rethrown. contentLength gives the file size,
 * so the request declares a fixed length.
 */
package com.talmetec.voxo.classes;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body of a file upload that reports the percentage sent. The callbacks run on the main
 * thread, so they may update views.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 4096;
    private final File file;
    private final String mimeType;
    private final UploadCallbacks listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(File file, String mimeType, UploadCallbacks listener) {
        this.file = file;
        this.mimeType = mimeType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mimeType);
    }

    @Override
    public long contentLength() {
        // Must match the bytes writeTo sends, since OkHttp uses it as the declared body length.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long length = file.length();
        long uploaded = 0;
        // Starts at -1 so the first chunk always posts, even when it rounds down to 0%.
        int lastPercentage = -1;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (FileInputStream input = new FileInputStream(file)) {
            int read;
            while ((read = input.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // The multiplication is done in long before dividing, so large files do not
                // overflow; e.g. a 10000-byte file gives 40 after 4096 bytes, 81 after 8192 and
                // 100 at the end. An empty file never enters the loop, so length 0 is never
                // divided by.
                final int percentage = (int) (100 * uploaded / length);
                // One callback per whole percent, not one per buffer.
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(percentage);
                        }
                    });
                }
            }
        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
            // Rethrown after posting onError so OkHttp still fails the call.
            throw e;
        }
        // Reached only when the whole file went into the sink; the server's response has not
        // arrived yet.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        });
    }
}
