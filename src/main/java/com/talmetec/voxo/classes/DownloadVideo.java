/*
 * Copies the app's watermark drawable to a PNG on external storage as soon as an instance is
 * built, and records that path through HelperClass. The other members handle a download's
 * notifications. showDownloadProgress creates the channel, stores the shared static
 * NotificationManagerCompat, registers the cancel receiver and posts a progress notification.
 * createNotificationChannel clears that notification and posts a completion notice. Both
 * createNotificationChannel and appCleared go through the static manager, so the completion notice
 * needs showDownloadProgress to have run first in the process, while appCleared does nothing until
 * then.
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
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talmetec.voxo.R;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadVideo {
    private String link;
    private String duration = "";
    private String downloadedVidePath;
    private String downloadedWatermarkPath;
    private Activity activity;
    private String appLogoPath;
    private FFmpeg ffmpeg = null;
    /**
     * Two distinct ids let re-posts under 28 replace only the progress notification; cancelAll
     * still removes both together.
     */
    private int notificationId = 27;
    private int progressNotificationId = 28;
    /**
     * Static so that appCleared, which has no instance, can reach the manager; it stays null until
     * showDownloadProgress assigns it.
     */
    private static NotificationManagerCompat downloadNotificationManager;
    /**
     * The progress notification and the completion notification both post to this single channel
     * id.
     */
    private String CHANNEL_ID = "DownloadVoxoVideoChannelId";
    /**
     * The receiver's IntentFilter and the broadcast behind the CANCEL button both use this string,
     * so they only match while it stays the same.
     */
    private String CANCEL_FFMPEG = "cancel_voxo_ffmpeg";
    private NotificationCompat.Builder builder;

    /**
     * Deletes the incomplete download data and clears the notifications when the download is cancelled
     */
    BroadcastReceiver cancelFFMPEG = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This can only run after showDownloadProgress, because that method both registers the
            // receiver and attaches the CANCEL action that triggers it.
            HelperClass.deleteIncompletedDownloadedVideoData(activity);
            appCleared();
        }
    };

    /**
     * This will save the app logo used as watermark
     */

    public DownloadVideo(Activity activity, String link) {
        this.activity = activity;

        this.link = link;

        // Runs on every construction, but saveImage skips the write when the PNG already exists.
        saveImage();

    }

    /**
     * Cancels all download notifications
     */
    public static void appCleared() {
        // The null check covers calls made before showDownloadProgress has ever set the static
        // manager, for example when no download was started.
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

        // The name ends in the current epoch milliseconds, so calls made in different milliseconds
        // produce different paths.
        String filePath = folder.toString() + ".voxo"
                + System.currentTimeMillis() + ".mp4";
        Log.d("ffmpeg", "startTrim: src: " + link);
        Log.d("ffmpeg", "startTrim: dest: " + filePath);

        downloadedVidePath = filePath;
        // The path is also stored through HelperClass so that code outside this instance can read
        // it back.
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
        // The path is published before the existence check, so it is recorded even when the write
        // below fails.
        String filePath = folder.toString() + ".voxologo.png";
        appLogoPath = filePath;
        HelperClass.setAppLogoPath(filePath, activity);
        File appLogo = new File(filePath);

        // An existing file is kept as is, so a changed drawable is not written out until the old
        // PNG is removed.
        if (!appLogo.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(appLogo);
                // PNG is lossless, so the quality value of 100 is ignored by the compressor.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                Log.d("ffmpeg", "Logo saved: ");

            } catch (Exception e) {
                // A failure is only logged; the constructor still completes and the stored path
                // may point to a missing file.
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
        HelperClass.toast(activity, "Downloading...");

        /**
         * create  Notification Channel
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26 (O); on older versions the priority set
            // on the builder applies instead.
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

        // Assigns the static manager that appCleared and createNotificationChannel depend on.
        downloadNotificationManager = NotificationManagerCompat.from(activity);

        builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.ic_app_logo)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true);

        // The receiver is registered before the CANCEL action that targets it is added to the
        // notification.
        activity.registerReceiver(cancelFFMPEG, new IntentFilter(CANCEL_FFMPEG));
        Intent cancalDownload = new Intent(CANCEL_FFMPEG);
        PendingIntent pendingCancalDownload = PendingIntent.getBroadcast(activity, 1, cancalDownload, 0);
        builder.addAction(R.drawable.ic_offline, "CANCEL", pendingCancalDownload);

        // A determinate bar with a maximum of 100, starting at 0, matching a percentage scale.
        builder.setProgress(100, 0, false);

        // Show the notification
        downloadNotificationManager.notify(progressNotificationId, builder.build());
    }

    /**
     * This will create notification after download video
     */
    private void createNotificationChannel() {
        // Removes the progress notification and anything else this manager posted before the
        // result is shown.
        downloadNotificationManager.cancelAll();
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
        // Tapping the notice opens the path held in downloadedWatermarkPath with any app that
        // views video/mp4.
        videoIntent.setDataAndType(Uri.parse(downloadedWatermarkPath), "video/mp4");
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, videoIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentText("Video has been downloaded successfully!")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat.from(activity).notify(notificationId, builder.build());
    }

}
