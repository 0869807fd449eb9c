package com.talmetec.voxo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.login_with_email_model.Result;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Members made on the stand-in as the app makes them, posts seeded through the app's ApiInterface, and looks at screens. */
public abstract class SignedInAppTest extends AppTest {
    protected static final String FORM = "application/x-www-form-urlencoded";

    protected static Context app() { return RuntimeEnvironment.getApplication(); }

    protected static ApiInterface api() { return ApiServices.apiService().create(ApiInterface.class); }

    /** The answer of a call made at once (for seeding and for reading the stand-in's state). */
    protected static <T> T body(Call<T> call) {
        try { return call.execute().body(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Registers (as SignUpScreen), verifies the OTP (as OtpVerificationScreen) and logs in by e-mail (as LogInWithEmailScreen). */
    protected static Result member(String name, String mobile) throws IOException {
        return PostFixtures.newUser(name, name.toLowerCase(Locale.ROOT) + System.nanoTime() + "@voxo.test", mobile);
    }

    /** Stores the session as LogInWithEmailScreen does after its login. */
    protected static Result signIn(Result r) { return PostFixtures.logIn(r, app()); }

    /** Uploads a post of the member as the upload service does (multipart "content"). */
    protected static void post(Result owner, String contentType, String title) throws IOException {
        post(owner.get_id(), owner.getChannel_id(), contentType, title);
    }

    protected static void post(String userId, String channelId, String contentType, String title) throws IOException {
        String categoryId = api().getAllCategories().execute().body().getResult().get(0).get_id();
        MultipartBody.Part content = MultipartBody.Part.createFormData("content", "clip.mp4",
                RequestBody.create(MediaType.parse("video/mp4"), new byte[]{0, 0, 0, 24}));
        api().uploadPost(HelperClass.createRequestBody(userId), HelperClass.createRequestBody(categoryId),
                HelperClass.createRequestBody(contentType), content, HelperClass.createRequestBody(title),
                HelperClass.createRequestBody(title + " description"), HelperClass.createRequestBody(channelId),
                HelperClass.createRequestBody("Delhi"), HelperClass.createRequestBody(""), HelperClass.createRequestBody("")).execute();
    }

    /** Opens a screen with the plain intent its HomeScreen side-menu entry starts (HomeScreen.init). */
    protected static <T extends Activity> T open(Class<T> screen) throws ClassNotFoundException {
        return launch(new Intent(app(), screen));
    }

    /** The row at a position of a list, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        idleUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        idleUntil("row " + position + " laid out", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(RecyclerView list) { return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount(); }

    /** Scrolls a list to its end, then drags it up with a finger, so its scroll listener sees it settle at the end. */
    protected static void scrollToEnd(RecyclerView list) {
        row(list, count(list) - 1);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 200, 0));
        idleUntil("the list to settle", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    protected static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** Taps a view of the latest popup window (the row menus). */
    protected static void tapInPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Taps "yes" in the latest confirmation dialog (dialog_logout_or_random_comfirmations). */
    protected static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        dialog.findViewById(R.id.yes).performClick();
    }

    /** Waits for a snackbar with the text on a screen or dialog window. */
    protected static void snackbar(View window, String expected) {
        idleUntil("snackbar " + expected, () -> expected.equals(find(window, com.google.android.material.R.id.snackbar_text)));
    }

    protected static void snackbar(Activity screen, String expected) { snackbar(screen.getWindow().getDecorView(), expected); }

    private static String find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                String found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** The latest dialog, an AppCompat alert (HelperClass.showSimpleAlertDialog, pickers). */
    protected static AlertDialog alert() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog ? (AlertDialog) latest : null;
    }

    protected static String alertMessage() { return text(alert().getWindow().getDecorView(), android.R.id.message); }

    /** Picks an item of the latest alert's list. */
    protected static void chooseInAlert(int position) {
        alert().getListView().performItemClick(null, position, position);
        idleUntil("the alert to close", () -> !alert().isShowing());
    }

    /** Picks a country in the CountryPicker dialog a screen shows under the tag COUNTRY_PICKER. */
    protected static void pickCountry(FragmentActivity screen, String name) {
        idleUntil("the country picker", () -> screen.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER") != null);
        ListView countries = (ListView) screen.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER").requireView();
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).toString().startsWith(name + " (")) countries.performItemClick(null, i, i);
    }

    /**
     * Chooses "Gallery" in a screen's picture dialog, returns a picture from the gallery, runs the cropper the screen
     * starts and hands its result back, as the system would. The picture is saved through the media store stand-in.
     */
    public static void pickPicture(Activity screen) throws IOException {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File picture = new File(screen.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        idleUntil("the gallery", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idleUntil("the cropper", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Stand-in for the device's media store: keeps each inserted picture in a file and answers its DATA path. */
    public static class MediaStoreStandIn extends ContentProvider {
        private final Map<Uri, File> rows = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            File file = new File(getContext().getCacheDir(), "media" + rows.size() + ".jpg");
            rows.put(row, file);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try { return new FileOutputStream(file); } catch (FileNotFoundException e) { throw new IllegalStateException(e); }
            });
            return row;
        }

        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{rows.get(uri).getPath()});
            return cursor;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }

        @Override public int delete(Uri uri, String selection, String[] args) { return rows.remove(uri) == null ? 0 : 1; }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    protected static Intent started() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
}
