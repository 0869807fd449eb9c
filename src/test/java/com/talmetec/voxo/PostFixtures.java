package com.talmetec.voxo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.login_with_email_model.Result;
import com.talmetec.voxo.model.single_post_detail.SinglePostDetailModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Users, posts and comments made on the backend stand-in through the app's own ApiInterface, as its screens make them. */
public final class PostFixtures {
    public static final String FORM = "application/x-www-form-urlencoded";
    private static final AtomicInteger users = new AtomicInteger();

    public static ApiInterface api() {
        return ApiServices.apiService().create(ApiInterface.class);
    }

    /** Registers an e-mail user as SignUpScreen does and verifies the OTP the stand-in sent (as OtpVerificationScreen); returns the id. */
    public static String registered(String name, String email, String mobile, String password) throws IOException {
        String id = api().registerUser(name, email, "+91", mobile, password, "1990-5-17", "", "android", "", "1")
                .execute().body().getResult().get_id();
        assertTrue(api().verifyOtp(FORM, id, "", AppTest.server.lastOtp(id)).execute().body().getStatus());
        return id;
    }

    /** A registered, verified user logged in by e-mail as LogInWithEmailScreen does. */
    public static Result newUser(String name, String email, String mobile) throws IOException {
        registered(name, email, mobile, "secret12");
        return api().logInWithEmail(FORM, email, "", "secret12").execute().body().getResult();
    }

    public static Result newUser(String name) throws IOException {
        return newUser(name, "user" + users.incrementAndGet() + "_" + System.nanoTime() + "@voxo.test", "");
    }

    /** Stores the session as LogInWithEmailScreen does after a verified login. */
    public static Result logIn(Result r, Context c) {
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

    /** The guest session LogInOptionsScreen's "Skip login" stores. */
    public static void logInAsGuest(Context c) throws IOException {
        com.talmetec.voxo.model.default_user_model.Result d = api().getDefaultUserInformation().execute().body().getResult();
        logIn(api().logInDummyUser(FORM, d.getEmail(), d.getPassword()).execute().body().getResult(), c);
        HelperClass.setLoggedInWith("DUMMYUSER", c);
    }

    /** A post uploaded the way the wall does it (upload_video, then update/post); returns its id. */
    public static String post(Result owner, String type, String title, String description, String categoryId) throws IOException {
        boolean image = type.equals("image");
        byte[] data = image ? bytes(AppTest.server.url() + "files/placeholder.png") : new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'};
        MultipartBody.Part file = MultipartBody.Part.createFormData("content", image ? "photo.jpg" : "clip.mp4",
                RequestBody.create(MediaType.parse(image ? "image/png" : "video/mp4"), data));
        String id = api().uploadVideoOnly(HelperClass.createRequestBody(type), file, HelperClass.createRequestBody("640"),
                HelperClass.createRequestBody("360")).execute().body().getResult().getId();
        api().updateVideoOnly(owner.get_id(), categoryId, title, description, "India", "", "", owner.getChannel_id(), id).execute();
        return id;
    }

    /** A comment (replyTo null) or a reply, as CommentScreen and AllCommentsAdapter post them; returns its id. */
    public static String comment(Result author, String postId, String replyTo, String message) throws IOException {
        return api().postComment(FORM, author.getAuth_token(), author.get_id(), postId, replyTo, replyTo == null ? 0 : 1, message,
                TimeZone.getDefault().getID()).execute().body().getResult().get_id();
    }

    public static String categoryId(String name) throws IOException {
        for (com.talmetec.voxo.model.categories_model.Result c : api().getAllCategories().execute().body().getResult())
            if (c.getName().equals(name)) return c.get_id();
        throw new IllegalArgumentException(name);
    }

    /** The post as the stand-in now shows it to a user (null result when it is no longer available). */
    public static SinglePostDetailModel detail(Result viewer, String postId) {
        try {
            return api().getPostDetial(FORM, viewer.getAuth_token(), viewer.get_id(), "UTC", postId).execute().body();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The view of a list row, laying the list out first when it has not been yet. */
    public static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether a text (snackbar, top alert, label) is shown anywhere on the screen. */
    public static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static byte[] bytes(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) { return in.readAllBytes(); }
    }
}
