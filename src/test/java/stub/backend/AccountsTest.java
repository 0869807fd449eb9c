package stub.backend;

import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.default_user_model.DefaultUserModel;
import com.talmetec.voxo.model.edit_profile_model.EditProfileModel;
import com.talmetec.voxo.model.login_with_email_model.LogInWIthEmailModel;
import com.talmetec.voxo.model.login_with_google_model.LogInWIthGoogleModel;
import com.talmetec.voxo.model.login_wtih_mobile_model.LogInWithMobileModel;
import com.talmetec.voxo.model.register_user_model.RegisterUserModel;
import com.talmetec.voxo.model.update_user_model.UpdateUserModel;
import com.talmetec.voxo.model.verify_otp_model.VerifyOtpModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import static org.junit.Assert.*;
import static stub.backend.Backend.*;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void signUpWithPictureVerifyByOtpAndLogInByEmail() throws Exception {
        ApiInterface api = api();
        byte[] picture = {1, 2, 3, 4};
        RegisterUserModel registered = ok(api.registerUser(text("Ann"), text("ann@example.com"), text("+1"), text("5550100"), text("pw1"),
                text("1990-05-01"), text("token"), text("android"), file("profile_pic", "me.png", "image/png", picture), text("1")));
        assertTrue(registered.getStatus());
        assertEquals(0, registered.getResult().getEmail_verified());
        assertArrayEquals(picture, new URL(registered.getResult().getProfile_pic()).openStream().readAllBytes());
        assertFalse(ok(api.registerUser("Ann", "ann@example.com", "+1", "1", "pw", "", "t", "android", "", "1")).getStatus());

        String id = registered.getResult().get_id();
        VerifyOtpModel wrong = ok(api.verifyOtp(FORM, id, "token", "no-otp"));
        assertFalse(wrong.getStatus());
        assertEquals("Invalid OTP", wrong.getMessage());
        String first = server().lastOtp("ann@example.com");
        assertTrue(ok(api.resendOtp(FORM, id)).getStatus());
        assertEquals(server().lastOtp(id), server().lastOtp("ann@example.com"));
        assertEquals(1, ok(api.verifyOtp(FORM, id, "token", server().lastOtp(id))).getResult().getEmail_verified());
        assertNotNull(first);

        assertFalse(ok(api.logInWithEmail(FORM, "ann@example.com", "token", "bad")).getStatus());
        LogInWIthEmailModel in = ok(api.logInWithEmail(FORM, "ann@example.com", "token", "pw1"));
        assertEquals(id, in.getResult().get_id());
        assertEquals(1, in.getResult().getEmail_verified());
        assertFalse(in.getResult().getAuth_token().isEmpty());
        assertTrue(ok(api.getHomeList(FORM, in.getResult().getAuth_token(), id, 0, TZ)).getMessage().length() > 0);
    }

    @Test
    public void mobileGoogleFacebookAndGuestLogIn() throws Exception {
        ApiInterface api = api();
        LogInWithMobileModel mobile = ok(api.logInWithMobile(FORM, "+44", "7700900", "token", 0));
        assertEquals(0, mobile.getResult().getRegistered());
        String id = mobile.getResult().get_id();
        assertTrue(ok(api.verifyOtp(FORM, id, "token", server().lastOtp("+447700900"))).getStatus());
        UpdateUserModel updated = ok(api.updateUser(FORM, id, "", "Bob", "bob@example.com", "+44", "7700900", "1985-02-03", "token", "0"));
        assertEquals(1, updated.getResult().getRegistered());
        assertEquals("Bob", updated.getResult().getName());
        assertEquals(id, ok(api.logInWithMobile(FORM, "+44", "7700900", "token", 0)).getResult().get_id());
        assertEquals(401, code(api.getNotificationCount(FORM, "Bearer wrong", id)));
        assertEquals(200, code(api.getNotificationCount(FORM, "Bearer " + updated.getResult().getAuth_token(), id)));

        LogInWIthGoogleModel google = ok(api.logInWithGoogle(FORM, "g-1", "gina@example.com", "token", "Gina"));
        assertEquals(0, google.getResult().getRegistered());
        assertEquals(3, google.getResult().getRegistered_type());
        assertEquals(google.getResult().get_id(), ok(api.logInWithGoogle(FORM, "g-1", null, "token", null)).getResult().get_id());
        assertEquals(id, ok(api.logInWithFacebook(FORM, "f-1", "bob@example.com", "", "", "", "token", "Bob")).getResult().get_id());
        assertFalse(ok(api.logInWithFacebook(FORM, "", "x@example.com", "", "", "", "token", "X")).getStatus());

        DefaultUserModel guest = ok(api.getDefaultUserInformation());
        LogInWIthEmailModel dummy = ok(api.logInDummyUser(FORM, guest.getResult().getEmail(), guest.getResult().getPassword()));
        assertEquals(guest.getResult().getId(), dummy.getResult().get_id());
        assertFalse(ok(api.logInDummyUser(FORM, guest.getResult().getEmail(), "wrong")).getStatus());
    }

    @Test
    public void forgotResetChangePasswordEditProfileAndDeactivate() throws Exception {
        ApiInterface api = api();
        com.talmetec.voxo.model.login_with_email_model.Result user = newUser("Cleo");
        assertFalse(ok(api.forgotPassword(FORM, "nobody@example.com")).getStatus());
        String id = ok(api.forgotPassword(FORM, user.getEmail())).getResult().get_id();
        assertTrue(ok(api.verifyOtp(FORM, id, "token", server().lastOtp(user.getEmail()))).getStatus());
        assertTrue(ok(api.resetPassword(FORM, id, "reset1")).getStatus());
        assertTrue(ok(api.logInWithEmail(FORM, user.getEmail(), "token", "reset1")).getStatus());

        String token = "Bearer " + user.getAuth_token();
        assertEquals(401, code(api.updatePassword(FORM, null, id, "reset1", "new1")));
        assertEquals("Old password is incorrect", ok(api.updatePassword(FORM, token, id, "bad", "new1")).getMessage());
        assertTrue(ok(api.updatePassword(FORM, token, id, "reset1", "new1")).getStatus());
        assertTrue(ok(api.logInWithEmail(FORM, user.getEmail(), "token", "new1")).getStatus());

        EditProfileModel edited = ok(api.editProfile(text(id), file("profile_pic", "p.jpg", "image/jpeg", new byte[]{9}),
                text("Cleo B"), text(user.getEmail()), text("+1"), text("5551234"), text("1999-09-09"), text("1")));
        assertEquals("Cleo B", edited.getResult().getName());
        assertTrue(edited.getResult().getProfilePic().startsWith(server().url() + "files/"));
        assertEquals("5551234", ok(api.editProfile(FORM, id, "", "Cleo B", user.getEmail(), "+1", "5551234", "1999-09-09", "1")).getResult().getMobileNumber());

        assertTrue(ok(api.deactivateAccount(FORM, token, id)).getStatus());
        assertEquals(401, code(api.getHomeList(FORM, token, id, 0, TZ)));
        assertFalse(ok(api.logInWithEmail(FORM, user.getEmail(), "token", "new1")).getStatus());
    }
}
