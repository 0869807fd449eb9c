/*
 * Changes switches, seek time and location on SettingsScreen, checks what HelperClass stores, then
 * opens a fresh SettingsScreen to see the stored values loaded again. The two legal links are
 * checked as VIEW intents.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ToggleButton;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInAppTest;
import com.talmetec.voxo.classes.HelperClass;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsScreenTest extends SignedInAppTest {

    @Test
    public void switchesSeekTimeAndLocationAreStoredAndLinksOpen() throws Exception {
        signIn(member("Tara", "9876500050"));
        SettingsScreen screen = open(SettingsScreen.class);
        ToggleButton push = screen.findViewById(R.id.push_notification_toggle);
        ToggleButton autoplay = screen.findViewById(R.id.autoplay_toggle);
        // A new member starts with both switches on.
        assertTrue(push.isChecked() && autoplay.isChecked());

        // Tapping the row, not the toggle itself, turns push off and stores 0.
        screen.findViewById(R.id.push_notification_layout).performClick();
        assertEquals(0, HelperClass.getPushNotificationStatus(screen));
        assertFalse(push.isChecked());
        // Three taps go on → off → on → off, so autoplay ends stored as 0.
        screen.findViewById(R.id.autoplay_layout).performClick();
        screen.findViewById(R.id.autoplay_layout).performClick();
        screen.findViewById(R.id.autoplay_layout).performClick();
        assertEquals(0, HelperClass.getAutoplayStatus(screen));

        screen.findViewById(R.id.double_tap_to_seek_layout).performClick();
        // Choice index 2 is shown as "30 seconds", stored as "30", and a toast shows "30".
        chooseInAlert(2);
        assertEquals("30 seconds", text(screen.findViewById(R.id.main_layout), R.id.double_tap_to_seek_time));
        assertEquals("30", HelperClass.getDoubleTapSeekTime(screen));
        assertEquals("30", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.location_layout).performClick();
        pickCountry(screen, "Canada");
        assertEquals("Canada", HelperClass.getUserAddress(screen));

        screen.findViewById(R.id.terms_and_conditions).performClick();
        assertEquals("https://www.app-site.example/terms-conditions", view(started()));
        screen.findViewById(R.id.privacy_policy).performClick();
        assertEquals("https://www.app-site.example/privacy-policy", view(started()));

        // A second screen must load every stored value and not the defaults.
        SettingsScreen again = open(SettingsScreen.class);
        assertFalse(((ToggleButton) again.findViewById(R.id.push_notification_toggle)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.autoplay_toggle)).isChecked());
        assertEquals("Canada", text(again.findViewById(R.id.main_layout), R.id.location));
        assertEquals("30 seconds", text(again.findViewById(R.id.main_layout), R.id.double_tap_to_seek_time));
    }

    /**
     * Fails unless the intent is a VIEW intent, then returns its data string.
     */
    private static String view(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
