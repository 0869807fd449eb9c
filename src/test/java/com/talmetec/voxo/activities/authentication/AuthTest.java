package com.talmetec.voxo.activities.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.PostFixtures;
import com.talmetec.voxo.R;
import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.login_with_email_model.LogInWIthEmailModel;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/** What the sign-in tests share: typing, clicking, finding shown text, and asking the stand-in. */
abstract class AuthTest extends AppTest {
    static final String FORM = "application/x-www-form-urlencoded";

    static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /** True when a text view under the view shows the text (top alerts, snack bars, dialogs). */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    static void waitShown(View view, String text) { idleUntil("\"" + text + "\" shown", () -> shows(view, text)); }

    static void waitShown(Activity a, String text) { waitShown(a.getWindow().getDecorView(), text); }

    /** The next screen the app starts, checked by class and launched. */
    static <T extends Activity> T next(Class<T> screen) throws ClassNotFoundException {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** Opens the date of birth's DatePickerPopWin, moves its year wheel on by some years and confirms. */
    static void pickDob(Activity a, int yearsOn) {
        click(a, R.id.user_dob);
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        NumberPicker year = (NumberPicker) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        year.setValue(year.getValue() + yearsOn);
        ((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick();
    }

    static ApiInterface api() { return ApiServices.apiService().create(ApiInterface.class); }

    /** Server state: the stand-in's answer to an e-mail log-in. */
    static LogInWIthEmailModel serverLogIn(String email, String password) throws IOException {
        return api().logInWithEmail(FORM, email, "", password).execute().body();
    }

    /** Server state: the stored session's token is accepted by an authorised call. */
    static void assertAuthorised(Activity a) throws IOException {
        assertEquals(200, api().getNotificationCount(FORM, HelperClass.getAuthToken(a), HelperClass.getUserID(a)).execute().code());
    }

    /** A user registered on the stand-in with a verified e-mail; returns the user id. */
    static String registeredUser(String name, String email, String password) throws IOException {
        return PostFixtures.registered(name, email, "", password);
    }
}
