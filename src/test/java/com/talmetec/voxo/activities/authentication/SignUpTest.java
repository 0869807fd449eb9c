package com.talmetec.voxo.activities.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.LogInOptionsScreen;
import com.talmetec.voxo.classes.HelperClass;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest extends AuthTest {

    /** The device's media store, which Robolectric leaves out: each inserted picture is written to a file in the cache folder. */
    public static class MediaStoreProvider extends ContentProvider {
        private File file(Uri uri) { return new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri) + ".jpg"); }
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            Uri picture = ContentUris.withAppendedId(uri, System.nanoTime());
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(picture, () -> {
                try { return new FileOutputStream(file(picture)); } catch (FileNotFoundException e) { throw new IllegalStateException(e); }
            });
            return picture;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return file(uri).delete() ? 1 : 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    /** Answers the activity's latest request for a result with the given result. */
    private static ShadowActivity.IntentForResult answer(Activity a, int code, Intent data) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(asked.intent, code, data);
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }

    @Test
    public void emailSignUpWithPictureAndAdultBirthDateThroughOtpToHome() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogInOptionsScreen options = Robolectric.buildActivity(LogInOptionsScreen.class).setup().get();
        click(options, R.id.login_with_email);
        click(next(LogInWithEmailScreen.class), R.id.signup_layout);
        SignUpScreen signUp = next(SignUpScreen.class);
        type(signUp, R.id.user_name, "Farah Khan");
        type(signUp, R.id.user_email, "farah@example.com");
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.confirm_password, "secret1");

        pickDob(signUp, 1); // 17 years old
        waitShown(signUp, "Minimum 18 years age required!");
        assertEquals("", ((TextView) signUp.findViewById(R.id.user_dob)).getText().toString());
        pickDob(signUp, 0); // 18 today
        String dob = ((TextView) signUp.findViewById(R.id.user_dob)).getText().toString();
        assertTrue(dob, dob.startsWith((Calendar.getInstance().get(Calendar.YEAR) - 18) + "-"));

        // picture: gallery, then the cropper
        click(signUp, R.id.user_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File picture = new File(signUp.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Intent.ACTION_GET_CONTENT, answer(signUp, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))).intent.getAction());
        Intent cropIntent = shadowOf(signUp).peekNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        answer(signUp, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        click(signUp, R.id.sign_up_button);
        OtpVerificationScreen otp = next(OtpVerificationScreen.class);
        type(otp, R.id.otp, server.lastOtp("farah@example.com"));
        click(otp, R.id.verify);
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("EMAIL", HelperClass.getLoggedInWith(otp));
        assertEquals(1, HelperClass.getIsUserVerified(otp));
        assertAuthorised(otp);
        com.talmetec.voxo.model.login_with_email_model.Result user = serverLogIn("farah@example.com", "secret1").getResult();
        assertEquals(dob, user.getDob());
        assertEquals(1, user.getEmail_verified());
        assertTrue(user.getProfile_pic(), user.getProfile_pic().contains("/files/"));
    }
}
