/*
 * Downloads a video from a URL into a VOXO Videos folder on external storage, using a background
 * AsyncTask that the constructor starts at once. Progress appears in a notification that has a
 * CANCEL action. The task runs onPreExecute (progress notification and cancel receiver), then
 * doInBackground (HTTP read in 1024-byte chunks) and onProgressUpdate (notification percentage),
 * and ends in either onPostExecute or onCancelled. On success it posts a completion notice with
 * open and Share actions and asks the media scanner to index the file. On failure or cancel it
 * deletes the partial file and clears the downloading flag. The task and the notification manager
 * are static, so the cancel receivers, isRunning and appCleared all act on the most recently
 * started download.
 */
package com.talmetec.voxo.classes;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.talmetec.voxo.R;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadVideoAsync {
    private String link;
    private String duration = "";
    private String downloadedVidePath;
    private String downloadedWatermarkPath;
    private Activity activity;
    private String appLogoPath;
    private FFmpeg ffmpeg = null;
    private int notificationId = 27;
    private int progressNotificationId = 28;
    /**
     * Static and set in showDownloadProgress from onPreExecute, so onProgressUpdate,
     * createNotificationChannel and appCleared use it once a task has started.
     */
    private static NotificationManagerCompat downloadNotificationManager;
    private String CHANNEL_ID = "DownloadVoxoVideoChannelId";
    private String CANCEL_FFMPEG = "cancel_voxo_ffmpeg";
    private NotificationCompat.Builder builder;
    /**
     * Action string shared by the Share receiver's filter and the broadcast behind the Share
     * button on the completion notice.
     */
    private String SHARE_DOWNLOADED_VIDEO = "ShareDownloadedVideo";
    private String TAG = "DownloadVideoAsync";
    /**
     * Holds only the latest task: constructing a second instance replaces it, and from then on
     * isRunning and every cancel receiver refer to the new task.
     */
    private static AsyncTask<String, Integer, String> downloadTask;

    /**
     * This will create thread and start downloading video
     */

    public DownloadVideoAsync(Activity activity, String link) {
        this.activity = activity;

        this.link = link;

        // execute must be called on the main thread and runs onPreExecute there immediately; the
        // URL passed here is not read by doInBackground, which uses the link field instead.
        downloadTask = new DownloadTask().execute(link);

    }

    /**
     * This will call while cancel ffmpeg process
     */
    BroadcastReceiver cancelFFMPEG = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // cancel(true) interrupts the worker and makes isCancelled return true, so the read
            // loop exits and onCancelled runs instead of onPostExecute.
            downloadTask.cancel(true);
            // Removes the stored incomplete download data and every notification; onCancelled then
            // also deletes this task's own file.
            HelperClass.deleteIncompletedDownloadedVideoData(activity);
            appCleared();
        }
    };

    /**
     * This will share the downloaded video from the notification action
     */
    BroadcastReceiver shareDownloadedVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Unregisters itself first, so one registration handles one tap;
            // createNotificationChannel registers it again for each completed download.
            activity.unregisterReceiver(this);
            // FileProvider turns the file path into a content URI under the app's provider
            // authority, and the read-permission flag lets the receiving app open it.
            Uri apkURI = FileProvider.getUriForFile(context, "com.talmetec.voxo.provider", new File(downloadedVidePath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A wildcard type lets any app that accepts a shared stream appear as a target.
            shareIntent.setType("*/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
            context.startActivity(shareIntent);

            // Asks the system to close open dialogs such as the notification shade, so the share
            // chooser is visible.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    };

    /**
     * Whether a download task of this process is still running
     */
    public static boolean isRunning() {
        // True while the task is PENDING or RUNNING; false before any instance exists and once the
        // task has finished, including after a cancel completes.
        return downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Cancels all download notifications
     */
    public static void appCleared() {
        // The null check covers calls made before any task's onPreExecute has set the static
        // manager.
        if (null != downloadNotificationManager) {
            downloadNotificationManager.cancelAll();
        }
    }

    /**
     * This will prepare the destination path of the video
     */
    private void downloadVideo() {
        File folder = new File(Environment.getExternalStorageDirectory(),
                ".VOXO Videos");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The name ends in epoch milliseconds, so calls made in different milliseconds produce
        // different names.
        String filePath = folder.toString() + ".voxo"
                + System.currentTimeMillis() + ".mp4";
        Log.d("ffmpeg", "startTrim: src: " + link);
        Log.d("ffmpeg", "startTrim: dest: " + filePath);

        downloadedVidePath = filePath;
        HelperClass.setDownloadedVideoPath(filePath, activity);
    }

    /**
     * This will save logo of App to sdcard
     */
    private void saveImage() {

        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.watermark);

        File folder = new File(Environment.getExternalStorageDirectory(),
                ".VOXO Videos");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String filePath = folder.toString() + ".voxologo.png";
        appLogoPath = filePath;
        HelperClass.setAppLogoPath(filePath, activity);
        File appLogo = new File(filePath);

        // The PNG is written only when it is absent, so repeated calls keep the first copy.
        if (!appLogo.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(appLogo);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                Log.d("ffmpeg", "Logo saved: ");

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ffmpeg", "Unable to save logo: " + e.toString());
            }
        } else {
            Log.d("ffmpeg", "File Already exist");
        }
    }

    /**
     * show download progress notification
     */
    private void showDownloadProgress() {
        //show toast
        HelperClass.toast(activity, "Downloading video, it will be saved in your gallery.");
        //expand notification panel
        try {
            // Reflection on the hidden StatusBarManager opens the notification shade so the new
            // progress notification is seen; any failure is swallowed and the download goes on.
            Object statusBarService = activity.getSystemService("statusbar");
            Class<?> statusBarCls = Class.forName("android.app.StatusBarManager");
            Method collapse;
            // From API 17 the method is named expandNotificationsPanel; older releases expose it
            // as expand.
            collapse =
                    Build.VERSION.SDK_INT >= 17 ?
                            statusBarCls.getMethod("expandNotificationsPanel") :
                            statusBarCls.getMethod("expand");
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            // nothing to do if failed
            ex.printStackTrace();
        }


        /**
         * create  Notification Channel
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = activity.getString(R.string.download_video_channel_name);
            String description = activity.getString(R.string.download_video_channel_description);
            // Low importance keeps the progress notification from making a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        downloadNotificationManager = NotificationManagerCompat.from(activity);

        builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.ic_app_logo)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true);

        // Registered before the task runs; stopListeningForCancel removes it again in
        // onPostExecute or onCancelled.
        activity.registerReceiver(cancelFFMPEG, new IntentFilter(CANCEL_FFMPEG));
        Intent cancelDownload = new Intent(CANCEL_FFMPEG);
        // The Share broadcast also uses request code 1, but the two remain separate PendingIntents
        // because their actions differ.
        PendingIntent pendingCancalDownload = PendingIntent.getBroadcast(activity, 1, cancelDownload, 0);
        builder.addAction(R.drawable.ic_offline, "CANCEL", pendingCancalDownload);

        // A determinate bar with a maximum of 100, starting at 0; onProgressUpdate moves it.
        builder.setProgress(100, 0, false);

        // Show the notification
        downloadNotificationManager.notify(progressNotificationId, builder.build());
    }

    /**
     * This will create notification after download video
     */
    private void createNotificationChannel() {
        // Removes the progress notification before the completion notice is posted under
        // notificationId.
        downloadNotificationManager.cancelAll();
        // Lowers the flag that doInBackground raised once the file has been written in full.
        HelperClass.setIsDownloadingVideo(false, activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = activity.getString(R.string.download_video_channel_name);
            String description = activity.getString(R.string.download_video_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        // The view intent carries a FileProvider content URI with a read grant, so the chosen
        // player can open the file.
        videoIntent.setDataAndType(FileProvider.getUriForFile(activity, "com.talmetec.voxo.provider", new File(downloadedVidePath)), "video/mp4");
        videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, videoIntent, 0);

        /**
         * This is share pending intent for click action at notification
         */
        activity.registerReceiver(shareDownloadedVideo, new IntentFilter(SHARE_DOWNLOADED_VIDEO));
        // The receiver is registered just before the Share action that targets it and unregisters
        // itself on first use.
        Intent shareDownloadedVideo = new Intent(SHARE_DOWNLOADED_VIDEO);
        PendingIntent sharePendingintent = PendingIntent.getBroadcast(activity, 1, shareDownloadedVideo, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentText("Video has been downloaded successfully!")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Adds a Share button next to the tap action, which opens the video.
        builder.addAction(R.drawable.ic_share, "Share", sharePendingintent);

        // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat.from(activity).notify(notificationId, builder.build());
    }

    /**
     * Runs the download itself. onPreExecute shows the progress UI. doInBackground streams the
     * response body into a timestamped MP4 and returns null on success or an error message on
     * failure, and that result decides whether onPostExecute takes the success path or the discard
     * path.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Reads the outer link field rather than sUrl; the constructor passes that same
                // value to execute.
                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200, for example 206 or 404, becomes a message;
                    // onPostExecute treats any non-null result as failure, and since
                    // downloadedVidePath is still null here, no file is deleted.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                File folder = new File(Environment.getExternalStorageDirectory(), "/VOXO Videos");

                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The file sits inside the folder and is named voxo plus epoch milliseconds, as in
                // VOXO Videos/voxo<millis>.mp4.
                String filePath = folder.getAbsolutePath() + "/" + "voxo" + System.currentTimeMillis() + ".mp4";// on below line we are creating a new file name.
                downloadedVidePath = filePath;
                HelperClass.setDownloadedVideoPath(filePath, activity);
                // The downloading flag is raised only once the output path is known;
                // discardPartialDownload or createNotificationChannel lowers it again.
                HelperClass.setIsDownloadingVideo(true, activity);
                File appStoreFile = new File(downloadedVidePath);
                output = new FileOutputStream(appStoreFile);

                // A 1024-byte buffer; the last read may return fewer bytes, so only the first
                // count bytes of data are written.
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Failures in connect, read or file creation become the result string and take the
                // failure path.
                Log.d(TAG, e.toString());
                return e.toString();
            } finally {
                // Runs after every return above, including the cancel and error returns; errors
                // while closing are ignored.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // A null result marks success for onPostExecute.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress notification and the
            // cancel receiver exist before any byte is read.
            showDownloadProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            Log.d(TAG, "Download Progress: " + progress[0]);

            // Only multiples of 10 update the notification: 37 is only logged, while 40 updates
            // the text and the bar. A value repeats for each chunk until the percentage changes,
            // so the same update can be posted several times.
            if (progress[0] % 10 == 0) {
                builder.setContentText(progress[0] + "%").setProgress(100, progress[0], false);
                downloadNotificationManager.notify(progressNotificationId, builder.build());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The cancel receiver is removed first on both the success path and the failure path.
            stopListeningForCancel();
            if (result != null) {
                HelperClass.toast(activity, "Failed");
                // Deletes this task's file; for errors raised before the path was set, the path is
                // null and nothing is deleted.
                discardPartialDownload();
                appCleared();
                Log.d(TAG, "OnPostExecute: " + result);
            } else {
                // Posts the completion notice first, then asks the media scanner to add the file.
                createNotificationChannel();
                addVideo(new File(downloadedVidePath));
            }
        }

        @Override
        protected void onCancelled(String result) {
            // After a cancel, AsyncTask calls this instead of onPostExecute once doInBackground
            // returns.
            stopListeningForCancel();
            discardPartialDownload();
        }

        private void stopListeningForCancel() {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; that case is swallowed here.
                activity.unregisterReceiver(cancelFFMPEG);
            } catch (IllegalArgumentException e) {
                // already gone with the activity that registered it
            }
        }

        /** Clears the downloading flag and deletes this download's partial file. */
        private void discardPartialDownload() {
            HelperClass.setIsDownloadingVideo(false, activity);
            // The path is null when the failure came before doInBackground chose a file name.
            if (downloadedVidePath != null) {
                new File(downloadedVidePath).delete();
            }
        }
    }


    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so that the media scanner indexes
     * the finished MP4 and gallery apps can list it.
     */
    public void addVideo(File videoFile) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(videoFile);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }
}
