/*
 * Drives the help and support screen as a signed-in member. The first test loads the help video
 * list, checks one row, pages past the end, then opens a row in the video viewer. The second test
 * moves to the contact form and checks that it is prefilled from the member. It blanks each
 * required field in turn to see that field's own message, then sends a message. It compares what
 * the test server recorded with the fields typed, then confirms the reply so the screen closes.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInAppTest;
import com.talmetec.voxo.model.login_with_email_model.Result;

import java.util.Map;

import org.junit.Test;

public class HelpandSupportScreenTest extends SignedInAppTest {

    @Test
    public void helpVideosPageToTheirEndAndOpenInVideoViewer() throws Exception {
        signIn(member("Uma", "9876500060"));
        HelpandSupportScreen screen = open(HelpandSupportScreen.class);
        RecyclerView videos = screen.findViewById(R.id.recycler_all_videos);
        // The list must settle at exactly three videos, so row index 1 below is the second help
        // video.
        idleUntil("the help videos", () -> count(videos) == 3);
        assertEquals("Help video 2", text(row(videos, 1), R.id.title));
        assertEquals("Recording a talent", text(row(videos, 1), R.id.description));
        // Scrolling past the last row must show the no-more-videos snackbar instead of loading
        // another page.
        scrollToEnd(videos);
        snackbar(screen, screen.getString(R.string.no_more_video));

        // Tapping row 1 must hand the viewer that row's stream, which is built from the server
        // base URL plus its media path.
        row(videos, 1).findViewById(R.id.item_layout).performClick();
        VideoViewerScreen viewer = launch(nextStarted());
        assertEquals(server.url() + "media/help2.m3u8", viewer.getIntent().getStringExtra("VIDEO_LINK"));
        // A non-null player shows the viewer set up playback on creation, not only stored the
        // link.
        assertNotNull(((SimpleExoPlayerView) viewer.findViewById(R.id.video_view)).getPlayer());
    }

    @Test
    public void contactFormChecksEachFieldThenSendsAndShowsTheServersMessage() throws Exception {
        Result me = signIn(member("Sam", "9876500061"));
        HelpandSupportScreen screen = open(HelpandSupportScreen.class);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The contact form is page 1 of the pager; its fields are read through the decor view, and
        // the wait ends once the name is prefilled.
        idleUntil("the form", () -> "Sam".equals(text(screen.getWindow().getDecorView(), R.id.user_name)));
        // The country code and mobile number are held apart on screen but are sent joined, as the
        // expected map below shows.
        assertEquals("+91", text(screen.getWindow().getDecorView(), R.id.country_code));
        assertEquals("9876500061", text(screen.getWindow().getDecorView(), R.id.user_mobile_number));

        // fields and checks are parallel arrays: blanking fields[i] must produce exactly
        // checks[i], so their order must match.
        int[] fields = {R.id.user_name, R.id.user_email, R.id.user_mobile_number};
        int[] checks = {R.string.please_enter_your_name, R.string.enter_email, R.string.enter_mobile_number};
        for (int i = 0; i < fields.length; i++) {
            TextView field = screen.findViewById(fields[i]);
            // The current text is copied to a String before clearing, so it can be put back after
            // the check.
            CharSequence kept = field.getText().toString();
            field.setText("");
            screen.findViewById(R.id.send).performClick();
            snackbar(screen, screen.getString(checks[i]));
            // Restoring the field keeps only one field empty per send, so each snackbar can only
            // come from that field's own check.
            field.setText(kept);
        }
        // With name, email and mobile back in place, the empty message is the only missing value
        // left to report.
        screen.findViewById(R.id.send).performClick();
        snackbar(screen, screen.getString(R.string.enter_message));

        ((TextView) screen.findViewById(R.id.message)).setText("The app stops on upload");
        screen.findViewById(R.id.send).performClick();
        // The send is complete once a dialog holding the server's message is showing.
        idleUntil("the server's answer", () -> alert() != null && alert().isShowing());
        assertEquals("Your message has been sent to support", alertMessage());
        // The last recorded support message is the one just sent.
        Map<String, String> sent = server.supportMessages().get(server.supportMessages().size() - 1);
        // mobile_number joins the code and the digits, for example "+91" followed by "9876500061"
        // gives "+919876500061".
        assertEquals(Map.of("user_id", me.get_id(), "name", "Sam", "email", me.getEmail(), "mobile_number", "+919876500061",
                "message", "The app stops on upload"), sent);
        // The positive button of the result dialog is expected to finish the screen.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the screen to close", screen::isFinishing);
    }
}
