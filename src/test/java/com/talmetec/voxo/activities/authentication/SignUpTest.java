/*
 * Walks a full e-mail sign-up: form, birth date, profile picture, OTP and Home. The birth date is
 * picked twice to show the under-18 rule, first too young and refused, then exactly 18 and kept.
 * After Home, the stored session is checked and the server's copy of the user is read back through
 * an API log-in to confirm the date, the verified e-mail and the uploaded picture.
 */
package com.talmetec.voxo.activities.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInAppTest;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.LogInOptionsScreen;
import com.talmetec.voxo.classes.HelperClass;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics let the picked picture be decoded and cropped as real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest extends AuthTest {

    @Test
    public void emailSignUpWithPictureAndAdultBirthDateThroughOtpToHome() throws Exception {
        // Storage permissions are granted up front so opening the gallery is not stopped by a
        // permission request.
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
        // The refused date is not kept; the field stays empty.
        assertEquals("", ((TextView) signUp.findViewById(R.id.user_dob)).getText().toString());
        pickDob(signUp, 0); // 18 today
        String dob = ((TextView) signUp.findViewById(R.id.user_dob)).getText().toString();
        // The kept date's year must be the current year minus 18, written first and followed by
        // "-".
        assertTrue(dob, dob.startsWith((Calendar.getInstance().get(Calendar.YEAR) - 18) + "-"));

        // picture: gallery, then the cropper
        click(signUp, R.id.user_image);
        SignedInAppTest.pickPicture(signUp);
        // Clears the gallery and cropper intents left queued, so next() below sees the OTP screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        click(signUp, R.id.sign_up_button);
        OtpVerificationScreen otp = next(OtpVerificationScreen.class);
        // For an e-mail sign-up the OTP is looked up by the e-mail address.
        type(otp, R.id.otp, server.lastOtp("farah@example.com"));
        click(otp, R.id.verify);
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("EMAIL", HelperClass.getLoggedInWith(otp));
        assertEquals(1, HelperClass.getIsUserVerified(otp));
        assertAuthorised(otp);
        com.talmetec.voxo.model.login_with_email_model.Result user = serverLogIn("farah@example.com", "secret1").getResult();
        assertEquals(dob, user.getDob());
        assertEquals(1, user.getEmail_verified());
        // The stored picture path must contain "/files/", showing the upload reached the server.
        assertTrue(user.getProfile_pic(), user.getProfile_pic().contains("/files/"));
    }
}
