package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UploadTest extends CameraJobTest {

    @Test
    public void capturedPhotoIsPostedOnTheWall() throws Exception {
        String channel = secondChannel();
        HomeScreen home = home();
        home.findViewById(R.id.upload_icon).performClick();
        Intent cameraIntent = nextStarted();
        assertEquals(0, cameraIntent.getIntExtra("SELECTED_FRAGMENT_NUMBER", -1));
        UploadContentScreen camera = camera(cameraIntent);
        RecyclerView modes = camera.findViewById(R.id.camera_mode);
        assertEquals("Image", ((TextView) modes.getChildAt(0).findViewById(R.id.mode)).getText().toString());
        assertEquals("Video", ((TextView) modes.getChildAt(1).findViewById(R.id.mode)).getText().toString());

        camera.findViewById(R.id.clickImage).performClick();
        Intent formIntent = nextStarted();
        assertStarted(UploadFormScreen.class, formIntent);
        assertEquals("image", formIntent.getStringExtra("POST_TYPE"));
        assertTrue(new File(formIntent.getStringExtra("FILE_ABSOLUTE_PATH")).length() > 1000);

        UploadFormScreen form = launch(formIntent);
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
        assertEquals("", HelperClass.getUploadedVideoId(app));

        List<Result> wall = feed(false);
        assertEquals(1, wall.size());
        assertEquals("Sunset", wall.get(0).getTitle());
        assertEquals("image", wall.get(0).getContent_type());
        assertEquals(channel, wall.get(0).getChannel_id());
        RecyclerView list = home.findViewById(R.id.exoPlayerRecyclerView);
        idleUntil("the post on the wall", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }
}
