/*
 * Tests both ways a password changes: the forgotten-password flow reached from the e-mail log-in
 * screen, and the change screen reached from the profile. Each flow is walked screen by screen,
 * with one wrong input first to see it refused. The outcome is then checked on the server by
 * logging in through the API with the old and the new password.
 */
package com.talmetec.voxo.activities.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.ChangePasswordScreen;
import com.talmetec.voxo.activities.EditProfileScreen;
import com.talmetec.voxo.activities.ForgotPasswordScreen;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.LogInOptionsScreen;
import com.talmetec.voxo.activities.ResetPasswordScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PasswordTest extends AuthTest {

    /**
     * Sets up the options screen, clicks the e-mail button, and launches the e-mail screen once
     * the started intent is checked.
     */
    private LogInWithEmailScreen emailScreen() throws Exception {
        LogInOptionsScreen options = Robolectric.buildActivity(LogInOptionsScreen.class).setup().get();
        click(options, R.id.login_with_email);
        return next(LogInWithEmailScreen.class);
    }

    @Test
    public void forgottenPasswordIsResetThroughOtpAndTheEmailIsFilledIn() throws Exception {
        String id = registeredUser("Gita", "gita@example.com", "secret1");
        click(emailScreen(), R.id.forgot_password);
        ForgotPasswordScreen forgot = next(ForgotPasswordScreen.class);
        type(forgot, R.id.email_address, "nobody@example.com");
        click(forgot, R.id.next);
        // An address with no account is refused with this message, and the flow stays on the
        // forgot screen.
        waitShown(forgot, "This email is not registered");
        type(forgot, R.id.email_address, "gita@example.com");
        click(forgot, R.id.next);
        OtpVerificationScreen otp = next(OtpVerificationScreen.class);
        // The reset OTP is looked up by the id registeredUser returned.
        type(otp, R.id.otp, server.lastOtp(id));
        click(otp, R.id.verify);
        ResetPasswordScreen reset = next(ResetPasswordScreen.class);
        type(reset, R.id.password, "better1");
        type(reset, R.id.confirm_password, "better1");
        click(reset, R.id.done);

        LogInWithEmailScreen email = next(LogInWithEmailScreen.class);
        // The reset screen closes itself when it hands over to the e-mail log-in screen.
        assertTrue(reset.isFinishing());
        // The e-mail screen opens with the reset address already filled in, so only the password
        // is typed below.
        assertEquals("gita@example.com", ((TextView) email.findViewById(R.id.email_id)).getText().toString());
        // The server must now refuse the old password.
        assertFalse(serverLogIn("gita@example.com", "secret1").getStatus());
        type(email, R.id.password, "better1");
        click(email, R.id.log_in_button);
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedFromTheProfile() throws Exception {
        registeredUser("Hari", "hari@example.com", "secret1");
        LogInWithEmailScreen email = emailScreen();
        type(email, R.id.email_id, "hari@example.com");
        type(email, R.id.password, "secret1");
        click(email, R.id.log_in_button);
        // Only the Home intent is taken off the queue; the profile screen is built directly and
        // depends on the session the log-in just stored.
        nextStarted();
        EditProfileScreen profile = Robolectric.buildActivity(EditProfileScreen.class).setup().get();
        click(profile, R.id.user_password);
        ChangePasswordScreen change = next(ChangePasswordScreen.class);
        type(change, R.id.old_password, "guessed");
        type(change, R.id.new_password, "better1");
        type(change, R.id.confirm_password, "better1");
        click(change, R.id.update);
        // A wrong old password is refused with this message before the right one is typed over it.
        waitShown(change, "Old password is incorrect");
        type(change, R.id.old_password, "secret1");
        click(change, R.id.update);
        // Waits until a dialog is showing whose views hold the success text.
        idleUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), change.getString(R.string.password_changed_successfully)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Pressing OK on the success dialog closes the change screen.
        assertTrue(change.isFinishing());
        // The server now accepts the new password.
        assertTrue(serverLogIn("hari@example.com", "better1").getStatus());
    }
}
