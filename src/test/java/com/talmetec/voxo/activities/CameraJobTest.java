/*
 * Sets up the camera screen's tests. Before each test it gives the camera two entries, a back one
 * at 90 degrees and a front one at 270, each with a 640x480 recording profile. It also empties the
 * gallery and installs the Gallery provider under the "media" authority. The PhotoCamera shadow,
 * enabled through @Config, answers takePicture with real JPEG bytes from jpeg(). toGallery and
 * Gallery.query agree on one rule: a file's index in Gallery.files is both its _id and the last
 * segment of its Uri. camera(), answer and fillFormAndPickChannel then drive the screen as the
 * system and the user would, and the subclasses hold the tests.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInTest;
import com.talmetec.voxo.classes.HelperClass;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** The camera screen's jobs: a back and a front camera (480p recording) whose shot is a real JPEG, a gallery the test fills, the form and the channel dialog. */
@Config(shadows = CameraJobTest.PhotoCamera.class)
public abstract class CameraJobTest extends SignedInTest {

    /** The camera's shot: a noisy 1280x960 JPEG (the stock shadow hands over no bytes). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * The real Camera behind this shadow, handed back to the callback as the camera that took
         * the picture.
         */
        @RealObject Camera self;

        /**
         * Only the jpeg callback is called, at once and on the caller's thread; shutter and raw
         * are never invoked.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(1280, 960), self);
        }
    }

    /** MediaStore as the pickers read it: the files the test put in the gallery, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test and the provider instance Robolectric creates share one list; an
         * index here is a row's _id and its Uri's last segment.
         */
        static final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns mirror the caller's projection, so every requested column exists in the
            // answer, even one this provider leaves null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walks from the last added file down to index 0, which gives the newest-first order
            // pickers expect.
            for (int i = files.size() - 1; i >= 0; i--) {
                // A Uri ending in "media" lists every file; any other Uri keeps only the file
                // whose index equals its last segment. With two files, ".../images/media" yields
                // file 1 then file 0, and ".../images/media/0" yields file 0 alone.
                if (!uri.getLastPathSegment().equals("media") && !uri.getLastPathSegment().equals(String.valueOf(i))) continue;
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++)
                    row[c] = projection[c].equals(MediaStore.MediaColumns.DATA) ? files.get(i).getPath() : projection[c].equals("_id") ? i : null;
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Nothing writes here: type, insert, delete and update do no work, and only query serves
         * data.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void cameraAndGallery() {
        // A fresh CameraInfo faces back by default, so only the front entry needs facing set.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.orientation = 90;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Registers the same 480p profile, 640x480 at 30 frames and 2,000,000 bit/s video, for
        // camera ids 0 and 1, matching the two infos above.
        for (int id = 0; id < 2; id++)
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P,
                    2, 2, 2_000_000, 30, 640, 480, 3, 96_000, 44_100, 1));
        // Emptying the list restarts the indexes at 0, so Uris from toGallery line up with this
        // test's files only.
        Gallery.files.clear();
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The fixed seed makes every call produce the same pixels and so the same bytes.
        Random random = new Random(7);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing to memory, an IOException is unexpected and is rethrown unchecked so callers
        // need no throws clause.
        try { ImageIO.write(image, "jpg", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    /** Puts a file in the gallery and returns the Uri a picker answers with. */
    static Uri toGallery(File file, byte[] content) throws IOException {
        Files.write(file.toPath(), content);
        Gallery.files.add(file);
        // The index is read after the add, so the first file gets ".../media/0" and the second
        // ".../media/1", matching Gallery.query's lookup.
        return Uri.parse("content://media/external/images/media/" + (Gallery.files.size() - 1));
    }

    /** The camera screen with its preview surface up, as the system brings it. */
    static UploadContentScreen camera(Intent intent) throws ClassNotFoundException {
        UploadContentScreen screen = launch(intent);
        SurfaceView surface = screen.findViewById(R.id.surfaceView);
        // Calls surfaceCreated on each callback the screen registered on the fake holder, so the
        // preview code runs as when the system creates the surface.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        // The mode list having a row is taken as the sign that the camera setup has finished.
        idleUntil("the camera modes", () -> screen.<RecyclerView>findViewById(R.id.camera_mode).getChildCount() > 0);
        return screen;
    }

    /** The camera screen as the Talent tab opens it. */
    UploadContentScreen talentCamera() throws ClassNotFoundException {
        // Passes the extra and value the Talent tab sets when it opens this screen.
        return camera(new Intent(app, UploadContentScreen.class).putExtra("SELECTED_FRAGMENT_NUMBER", 1));
    }

    /** Hands the result of a finished screen back to the screen that asked for it. */
    static void answer(Activity caller, Intent request, Activity callee) {
        // Copies the finished screen's result code and data into the caller's onActivityResult for
        // this request.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static void answer(Activity caller, Intent request, int code, Intent data) {
        shadowOf(caller).receiveResult(request, code, data);
    }

    /** Hands the preview's answer back while nothing takes connections at the server's address, so the clip's upload fails; then the server is back. */
    static void answerWhileTheServerIsDown(Activity camera, Intent request, Activity preview, Activity home) throws IOException {
        // Kept so the address can be restored once the upload has failed.
        String api = System.getProperty("voxo.api.url");
        // Port 0 binds some free port; try-with-resources closes it before the answer, so
        // connections to it are refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("voxo.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        answer(camera, request, preview);
        idleUntil("the upload to fail", () -> UploadTest.shows(home, "Uploading Aborted"));
        System.setProperty("voxo.api.url", api);
    }

    /** Fills the upload form (title, description, the second category, India where asked) and sends it to the second of the user's channels. */
    static void fillFormAndPickChannel(FragmentActivity form, String title) {
        form.<EditText>findViewById(R.id.post_title).setText(title);
        form.<EditText>findViewById(R.id.description).setText(title + " described");
        // The first click may come before the categories have loaded, so the wait below clicks
        // again on every poll until an alert shows.
        form.findViewById(R.id.category_layout).performClick();
        idleUntil("the categories", () -> {
            form.findViewById(R.id.category_layout).performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Only forms whose layout has a location entry ask for a country.
        if (form.findViewById(R.id.location_layout) != null) {
            form.findViewById(R.id.location_layout).performClick();
            idleUntil("the country picker", () -> form.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER") != null);
            ListView countries = (ListView) form.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER").getView();
            for (int i = 0; i < countries.getCount(); i++)
                if (countries.getItemAtPosition(i).toString().startsWith("India ")) countries.performItemClick(null, i, i);
        }
        form.findViewById(R.id.upload).performClick();
        Dialog channels = ShadowDialog.getLatestDialog();
        RecyclerView list = channels.findViewById(R.id.recycler_my_channels);
        // Waits for exactly two laid-out rows, the user's two channels, then picks the second.
        idleUntil("the user's channels", () -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.item_layout).performClick();
    }

    /** A second channel of the session user, made on the stand-in. */
    static String secondChannel() throws IOException {
        String user = HelperClass.getUserID(org.robolectric.RuntimeEnvironment.getApplication());
        // Both calls below take the token with a "Bearer " prefix.
        String token = "Bearer " + HelperClass.getAuthToken(org.robolectric.RuntimeEnvironment.getApplication());
        api().createChannel(token, user, "Second channel", "", "", "", "", "", "", "", "").execute();
        // Returns the id at index 1 of the channel list, the second channel in the order the
        // server answers.
        return api().getUserChannels("application/x-www-form-urlencoded", token, 0, user, "UTC").execute().body().getResult().get(1).getId();
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        // Compares by class name, since the intent's component holds only names.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
