package com.talmetec.voxo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.login_with_email_model.Result;

import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Members made on the stand-in as the app makes them, posts seeded through the app's ApiInterface, and looks at screens. */
public abstract class SignedInAppTest extends AppTest {
    protected static final String FORM = "application/x-www-form-urlencoded";

    protected static Context app() { return RuntimeEnvironment.getApplication(); }

    protected static ApiInterface api() { return ApiServices.apiService().create(ApiInterface.class); }

    /** Registers (as SignUpScreen), verifies the OTP (as OtpVerificationScreen) and logs in by e-mail (as LogInWithEmailScreen). */
    protected static Result member(String name, String mobile) throws IOException {
        String email = name.toLowerCase(Locale.ROOT) + System.nanoTime() + "@voxo.test";
        String id = api().registerUser(name, email, "+91", mobile, "secret12", "1990-5-17", "fcm", "android", "", "1")
                .execute().body().getResult().get_id();
        api().verifyOtp(FORM, id, "fcm", server.lastOtp(id)).execute();
        return api().logInWithEmail(FORM, email, "fcm", "secret12").execute().body().getResult();
    }

    /** Stores the session as LogInWithEmailScreen does after its login. */
    protected static Result signIn(Result r) {
        Context c = app();
        HelperClass.setUserID(r.get_id(), c);
        HelperClass.setUsername(r.getName(), c);
        HelperClass.setUserEmail(r.getEmail(), c);
        HelperClass.setUserImage(r.getProfile_pic(), c);
        HelperClass.setUserDefaultChannelId(r.getChannel_id(), c);
        HelperClass.setUserMobileNumber(r.getMobile_number(), c);
        HelperClass.setRegistered(r.getRegistered(), c);
        HelperClass.setUserDob(r.getDob(), c);
        HelperClass.setEmailVerified(r.getEmail_verified(), c);
        HelperClass.setRegisterType(r.getRegistered_type(), c);
        HelperClass.setLoggedInWith("EMAIL", c);
        HelperClass.setAuthToken(r.getAuth_token(), c);
        HelperClass.setIsUserVerified(1, c);
        return r;
    }

    /** Uploads a post of the member as the upload service does (multipart "content"). */
    protected static void post(Result owner, String contentType, String title) throws IOException {
        String categoryId = api().getAllCategories().execute().body().getResult().get(0).get_id();
        MultipartBody.Part content = MultipartBody.Part.createFormData("content", "clip.mp4",
                RequestBody.create(MediaType.parse("video/mp4"), new byte[]{0, 0, 0, 24}));
        api().uploadPost(HelperClass.createRequestBody(owner.get_id()), HelperClass.createRequestBody(categoryId),
                HelperClass.createRequestBody(contentType), content, HelperClass.createRequestBody(title),
                HelperClass.createRequestBody(title + " description"), HelperClass.createRequestBody(owner.getChannel_id()),
                HelperClass.createRequestBody("Delhi"), HelperClass.createRequestBody(""), HelperClass.createRequestBody("")).execute();
    }

    /**
     * Opens a screen with the plain intent its side-menu entry starts (HomeScreen.init); HomeScreen itself is not
     * started: its UIJobScheduler posts frame callbacks without end once over its time budget.
     */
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

    /** Scrolls a list to its end as a finger would, so its scroll listener sees it settle there. */
    protected static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(count(list) - 1);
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

    /** The text of the snackbar shown on a screen, or null. */
    protected static String snackbar(Activity activity) {
        return find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }

    private static String find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                String found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    protected static Intent started() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
}
