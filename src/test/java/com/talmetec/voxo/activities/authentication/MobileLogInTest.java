/*
 * Follows log-in by mobile number: choosing a country code, asking for an OTP, entering it and
 * then either completing a new profile or going straight Home. requestOtp is shared by both tests
 * and returns the OTP screen once the number has been sent. The first test also walks a wrong code
 * and a resend before the right one; the second creates a finished account through the API first,
 * so the screen must skip sign-up.
 */
package com.talmetec.voxo.activities.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.mukesh.countrypicker.fragments.CountryPicker;
import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.LogInOptionsScreen;
import com.talmetec.voxo.classes.HelperClass;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MobileLogInTest extends AuthTest {

    /**
     * Optionally picks the United Kingdom in the country picker before typing the number, then
     * clicks verify and launches the OTP screen it starts.
     */
    private OtpVerificationScreen requestOtp(boolean pickUk, String mobile) throws Exception {
        LogInOptionsScreen options = Robolectric.buildActivity(LogInOptionsScreen.class).setup().get();
        click(options, R.id.login_with_mobile);
        LogInWithMobileScreen screen = next(LogInWithMobileScreen.class);
        if (pickUk) {
            click(screen, R.id.country_code);
            // The picker fragment is added asynchronously, so the test waits until the fragment
            // manager can find it by its tag.
            idleUntil("the country picker", () -> screen.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER") != null);
            ListView list = (ListView) ((CountryPicker) screen.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER")).getView();
            // Clicks the one row whose label reads "United Kingdom (+44)"; the label on the
            // country-code view then has to show "+44".
            for (int i = 0; i < list.getCount(); i++)
                if (list.getItemAtPosition(i).toString().equals("United Kingdom (+44)")) list.performItemClick(null, i, i);
            assertEquals("+44", ((TextView) screen.findViewById(R.id.country_code)).getText().toString());
        }
        type(screen, R.id.mobile_number, mobile);
        click(screen, R.id.verify);
        return next(OtpVerificationScreen.class);
    }

    @Test
    public void newUserVerifiesOtpAndCompletesTheProfile() throws Exception {
        OtpVerificationScreen otp = requestOtp(true, "7700900123");
        // OTPs for this flow are looked up by the full number, dial code plus digits.
        String sent = server.lastOtp("+447700900123");
        // Types a code sure to differ from the one sent: "1111" if "0000" was sent, else "0000".
        type(otp, R.id.otp, sent.equals("0000") ? "1111" : "0000");
        click(otp, R.id.verify);
        waitShown(otp, "Invalid OTP");
        click(otp, R.id.resend_otp);
        waitShown(otp, "OTP has been sent again");
        // A resend must leave a code recorded for the number; the code read next is the one then
        // typed.
        assertNotEquals(null, server.lastOtp("+447700900123"));
        type(otp, R.id.otp, server.lastOtp("+447700900123"));
        click(otp, R.id.verify);

        SignUpScreen signUp = next(SignUpScreen.class);
        assertEquals("7700900123", ((TextView) signUp.findViewById(R.id.user_mobile_number)).getText().toString());
        type(signUp, R.id.user_name, "Dev Patel");
        pickDob(signUp, 0);
        click(signUp, R.id.sign_up_button);
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Dev Patel", HelperClass.getUserName(signUp));
        assertEquals("+44", HelperClass.getCountryDialCode(signUp));
        assertEquals("MOBILE", HelperClass.getLoggedInWith(signUp));
        assertEquals(1, HelperClass.getIsUserVerified(signUp));
        assertAuthorised(signUp);
        // Once sign-up is done, the server answers a mobile log-in for the same number with
        // registered set to 1.
        assertEquals(1, api().logInWithMobile(FORM, "+44", "7700900123", "", 0).execute().body().getResult().getRegistered());
    }

    @Test
    public void registeredUserGoesHomeWithAWorkingToken() throws Exception {
        // Builds a finished account through the API: a mobile log-in creates the user, the OTP is
        // verified, and a profile with a name is saved.
        String id = api().logInWithMobile(FORM, "+91", "9876543210", "", 0).execute().body().getResult().get_id();
        api().verifyOtp(FORM, id, "", server.lastOtp(id)).execute();
        api().updateUser(FORM, id, "", "Esha", "", "+91", "9876543210", "1990-1-1", "", "0").execute();
        // The default country code is left as is, so the screen's number must reach the same user,
        // whose OTP is then read by id.
        OtpVerificationScreen otp = requestOtp(false, "9876543210");
        type(otp, R.id.otp, server.lastOtp(id));
        click(otp, R.id.verify);
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Esha", HelperClass.getUserName(otp));
        assertEquals("MOBILE", HelperClass.getLoggedInWith(otp));
        assertAuthorised(otp);
    }
}
