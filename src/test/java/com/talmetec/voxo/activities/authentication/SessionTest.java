/*
 * Checks the three ways a session ends: log out from Home, account deactivation from Settings, and
 * a stored token the server refuses. Each test first logs in through the e-mail screen with
 * loggedIn, then ends the session and uses assertLoggedOut to check both the screen that opens and
 * the cleared stored values. Deactivation is also checked on the server by trying to log in again.
 */
package com.talmetec.voxo.activities.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.LogInOptionsScreen;
import com.talmetec.voxo.activities.SettingsScreen;
import com.talmetec.voxo.classes.HelperClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Leaving a session: log out, deactivate the account, and a token the server refuses. */
public class SessionTest extends AuthTest {

    /** Logs in through the e-mail screen as the app does and returns that screen. */
    private LogInWithEmailScreen loggedIn(String email) throws Exception {
        // Registers the user with a verified e-mail first, so the log-in goes straight to Home,
        // which the helper asserts.
        registeredUser("Isha", email, "secret1");
        LogInOptionsScreen options = Robolectric.buildActivity(LogInOptionsScreen.class).setup().get();
        click(options, R.id.login_with_email);
        LogInWithEmailScreen screen = next(LogInWithEmailScreen.class);
        type(screen, R.id.email_id, email);
        type(screen, R.id.password, "secret1");
        click(screen, R.id.log_in_button);
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        return screen;
    }

    /**
     * After any logout the app must open the options screen and clear the token and user id to
     * empty and the verified flag to 0.
     */
    private static void assertLoggedOut(Activity a) {
        assertEquals(LogInOptionsScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", HelperClass.getAuthToken(a));
        assertEquals("", HelperClass.getUserID(a));
        assertEquals(0, HelperClass.getIsUserVerified(a));
    }

    @Test
    public void logOutAfterConfirmation() throws Exception {
        loggedIn("isha@example.com");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, R.id.log_out_layout);
        // Clicking log out only asks first; the session is cleared once yes is clicked.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.yes).performClick();
        assertLoggedOut(home);
    }

    @Test
    public void deactivatedAccountIsLoggedOutAndClosedOnTheServer() throws Exception {
        loggedIn("jay@example.com");
        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        click(settings, R.id.deactivate_account_layout);
        // Yes in the first dialog sends the request; the server's reply then shows a second,
        // AlertDialog-type dialog with the deactivation message, whose positive button logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idleUntil("the deactivation message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.deactivation_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedOut(settings);
        // A deactivated account can no longer log in; the server answers with this message.
        assertEquals("This account has been deactivated", serverLogIn("jay@example.com", "secret1").getMessage());
    }

    @Test
    public void refusedTokenLogsOut() throws Exception {
        LogInWithEmailScreen screen = loggedIn("kiran@example.com");
        // Replaces the stored token with one the server does not know; just setting up Home, whose
        // calls are then refused, must log the user out.
        HelperClass.setAuthToken("expired", screen);
        Robolectric.buildActivity(HomeScreen.class).setup();
        assertLoggedOut(screen);
    }
}
