/*
 * The work starts in the constructor. It resolves the target file under the app's external files
 * folder, shows the shared loader, then copies the url's bytes into that file on a new thread. The
 * outcome goes back to the UI thread, which always hides the loader and then either returns the
 * extras and finishes the passed activity, or shows a toast.
 */
package com.talmetec.voxo.classes;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a song for a talent video. While it loads the loader is shown; when the file is saved
 * the song screen closes with RESULT_OK and the extras AUDIO_PATH, AUDIO_IMAGE, AUDIO_NAME and
 * AUDIO_LENGTH.
 */
public class DownloadTask {

    public DownloadTask(final Activity activity, String fileName, final String audioUrl, final String imageUrl,
                        final String name, final String audioLength) {
        // The file is resolved on the calling thread, before the worker starts. An existing file
        // of that name is overwritten by the download.
        final File file = HelperClass.getAbsoluteFile(fileName, activity);
        // Shown before the thread starts, so the user cannot act on the screen while bytes are
        // copied. showLoader replaces any loader that is already up.
        HelperClass.showLoader(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network and disk I/O, kept off the main thread.
                final boolean saved = download(audioUrl, file);
                // Dialogs, toasts and finish() must run on the UI thread, so the result is posted
                // back before any of them are touched.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HelperClass.hideLoader();
                        // The extras are only set when the copy completed. A failed copy leaves
                        // the screen open with its result unchanged.
                        if (saved) {
                            Intent intent = new Intent();
                            intent.putExtra("AUDIO_PATH", file.getAbsolutePath());
                            intent.putExtra("AUDIO_IMAGE", imageUrl);
                            intent.putExtra("AUDIO_NAME", name);
                            intent.putExtra("AUDIO_LENGTH", audioLength);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            HelperClass.toast(activity, "Failed");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true only when the whole stream was written without an IOException; any error is
     * logged and reported as false.
     */
    private static boolean download(String audioUrl, File file) {
        // try-with-resources closes both the network stream and the file in every case, also after
        // a partial copy.
        try (InputStream input = new URL(audioUrl).openStream(); OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // read() returns -1 at end of stream; each chunk of up to 8192 bytes is written
            // exactly as read.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            Log.d("DownloadTask", "Song not downloaded: " + e);
            return false;
        }
    }
}
