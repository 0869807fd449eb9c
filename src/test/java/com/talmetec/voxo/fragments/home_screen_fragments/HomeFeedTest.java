package com.talmetec.voxo.fragments.home_screen_fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.PostFixtures;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.interfaces.ApiInterface;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home tabs against the stand-in: accounts made as the app makes them (register, OTP, log in), the session stored as
 * LogInWithEmailScreen stores it, posts seeded by the upload calls the app uses.
 */
public abstract class HomeFeedTest extends AppTest {
    protected static final String FORM = "application/x-www-form-urlencoded";

    /**
     * HomeScreen's job queue lives in a static object; a run posted by an earlier test and dropped when Robolectric
     * reset the main looper would leave it waiting forever. Running it empties the queue, as the next frame would.
     */
    @org.junit.Before
    public void emptyHomeJobQueue() {
        HomeScreen.UIJobScheduler.INSTANCE.processJobs$voxo();
    }

    protected static class Account { public String id, name, email, token, channelId; }

    protected static ApiInterface api() { return ApiServices.apiService().create(ApiInterface.class); }

    protected static Context app() { return RuntimeEnvironment.getApplication(); }

    /** A verified e-mail account on the stand-in. */
    protected static Account account(String name) throws IOException {
        Account a = new Account();
        a.name = name;
        a.email = name.toLowerCase() + System.nanoTime() + "@voxo.test";
        com.talmetec.voxo.model.login_with_email_model.Result r = PostFixtures.newUser(name, a.email, "");
        a.id = r.get_id();
        a.token = r.getAuth_token();
        a.channelId = r.getChannel_id();
        return a;
    }

    /** Logs the account in on this device and stores the session as LogInWithEmailScreen does. */
    protected static Account logIn(Account a) throws IOException {
        PostFixtures.logIn(api().logInWithEmail(FORM, a.email, HelperClass.getToken(app()), "secret12").execute().body().getResult(), app());
        HelperClass.setIsFirstTime(false, app());
        return a;
    }

    protected static String categoryId(String name) throws IOException { return PostFixtures.categoryId(name); }

    private static RequestBody text(String s) { return RequestBody.create(MediaType.parse("text/plain"), s); }

    /** A video, image or talent post: the file by upload_video, then its details by update/post. */
    protected static String post(Account a, String type, String title, String categoryId) throws IOException {
        boolean image = type.equals("image");
        RequestBody file = RequestBody.create(MediaType.parse(image ? "image/png" : "video/mp4"), new byte[2048]);
        String id = api().uploadVideoOnly(text(type), MultipartBody.Part.createFormData("content", image ? "pic.png" : "clip.mp4", file),
                text(image ? "600" : "720"), text(image ? "800" : "1280")).execute().body().getResult().getId();
        api().updateVideoOnly(a.id, categoryId, title, "About " + title, "Pune", "", "", a.channelId, id).execute();
        return id;
    }

    /** A link post (YouTube, Facebook, other web page) or a channel's stream, radio or advertisement, by upload/youtube. */
    protected static String link(Account a, String type, String url, String title, String description) throws IOException {
        return api().uploadYoutubeLink(FORM, "Bearer " + a.token, a.id, "", type, url, title, description, a.channelId, "", "", "")
                .execute().body().getResult().getId();
    }

    protected static HomeScreen launchHome() {
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /** Scrolls the list to the post and returns its row, bound by the list's adapter. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, java.util.List<com.talmetec.voxo.model.home_list_model.Result> posts, String id) {
        int at = -1;
        for (int i = 0; i < posts.size(); i++) if (posts.get(i).get_id().equals(id)) at = i;
        if (at < 0) throw new AssertionError("post " + id + " is not in the list");
        list.scrollToPosition(at);
        int position = at;
        idleUntil("row " + id, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static <T extends View> T in(RecyclerView.ViewHolder row, int id) { return row.itemView.findViewById(id); }

    protected static Dialog latestDialog() { return ShadowDialog.getLatestDialog(); }

    /** Whether a shown view under root (a snackbar, a dialog's message) has this text. */
    protected static boolean shows(View root, String text) {
        if (root instanceof android.widget.TextView && root.isShown() && text.equals(((android.widget.TextView) root).getText().toString())) return true;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) if (shows(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    protected static boolean dialogShows(String text) {
        Dialog d = latestDialog();
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    /** A finger's tap (down, up) on a view with a touch listener, then time past the double-tap wait. */
    protected static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
