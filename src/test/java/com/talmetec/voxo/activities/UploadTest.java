/*
 * Robolectric tests of posting from the upload camera. A captured photo and a recorded video each
 * go through the preview or crop step, the form and the channel choice, and then onto the wall.
 * Other tests check that leaving the camera mid-recording releases the recorder and that details
 * sent after a failed video upload produce no post. The last test routes gallery picks by type and
 * length, then cancels an upload while it runs. shows, a breadth-first search for exact text in a
 * screen's views, is also used by TalentSongTest.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.model.home_list_model.Result;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.util.List;

import android.media.MediaMetadataRetriever;

import androidx.viewpager.widget.ViewPager;

import com.talmetec.voxo.activities.add_sound.PreviewTalentScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UploadTest extends CameraJobTest {

    @Test
    public void capturedPhotoIsPostedOnTheWall() throws Exception {
        String channel = secondChannel();
        HomeScreen home = home();
        home.findViewById(R.id.upload_icon).performClick();
        Intent cameraIntent = nextStarted();
        // Started from the home tab, the camera gets SELECTED_FRAGMENT_NUMBER 0; the gallery test
        // expects 3 when starting from pager item 3.
        assertEquals(0, cameraIntent.getIntExtra("SELECTED_FRAGMENT_NUMBER", -1));
        UploadContentScreen camera = camera(cameraIntent);
        RecyclerView modes = camera.findViewById(R.id.camera_mode);
        // The regular camera lists two modes: Image at index 0 and Video at index 1.
        assertEquals("Image", ((TextView) modes.getChildAt(0).findViewById(R.id.mode)).getText().toString());
        assertEquals("Video", ((TextView) modes.getChildAt(1).findViewById(R.id.mode)).getText().toString());

        camera.findViewById(R.id.clickImage).performClick();
        Intent formIntent = nextStarted();
        assertStarted(UploadFormScreen.class, formIntent);
        assertEquals("image", formIntent.getStringExtra("POST_TYPE"));
        // The captured photo must be a file larger than 1000 bytes before the form opens.
        assertTrue(new File(formIntent.getStringExtra("FILE_ABSOLUTE_PATH")).length() > 1000);

        UploadFormScreen form = launch(formIntent);
        // The form starts the crop screen at once, and its result is handed back before the form
        // is filled.
        Intent crop = nextStarted();
        answer(form, crop, Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        fillFormAndPickChannel(form, "Sunset");
        assertTrue(form.isFinishing());

        View card = home.findViewById(R.id.uploadingProgressLayout);
        idleUntil("the upload card", () -> ((TextView) home.findViewById(R.id.post_title)).getText().toString().equals("Uploading Sunset"));
        idleUntil("the success message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Uploaded Successfully. It may take some time for approval.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(View.GONE, card.getVisibility());
        // After an image upload the stored uploaded-video id is the empty string.
        assertEquals("", HelperClass.getUploadedVideoId(app));

        List<Result> wall = feed(false);
        assertEquals("Sunset", wall.get(0).getTitle());
        assertEquals("image", wall.get(0).getContent_type());
        assertEquals(channel, wall.get(0).getChannel_id());
        RecyclerView list = home.findViewById(R.id.exoPlayerRecyclerView);
        // The wait ends once the first card on the home list shows "Sunset described" as its
        // description.
        idleUntil("the post on the wall", () -> list.getChildCount() > 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString().equals("Sunset described"));
    }

    static boolean shows(android.app.Activity screen, String text) {
        // The deque starts with the decor view. Each poll takes the head and appends that view's
        // children, so views are visited level by level. The match must be exact, and the method
        // returns false after every view has been checked.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(screen.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return false;
    }

    @Test
    public void recordedVideoIsPostedOnTheWall() throws Exception {
        secondChannel();
        HomeScreen home = home();
        home.findViewById(R.id.upload_icon).performClick();
        UploadContentScreen camera = camera(nextStarted());
        // Index 1 of the mode list is Video, which brings up the video record button.
        camera.<RecyclerView>findViewById(R.id.camera_mode).getChildAt(1).findViewById(R.id.mode).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.recordVideo).getVisibility());
        camera.findViewById(R.id.recordVideo).performClick();
        camera.findViewById(R.id.stopVideoRecording).performClick();
        Intent previewIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        String recorded = previewIntent.getStringExtra("FILE_ABSOLUTE_PATH");
        // Writes 120,000 bytes where the recorder's file goes, then registers 480 by 640 as its
        // size. The preview's height of 640 is expected to reach the form as VIDEO_HEIGHT.
        java.nio.file.Files.write(new File(recorded).toPath(), new byte[120_000]);
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        PreviewTalentScreen preview = launch(previewIntent);
        idleUntil("the preview", () -> preview.getVideoHeight() == 640);
        assertTrue(preview.findViewById(R.id.proceed).isShown());
        preview.findViewById(R.id.proceed).performClick();
        answer(camera, previewIntent, preview);
        Intent formIntent = nextStarted();
        assertEquals("video", formIntent.getStringExtra("POST_TYPE"));
        assertEquals(640, formIntent.getIntExtra("VIDEO_HEIGHT", 0));

        fillFormAndPickChannel(launch(formIntent), "Street band");
        idleUntil("the success message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null && ShadowDialog.getLatestDialog().isShowing());
        List<Result> wall = feed(false);
        assertEquals("Street band", wall.get(0).getTitle());
        assertEquals("video", wall.get(0).getContent_type());
    }

    @Test
    public void leavingTheCameraWhileRecordingReleasesTheRecorder() throws Exception {
        UploadContentScreen camera = camera(new Intent(app, UploadContentScreen.class));
        camera.<RecyclerView>findViewById(R.id.camera_mode).getChildAt(1).findViewById(R.id.mode).performClick();
        camera.findViewById(R.id.recordVideo).performClick();
        // The recorder is read from the mrec field before leaving, so its state can still be
        // checked after the activity is destroyed.
        android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(camera, "mrec");
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy are called by hand, in the order the system would use, while the
        // recording is running.
        system.callActivityOnPause(camera);
        system.callActivityOnStop(camera);
        system.callActivityOnDestroy(camera);
        org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        // Runs at most 100 main-looper tasks. A task that keeps posting itself again, such as a
        // running recording timer, would leave the looper busy and fail the next assertion.
        for (int i = 0; i < 100 && !main.isIdle(); i++) main.runOneTask();
        assertTrue("the recording time stops counting", main.isIdle());
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void detailsSentAfterTheVideoFailedToUploadEndTheUpload() throws Exception {
        secondChannel();
        HomeScreen home = home();
        UploadContentScreen camera = camera(new Intent(app, UploadContentScreen.class));
        camera.<RecyclerView>findViewById(R.id.camera_mode).getChildAt(1).findViewById(R.id.mode).performClick();
        camera.findViewById(R.id.recordVideo).performClick();
        camera.findViewById(R.id.stopVideoRecording).performClick();
        Intent previewIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        java.nio.file.Files.write(new File(previewIntent.getStringExtra("FILE_ABSOLUTE_PATH")).toPath(), new byte[120_000]);
        PreviewTalentScreen preview = launch(previewIntent);
        preview.findViewById(R.id.proceed).performClick();
        answerWhileTheServerIsDown(camera, previewIntent, preview, home);

        fillFormAndPickChannel(launch(nextStarted()), "Lost video");
        idleUntil("the server's refusal", () -> home.findViewById(R.id.uploadingProgressLayout).getVisibility() == View.GONE
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // titles(false) reads the regular feed, where the failed video's title must not appear.
        assertFalse(titles(false).contains("Lost video"));
    }

    @Test
    public void galleryPicksGoByTypeAndLengthAndAnUploadCanBeCancelled() throws Exception {
        secondChannel();
        HomeScreen home = home();
        home.<ViewPager>findViewById(R.id.home_screen_nonswipeable_viewpager).setCurrentItem(3);
        home.findViewById(R.id.upload_icon).performClick();
        Intent fromSearch = nextStarted();
        assertEquals(3, fromSearch.getIntExtra("SELECTED_FRAGMENT_NUMBER", -1));
        UploadContentScreen camera = camera(fromSearch);
        File big = new File(app.getCacheDir(), "big.jpg");
        // A 1600 by 1200 JPEG picked on the regular camera is compressed into the app's external
        // files directory. The copy must be smaller than the source.
        android.net.Uri picked = toGallery(big, jpeg(1600, 1200));
        camera.findViewById(R.id.gallery_image).performClick();
        answer(camera, shadowOf(camera).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        Intent formIntent = nextStarted();
        String compressed = formIntent.getStringExtra("FILE_ABSOLUTE_PATH");
        assertTrue(compressed.startsWith(app.getExternalFilesDir(null).getPath()) && new File(compressed).length() < big.length());
        File own = new File(app.getCacheDir(), "own.mp4");
        // A video picked on the regular camera goes to a preview. Retaking there closes the
        // preview but leaves the gallery file in place.
        android.net.Uri ownUri = toGallery(own, new byte[30_000]);
        camera.findViewById(R.id.gallery_image).performClick();
        answer(camera, shadowOf(camera).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(ownUri));
        PreviewTalentScreen ownPreview = launch(shadowOf(camera).getNextStartedActivityForResult().intent);
        ownPreview.findViewById(R.id.retake).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(ownPreview.isFinishing() && own.exists());

        File talentClip = new File(app.getCacheDir(), "long.mp4"), shortClip = new File(app.getCacheDir(), "short.mp4");
        android.net.Uri longUri = toGallery(talentClip, new byte[50_000]), shortUri = toGallery(shortClip, new byte[30_000]);
        // The short clip runs 9 s and opens the preview directly with VIDEO_FROM_GALLERY set. The
        // long clip runs 20 s and is sent to TrimVideoScreen first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talentClip.getPath()), new ShadowMediaPlayer.MediaInfo(20_000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shortClip.getPath()), new ShadowMediaPlayer.MediaInfo(9_000, 0));
        ShadowMediaMetadataRetriever.addMetadata(talentClip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        UploadContentScreen talent = talentCamera();
        talent.findViewById(R.id.gallery_image).performClick();
        // Cancel declines adding a song before the gallery result is handed to the talent camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        answer(talent, shadowOf(talent).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(shortUri));
        Intent preview = shadowOf(talent).getNextStartedActivityForResult().intent;
        assertStarted(PreviewTalentScreen.class, preview);
        assertTrue(preview.getBooleanExtra("VIDEO_FROM_GALLERY", false));
        talent.findViewById(R.id.gallery_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        answer(talent, shadowOf(talent).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(longUri));
        Intent trimIntent = shadowOf(talent).getNextStartedActivityForResult().intent;
        assertStarted(TrimVideoScreen.class, trimIntent);
        TrimVideoScreen trim = launch(trimIntent);
        trim.findViewById(R.id.trim).performClick();
        idleUntil("the trimmed copy", trim::isFinishing);
        answer(talent, trimIntent, trim);
        Intent trimmedPreview = shadowOf(talent).getNextStartedActivityForResult().intent;
        assertEquals("NO", trimmedPreview.getStringExtra("MIXING_REQUIRED"));
        // The trimmed copy needs no mixing, and its size equals the 50,000-byte source.
        assertEquals(50_000, new File(trimmedPreview.getStringExtra("FILE_ABSOLUTE_PATH")).length());

        // The image form saved from the earlier pick is only now launched and filled, to start the
        // upload that is then cancelled.
        UploadFormScreen form = launch(formIntent);
        Intent crop = nextStarted();
        answer(form, crop, Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        fillFormAndPickChannel(form, "Lake");
        // Only the broadcast is handed over (the answer of the upload may already be waiting behind it): the card is up, and cancel comes first.
        for (int i = 0; i < 50 && home.findViewById(R.id.uploadingProgressLayout).getVisibility() != View.VISIBLE; i++)
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        // Cancelling and confirming should show "Canceled", hide the card, clear the stored post
        // title to the empty string and keep "Lake" off the wall.
        home.findViewById(R.id.cancelUploading).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idleUntil("the cancel", () -> shows(home, "Canceled"));
        assertEquals(View.GONE, home.findViewById(R.id.uploadingProgressLayout).getVisibility());
        assertEquals("", HelperClass.getPostTitle(app));
        assertFalse(titles(false).contains("Lake"));
    }
}
