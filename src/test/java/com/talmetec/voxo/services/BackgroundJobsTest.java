/*
 * Exercises the app's background work under Robolectric: a post's offline download from the wall,
 * cancelling a download from its progress notification, and the two upload services. Results are
 * read from the shadowed notification manager by id and from the download folder on external
 * storage, awaited with idleUntil. The text helper answers null while no notification is posted
 * under an id, which lets the waits poll it safely.
 */
package com.talmetec.voxo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInTest;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.classes.HelperClass;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BackgroundJobsTest extends SignedInTest {

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Content text of the notification under an id, or null when none is posted.
     */
    String text(int id) {
        Notification n = shadowOf(notifications()).getNotification(id);
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    /**
     * A plain-text multipart field for the upload call.
     */
    static RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Files in the VOXO Videos folder named voxo... .mp4, the names the tests expect downloads to
     * get.
     */
    File[] downloads() {
        return new File(Environment.getExternalStorageDirectory(), "VOXO Videos").listFiles((dir, name) -> name.startsWith("voxo") && name.endsWith(".mp4"));
    }

    @Test
    public void offlineDownloadOfAPostNotifiesItsEndAndSwipingTheAppClearsIt() throws Exception {
        String viewer = userEmail;
        String poster = signUp("Meera " + System.nanoTime());
        // 300,000 bytes of the value 7, so the saved file can be compared byte for byte.
        byte[] video = new byte[300_000];
        Arrays.fill(video, (byte) 7);
        // Uploads as the poster with the other form fields empty, then signs back in as the
        // viewer.
        api().uploadPost(part(poster), part(""), part("video"), MultipartBody.Part.createFormData("content", "dance.mp4",
                RequestBody.create(MediaType.parse("video/mp4"), video)), part("Dance"), part("Steps"), part(""), part(""), part(""), part("")).execute();
        logInAs(viewer);

        HomeScreen home = home();
        // Opening home starts the app-status service; its intent is kept to build that service at
        // the end.
        Intent appStatus = shadowOf(app).getNextStartedService();
        assertEquals(AppStatusService.class.getName(), appStatus.getComponent().getClassName());
        RecyclerView wall = home.findViewById(R.id.exoPlayerRecyclerView);
        idleUntil("the post on the wall", () -> wall.getChildCount() > 0);
        wall.getChildAt(0).findViewById(R.id.moreOptions).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.offline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idleUntil("the download to end", () -> "Video has been downloaded successfully!".equals(text(27)));
        // Id 27 carries the finished text, while id 28, the progress notification, must be gone.
        assertNull(text(28));
        assertFalse(HelperClass.getIsDownloadingVideo(app));
        File[] saved = downloads();
        assertEquals(1, saved.length);
        assertTrue(Arrays.equals(video, Files.readAllBytes(saved[0].toPath())));
        assertEquals("Share", shadowOf(notifications()).getNotification(27).actions[0].title.toString());
        // The finished notification opens the file through a content URI and offers a Share
        // action.
        assertEquals("content", shadowOf(shadowOf(notifications()).getNotification(27).contentIntent).getSavedIntent().getData().getScheme());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        AppStatusService status = Robolectric.buildService(AppStatusService.class, appStatus).create().startCommand(0, 1).get();
        // Removing the app's task through the status service clears every notification.
        status.onTaskRemoved(new Intent());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void cancelOnTheProgressNotificationStopsTheDownload() throws Exception {
        HomeScreen home = home();
        CountDownLatch cancelled = new CountDownLatch(1);
        // The local server declares 100,000 bytes but sends only 10,000 and then holds, so the
        // download stalls at 10,000 / 100,000 = 10%.
        try (ServerSocket slow = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                try (Socket s = slow.accept(); OutputStream out = s.getOutputStream()) {
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\nContent-Type: video/mp4\r\n\r\n".getBytes());
                    out.write(new byte[10_000]);
                    out.flush();
                    cancelled.await(20, TimeUnit.SECONDS);
                    out.write(new byte[10_000]);
                } catch (Exception e) {
                    // the client may have gone
                }
            });
            server.start();
            home.checkDownloadingRequiredPermission("http://127.0.0.1:" + slow.getLocalPort() + "/slow.mp4");
            idleUntil("the progress", () -> "10%".equals(text(28)));
            assertTrue(HelperClass.getIsDownloadingVideo(app));
            assertEquals(1, downloads().length);
            // A second home screen must neither restart nor drop the running download: the flag
            // stays set and one partial file remains.
            Robolectric.buildActivity(HomeScreen.class).setup(); // back on Home while the download runs
            assertTrue(HelperClass.getIsDownloadingVideo(app));
            assertEquals(1, downloads().length);

            // The first action of the progress notification is its cancel.
            shadowOf(notifications()).getNotification(28).actions[0].actionIntent.send();
            idleUntil("the cancel", () -> shadowOf(notifications()).size() == 0);
            // Releasing the server afterwards lets its last write fail on the closed client and
            // the thread end.
            cancelled.countDown();
            server.join(5000);
            // Cancelling deletes the partial file and clears the flag, and no finished
            // notification follows.
            idleUntil("the download task to stop", () -> downloads().length == 0 && !HelperClass.getIsDownloadingVideo(app));
            assertNull(text(27));
        }
    }

    @Test
    public void uploadServicesPostWithTheirNotifications() throws Exception {
        File clip = HelperClass.getAbsoluteFile("clip.mp4", app);
        Files.write(clip.toPath(), new byte[200_000]);
        // A 200,000-byte clip in app storage, plus the extras the upload services read.
        Intent post = new Intent().putExtra("POST_TYPE", "video").putExtra("FILE_ABSOLUTE_PATH", clip.getPath()).putExtra("category_id", "")
                .putExtra("POST_TITLE", "Morning run").putExtra("POST_DESCRIPTION", "5 km").putExtra("POST_CHANNEL_ID", HelperClass.getUserDefaultChannelId(app))
                .putExtra("POST_LOCATION", "India").putExtra("POST_LAT", "").putExtra("POST_LNG", "");

        // The service gets a copy of the intent, since post is changed for the second service
        // below.
        Robolectric.buildService(UploadFileService.class, new Intent(post)).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.app_name), shadowOf(shadowOf(notifications()).getNotification(432)).getContentTitle());
        assertEquals("Cancel", shadowOf(notifications()).getNotification(432).actions[0].title.toString());
        // Done when the progress notification under id 432 is gone and one result notification
        // remains.
        idleUntil("the upload service's result", () -> text(432) == null && shadowOf(notifications()).size() == 1);
        assertEquals("Video Uploaded Successfully. It may take some time for approval.",
                shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText());

        Robolectric.buildService(BackgroundService.class, post.putExtra("POST_TITLE", "Evening run")).create().startCommand(0, 2);
        // Newest first, the second upload heads the feed above the first.
        idleUntil("the second post", () -> titles(false).indexOf("Evening run") == 0);
        assertEquals("Evening run", feed(false).get(0).getTitle());
        assertEquals("Morning run", feed(false).get(1).getTitle());
    }
}
