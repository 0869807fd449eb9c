/*
 * Covers the log-in options that need no typed password: skipping as a guest, a first Google
 * sign-in and a returning Facebook user. The external sign-in screens are never shown; the test
 * checks that their intents were started, clears them, and then feeds back what each would have
 * returned. After that the flow is followed to Home and the stored session is checked, ending with
 * a call the server must accept for the stored token.
 */
package com.talmetec.voxo.activities.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.LogInOptionsScreen;
import com.talmetec.voxo.classes.HelperClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class GuestAndSocialLogInTest extends AuthTest {

    @Test
    public void guestIsAskedToLogInForWhatNeedsAnAccount() throws Exception {
        LogInOptionsScreen options = Robolectric.buildActivity(LogInOptionsScreen.class).setup().get();
        click(options, R.id.skip_login);
        HomeScreen home = next(HomeScreen.class);
        // A skipped log-in still stores a session, with this e-mail, and its token is one the
        // server accepts.
        assertEquals("DUMMYUSER", HelperClass.getLoggedInWith(home));
        assertEquals("guest@voxo.local", HelperClass.getUserEmail(home));
        assertAuthorised(home);
        click(home, R.id.library_layout);
        // Opening the library as a guest raises a dialog asking for a log-in; its yes button must
        // lead back to the options screen.
        waitShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please log in to continue.");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(LogInOptionsScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newGoogleUserCompletesTheProfile() throws Exception {
        LogInOptionsScreen options = Robolectric.buildActivity(LogInOptionsScreen.class).setup().get();
        click(options, R.id.login_with_google);
        ShadowActivity.IntentForResult signIn = shadowOf(options).getNextStartedActivityForResult();
        // getNextStartedActivityForResult only takes the intent off the for-result queue; the
        // plain queue is cleared too, or next() below would read the sign-in hub intent instead of
        // the sign-up screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
        // the account as Google's sign-in screen hands it back
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-4711\",\"email\":\"lena@example.com\",\"displayName\":\"Lena Roy\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g-4711\"}");
        // Hands the account back to the options screen as a successful result under the extra
        // "googleSignInAccount", as the sign-in hub would; the account's expiry is set 3600
        // seconds past now so it is still valid.
        shadowOf(options).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        SignUpScreen signUp = next(SignUpScreen.class);
        // A new Google user lands on sign-up with the e-mail already taken from the account.
        assertEquals("lena@example.com", ((android.widget.TextView) signUp.findViewById(R.id.user_email)).getText().toString());
        // Moves the year wheel two years back, which gives a birth date old enough to be accepted.
        pickDob(signUp, -2);
        click(signUp, R.id.sign_up_button);
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Lena Roy", HelperClass.getUserName(signUp));
        assertEquals("GOOGLE", HelperClass.getLoggedInWith(signUp));
        assertEquals(1, HelperClass.getIsUserVerified(signUp));
        assertAuthorised(signUp);
    }

    @Test
    public void registeredFacebookUserGoesHome() throws Exception {
        registeredUser("Mira Sen", "mira@example.com", "secret1");
        LogInOptionsScreen options = Robolectric.buildActivity(LogInOptionsScreen.class).setup().get();
        click(options, R.id.login_with_fb);
        assertEquals("com.facebook.FacebookActivity", shadowOf(options).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Cleared for the same reason as in the Google test, so nextStarted below sees Home.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // what the Graph /me answer hands on once Facebook's log-in screen has signed the user in
        options.logInWithFacebook("fb-815", "mira@example.com", "", "", HelperClass.generateFacebookImage("fb-815"), "Mira Sen");
        // The account was registered by e-mail, yet the session records Facebook as the way in.
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("FACEBOOK", HelperClass.getLoggedInWith(options));
        assertEquals(1, HelperClass.getIsUserVerified(options));
        assertAuthorised(options);
    }
}
