/*
 * Robolectric tests of uploads from the talent tab. The main test picks a song through the audio
 * category and list screens, records over it, retakes once, proceeds with the mix, then fills the
 * form and checks the talent feed. record and recordWithoutSong drive the camera up to the preview
 * intent and write 40,000 zero bytes where the recorder's file goes, and mixed waits until the
 * preview has a player. The other two tests make a clip upload fail. They check that details sent
 * afterwards produce no post and are not attached to the next clip.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.add_sound.AudioCategoriesScreen;
import com.talmetec.voxo.activities.add_sound.AudioListScreen;
import com.talmetec.voxo.activities.add_sound.PreviewTalentScreen;
import com.talmetec.voxo.model.home_list_model.Result;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class TalentSongTest extends CameraJobTest {

    /** Records a talent over the chosen song: the song plays its second and ends the recording; the test writes what the recorder records. */
    static Intent record(UploadContentScreen camera) throws Exception {
        // Forget the starts logged so far (the home's start of this screen stays there), so only the preview can end the wait.
        while (shadowOf(camera).getNextStartedActivityForResult() != null);
        camera.findViewById(R.id.recordTalent).performClick();
        // The wait needs both conditions: the stop button hidden, showing the recording ended, and
        // a new preview start logged. The song's 1000 ms duration, registered by the caller, is
        // what ends the recording.
        idleUntil("the song to end the recording", () -> camera.findViewById(R.id.stopTalentRecording).getVisibility() != View.VISIBLE
                && shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent preview = shadowOf(camera).getNextStartedActivityForResult().intent;
        // "YES" is expected because a song was chosen; a clip without a song, once trimmed,
        // carries "NO" in UploadTest.
        assertEquals("YES", preview.getStringExtra("MIXING_REQUIRED"));
        // Fills the recording's path with 40,000 bytes, which is the size later expected of the
        // mixed file.
        Files.write(new File(preview.getStringExtra("FILE_ABSOLUTE_PATH")).toPath(), new byte[40_000]);
        return preview;
    }

    /**
     * Shortcut to Robolectric's activity shadow. It gives access to the started-activity queue and
     * the result intents that the tests hand back with answer.
     */
    static org.robolectric.shadows.ShadowActivity shadowOf(Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }

    static PreviewTalentScreen mixed(Intent intent) throws Exception {
        PreviewTalentScreen preview = launch(intent);
        // The wait ends when the preview's PlayerView has a player attached.
        idleUntil("the song mixed in", () -> preview.<com.google.android.exoplayer2.ui.PlayerView>findViewById(R.id.video_view).getPlayer() != null);
        return preview;
    }

    @Test
    public void talentRecordedWithASongIsMixedAndPosted() throws Exception {
        secondChannel();
        HomeScreen home = home();
        // Item 1 of the pager is the talent tab; the top bar turning GONE shows that the switch
        // took effect.
        home.<ViewPager>findViewById(R.id.home_screen_nonswipeable_viewpager).setCurrentItem(1);
        idleUntil("the talent tab", () -> home.findViewById(R.id.top_bar).getVisibility() == View.GONE);
        home.findViewById(R.id.upload_icon).performClick();
        UploadContentScreen camera = camera(nextStarted());
        // The talent camera offers a single mode, and its record button is the talent one.
        assertEquals(1, camera.<RecyclerView>findViewById(R.id.camera_mode).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.recordTalent).getVisibility());

        camera.findViewById(R.id.add_sound_layout).performClick();
        Intent categoriesIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        AudioCategoriesScreen categories = launch(categoriesIntent);
        RecyclerView categoryList = categories.findViewById(R.id.recycler_audio_categories);
        // Three song categories are expected, and the first one is opened.
        idleUntil("the song categories", () -> categoryList.getChildCount() == 3);
        categoryList.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent songsIntent = shadowOf(categories).getNextStartedActivityForResult().intent;
        AudioListScreen songs = launch(songsIntent);
        RecyclerView songList = songs.findViewById(R.id.recycler_audio_list);
        idleUntil("the songs", () -> songList.getChildCount() == 3);
        assertEquals("Pop track 2", ((TextView) songList.getChildAt(1).findViewById(R.id.audio_title)).getText().toString());
        songList.getChildAt(1).findViewById(R.id.item_layout).performClick();
        // Clicking the row starts a preview of the song, shown by its progress view. The tick then
        // downloads the song and finishes the list screen.
        idleUntil("the song preview", () -> songList.getChildAt(1).findViewById(R.id.audio_progress).getVisibility() == View.VISIBLE);
        songList.getChildAt(1).findViewById(R.id.tick_icon_layout).performClick();
        idleUntil("the song download", songs::isFinishing);
        // Results travel back one screen at a time: the song list answers the categories screen,
        // which finishes with AUDIO_PATH, and that result then goes to the camera.
        answer(categories, songsIntent, songs);
        assertTrue(categories.isFinishing());
        String song = shadowOf(categories).getResultIntent().getStringExtra("AUDIO_PATH");
        // A downloaded song larger than 8000 bytes shows a real file was saved.
        assertTrue(new File(song).length() > 8000);
        // Registers a 1000 ms duration for the downloaded song, so the recording made over it
        // lasts one second.
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        answer(camera, categoriesIntent, categories);
        assertEquals("Pop track 2", ((TextView) camera.findViewById(R.id.audio_name)).getText().toString());

        Intent first = record(camera);
        PreviewTalentScreen retake = mixed(first);
        retake.findViewById(R.id.retake).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Confirming the retake deletes the first recording before the camera gets the result.
        assertFalse(new File(first.getStringExtra("FILE_ABSOLUTE_PATH")).exists());
        answer(camera, first, retake);
        // camera_mode being visible again shows the camera is back, ready for a new recording.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_mode).getVisibility());

        Intent second = record(camera);
        PreviewTalentScreen proceed = mixed(second);
        proceed.findViewById(R.id.proceed).performClick();
        String mix = shadowOf(proceed).getResultIntent().getStringExtra("FILE_ABSOLUTE_PATH");
        // The mixed file sits under VOXO_MIXED_VIDEOS and has the same 40,000-byte size as the
        // recording written by record.
        assertTrue(mix.contains("/VOXO_MIXED_VIDEOS/mix_video") && new File(mix).length() == 40_000);
        answer(camera, second, proceed);
        Intent formIntent = nextStarted();
        assertEquals("talent", formIntent.getStringExtra("POST_TYPE"));
        assertEquals(mix, formIntent.getStringExtra("FILE_ABSOLUTE_PATH"));

        fillFormAndPickChannel(launch(formIntent), "My dance");
        // The home talent card shows "Uploading" plus the title while the upload runs, and the
        // card is GONE once the success dialog appears.
        idleUntil("the talent card", () -> ((TextView) home.findViewById(R.id.talent_title)).getText().toString().equals("Uploading My dance"));
        idleUntil("the success message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video Uploaded Successfully. It may take some time for approval.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.uploadingTalentProgressLayout).getVisibility());
        List<Result> talents = feed(true);
        assertEquals("My dance", talents.get(0).getTitle());
        assertEquals("talent", talents.get(0).getContent_type());
    }

    /** Records a talent on the talent camera without a song, as the user who declines to add one. */
    static Intent recordWithoutSong(UploadContentScreen camera) throws Exception {
        camera.findViewById(R.id.recordTalent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        camera.findViewById(R.id.stopTalentRecording).performClick();
        Intent preview = shadowOf(camera).getNextStartedActivityForResult().intent;
        Files.write(new File(preview.getStringExtra("FILE_ABSOLUTE_PATH")).toPath(), new byte[40_000]);
        return preview;
    }

    @Test
    public void detailsSentAfterTheClipFailedToUploadEndTheUpload() throws Exception {
        secondChannel();
        HomeScreen home = home();
        home.<ViewPager>findViewById(R.id.home_screen_nonswipeable_viewpager).setCurrentItem(1);
        UploadContentScreen camera = talentCamera();
        Intent previewIntent = recordWithoutSong(camera);
        PreviewTalentScreen preview = launch(previewIntent);
        preview.findViewById(R.id.proceed).performClick();
        answerWhileTheServerIsDown(camera, previewIntent, preview, home);

        fillFormAndPickChannel(launch(nextStarted()), "Lost clip");
        // The wait ends once the talent card is hidden and an AlertDialog is showing.
        idleUntil("the server's refusal", () -> home.findViewById(R.id.uploadingTalentProgressLayout).getVisibility() == View.GONE
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(titles(true).contains("Lost clip"));
    }

    @Test
    public void detailsOfAClipThatFailedAreNotPostedWithTheNextClip() throws Exception {
        secondChannel();
        HomeScreen home = home();
        home.<ViewPager>findViewById(R.id.home_screen_nonswipeable_viewpager).setCurrentItem(1);
        // The real API address is kept so it can be restored after the clip's upload has started
        // against the socket that never answers.
        String api = System.getProperty("voxo.api.url");
        try (java.net.ServerSocket unanswered = new java.net.ServerSocket(0)) {
            UploadContentScreen camera = talentCamera();
            Intent first = recordWithoutSong(camera);
            PreviewTalentScreen preview = launch(first);
            preview.findViewById(R.id.proceed).performClick();
            // The address is switched only after proceed, so the recording and preview steps still
            // reach the real API.
            System.setProperty("voxo.api.url", "http://127.0.0.1:" + unanswered.getLocalPort() + "/");
            answer(camera, first, preview);
            // isUploadingVideoOnly turning true marks that the clip upload has begun. The address
            // is then restored so the details go to the real API.
            idleUntil("the clip's upload to start", () -> com.talmetec.voxo.classes.HelperClass.isUploadingVideoOnly(app));
            System.setProperty("voxo.api.url", api);
            fillFormAndPickChannel(launch(nextStarted()), "Lost clip");
            // A card showing the title means the details are waiting for the clip to finish
            // uploading.
            idleUntil("the details to wait for the clip", () -> ((TextView) home.findViewById(R.id.talent_title)).getText().toString().equals("Uploading Lost clip"));
        }
        // Leaving the try closes the socket, so the pending clip upload fails and the home screen
        // shows "Uploading Aborted".
        idleUntil("the clip's upload to fail", () -> UploadTest.shows(home, "Uploading Aborted"));

        UploadContentScreen camera = talentCamera();
        Intent second = recordWithoutSong(camera);
        PreviewTalentScreen preview = launch(second);
        preview.findViewById(R.id.proceed).performClick();
        answer(camera, second, preview);
        Intent form = nextStarted();
        // Waits until the second clip has uploaded before filling its form. A later post titled
        // "Lost clip" could therefore only come from details left over from the failed upload.
        idleUntil("the second clip uploaded", () -> !com.talmetec.voxo.classes.HelperClass.isUploadingVideoOnly(app));
        fillFormAndPickChannel(launch(form), "Second clip");
        idleUntil("the success message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null && ShadowDialog.getLatestDialog().isShowing());
        List<String> posted = titles(true);
        assertEquals("Second clip", posted.get(0));
        assertFalse(posted.contains("Lost clip"));
    }
}
