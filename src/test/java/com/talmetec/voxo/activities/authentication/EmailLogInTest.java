/*
 * Drives the e-mail log-in screen the way a user reaches it, from the log-in options screen, and
 * checks what it shows, what it stores and where it goes next. Each test first creates its account
 * through the API, then types into the form and clicks log in. Results are read back from
 * HelperClass's stored session and, for the token, compared with what the server hands out or
 * accepts.
 */
package com.talmetec.voxo.activities.authentication;

import static org.junit.Assert.assertEquals;

import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.LogInOptionsScreen;
import com.talmetec.voxo.classes.HelperClass;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EmailLogInTest extends AuthTest {

    /**
     * Sets up the options screen, clicks its e-mail button, then checks that the started activity
     * is the e-mail screen and launches it.
     */
    private LogInWithEmailScreen emailScreen() throws Exception {
        LogInOptionsScreen options = Robolectric.buildActivity(LogInOptionsScreen.class).setup().get();
        click(options, R.id.login_with_email);
        return next(LogInWithEmailScreen.class);
    }

    private static void logIn(LogInWithEmailScreen screen, String email, String password) {
        type(screen, R.id.email_id, email);
        type(screen, R.id.password, password);
        click(screen, R.id.log_in_button);
    }

    @Test
    public void alertsOnBadInputAndShowsTheServersMessage() throws Exception {
        // The four tries reuse one screen, each typed over the last: an empty e-mail, an address
        // with no dot in its domain, a five-character password, and finally input that passes
        // every local check so only the server can refuse it, its message shown as sent.
        registeredUser("Asha", "asha@example.com", "secret1");
        LogInWithEmailScreen screen = emailScreen();
        logIn(screen, "", "secret1");
        waitShown(screen, screen.getString(R.string.please_fill_email_address));
        logIn(screen, "asha@example", "secret1");
        waitShown(screen, screen.getString(R.string.please_fill_valid_email_address));
        logIn(screen, "asha@example.com", "short");
        waitShown(screen, screen.getString(R.string.please_fill_six_digits_password));
        logIn(screen, "asha@example.com", "wrong-password");
        waitShown(screen, "Invalid email or password");
        // A refused log-in must leave no session behind, so the stored token still reads as empty.
        assertEquals("", HelperClass.getAuthToken(screen));
    }

    @Test
    public void verifiedUserGoesHome() throws Exception {
        String id = registeredUser("Ben", "ben@example.com", "secret1");
        LogInWithEmailScreen screen = emailScreen();
        logIn(screen, "ben@example.com", "secret1");
        // nextStarted only reads the started intent; Home is never launched here.
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(id, HelperClass.getUserID(screen));
        assertEquals("EMAIL", HelperClass.getLoggedInWith(screen));
        assertEquals(1, HelperClass.getIsUserVerified(screen));
        // A second log-in through the API with the same credentials must give back the very token
        // the screen stored.
        assertEquals(serverLogIn("ben@example.com", "secret1").getResult().getAuth_token(), HelperClass.getAuthToken(screen));
    }

    @Test
    public void unverifiedEmailGoesThroughOtpToHomeWithAWorkingToken() throws Exception {
        // Registers through the API instead of registeredUser, so the e-mail stays unverified and
        // the log-in has to route through the OTP screen.
        String id = api().registerUser("Cleo", "cleo@example.com", "", "", "secret1", "1990-1-1", "", "android", "", "1")
                .execute().body().getResult().get_id();
        LogInWithEmailScreen screen = emailScreen();
        logIn(screen, "cleo@example.com", "secret1");
        OtpVerificationScreen otp = next(OtpVerificationScreen.class);
        // The code is looked up on the server by the user id that registration returned.
        type(otp, R.id.otp, server.lastOtp(id));
        click(otp, R.id.verify);
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, HelperClass.getIsUserVerified(otp));
        assertAuthorised(otp);
    }
}
