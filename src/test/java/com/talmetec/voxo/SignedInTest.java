package com.talmetec.voxo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.home_list_model.Result;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs of a logged-in user: the user is made on the stand-in as the app makes one, and the session stored as LogInWithEmailScreen stores it. */
public abstract class SignedInTest extends AppTest {
    protected Application app;
    protected String userId, userEmail;

    @Before
    public void signIn() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String name = "Asha " + System.nanoTime();
        userId = signUp(name);
        userEmail = email(name);
        HelperClass.setIsFirstTime(app); // the radio walkthrough over Home is HomeScreenTest's job, not these tests'
    }

    protected static ApiInterface api() {
        return ApiServices.apiService().create(ApiInterface.class);
    }

    /** Registers, verifies the OTP the stand-in sent and logs in, then keeps the session; returns the user id. */
    protected String signUp(String name) throws IOException {
        PostFixtures.registered(name, email(name), "", "secret12");
        return logInAs(email(name));
    }

    /** Logs in with e-mail and keeps the session as LogInWithEmailScreen does; returns the user id. */
    protected String logInAs(String email) throws IOException {
        return PostFixtures.logIn(api().logInWithEmail("application/x-www-form-urlencoded", email, "token", "secret12")
                .execute().body().getResult(), app).get_id();
    }

    protected static String email(String name) {
        return name.replace(' ', '.').toLowerCase() + "@voxo.test";
    }

    /** Home screen with its wall loaded. */
    protected HomeScreen home() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        idleUntil("the wall to load", () -> home.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return home;
    }

    /** Titles in a feed of the stand-in, newest first (the stand-in is shared by all tests). */
    protected static List<String> titles(boolean talent) {
        List<Result> feed = feed(talent);
        return feed == null ? List.of() : feed.stream().map(Result::getTitle).collect(java.util.stream.Collectors.toList());
    }

    /** A feed of the stand-in ("home" or "talent") as the session user sees it, newest first. */
    protected static List<Result> feed(boolean talent) {
        String token = HelperClass.getAuthToken(RuntimeEnvironment.getApplication()), user = HelperClass.getUserID(RuntimeEnvironment.getApplication());
        try {
            return (talent ? api().getTalentList("application/x-www-form-urlencoded", token, user, 0, TimeZone.getDefault().getID())
                : api().getHomeList("application/x-www-form-urlencoded", token, user, 0, TimeZone.getDefault().getID())).execute().body().getResult();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
