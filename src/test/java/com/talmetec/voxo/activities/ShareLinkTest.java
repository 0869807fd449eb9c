/*
 * Robolectric tests that send text links to the share screen and check which dialog it shows and
 * what reaches the wall feed. Before each test, HTTP and HTTPS traffic is pointed at a loopback
 * port with nothing listening on it, and after each test the proxy properties are cleared. share
 * starts the screen with an ACTION_SEND intent, awaitDialog idles until the latest dialog carries
 * a given title, and the tests click through those dialogs. Results are then read back with feed.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.model.home_list_model.Result;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Links shared into the app. The YouTube Data API and the linked pages are outside services: they are asked through a proxy
 *  on this machine that takes no connection, so no answer comes and the code's own fallback runs. */
public class ShareLinkTest extends CameraJobTest {
    /**
     * The four keys are stored as host, port, host, port, and noAnswerFromOutside steps through
     * them in pairs, so this order must be kept.
     */
    static final String[] PROXIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    @Before
    public void noAnswerFromOutside() throws Exception {
        int closed;
        // Binding port 0 lets the system pick a free port. The try-with-resources closes the
        // socket at once, so the number is known but nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
        // i takes the values 0 and 2, so the HTTP host and port are set first, then the HTTPS
        // pair.
        for (int i = 0; i < 4; i += 2) {
            System.setProperty(PROXIES[i], "127.0.0.1");
            System.setProperty(PROXIES[i + 1], String.valueOf(closed));
        }
    }

    @After
    public void proxiesOff() {
        // Clearing all four keys keeps the dead proxy from carrying over into later tests.
        for (String key : PROXIES) System.clearProperty(key);
    }

    /**
     * Builds the plain-text ACTION_SEND intent that another app's share sheet would send. It then
     * runs the screen through setup and returns it, so a test can check whether the screen
     * finishes.
     */
    static ShareYoutubeVideoScreen share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClassName("com.talmetec.voxo", ShareYoutubeVideoScreen.class.getName());
        return Robolectric.buildActivity(ShareYoutubeVideoScreen.class, send).setup().get();
    }

    /**
     * Assumes that a latest dialog exists and that it holds a dialog_title TextView.
     */
    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    static void awaitDialog(String title) {
        // The null, showing and view checks come first and short-circuit, because dialogTitle
        // throws when there is no dialog or no title view.
        idleUntil(title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null && dialogTitle().equals(title));
    }

    @Test
    public void facebookAndYoutubeLinksArePosted() throws Exception {
        // The returned channel id is expected on the YouTube post, while the Facebook post should
        // land on the user's default channel.
        String channel = secondChannel();
        ShareYoutubeVideoScreen facebook = share("https://www.facebook.com/voxo/videos/42");
        awaitDialog(app.getString(R.string.do_you_want_to_upload));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        awaitDialog("Post Uploaded Successfully. It may take some time for approval.");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(facebook.isFinishing());

        ShareYoutubeVideoScreen youtube = share("https://youtu.be/dQw4w9WgXcQ");
        // The loader is captured right after launch, and the wait ends when it closes after the
        // Data API call gets no answer.
        Dialog loader = ShadowDialog.getLatestDialog();
        idleUntil("the Data API to give no answer", () -> !loader.isShowing());
        fillFormAndPickChannel(youtube, "Never gonna");
        awaitDialog("Post Uploaded Successfully. It may take some time for approval.");

        // The wall lists newest first: index 0 is the YouTube post made last, and index 1 is the
        // Facebook post.
        List<Result> wall = feed(false);
        assertEquals("https://youtu.be/dQw4w9WgXcQ", wall.get(0).getContent_url());
        assertEquals("Never gonna", wall.get(0).getTitle());
        assertEquals("youtube_link", wall.get(0).getContent_type());
        assertEquals(channel, wall.get(0).getChannel_id());
        assertEquals("https://www.facebook.com/voxo/videos/42", wall.get(1).getContent_url());
        assertEquals(HelperClass.getUserDefaultChannelId(app), wall.get(1).getChannel_id());
        assertEquals("Entertainment", wall.get(1).getCategory());
    }

    @Test
    public void linksThatCannotBePosted() throws Exception {
        // Three refusals in a row: a page from an unsupported host, a link to a shared post, and
        // any link once setRegistered(0) marks the user as not registered.
        share("https://news.example.org/story");
        awaitDialog("Unable to share this link in VOXO!");
        share("https://www.share-host.example/get/post/shared_id=77");
        awaitDialog(app.getString(R.string.cant_share_private_post));
        HelperClass.setRegistered(0, app);
        share("https://youtu.be/dQw4w9WgXcQ");
        awaitDialog("Please log in to continue.");
        // Passes whether feed returns null or a list in which no post carries an example link.
        assertTrue(feed(false) == null || feed(false).stream().noneMatch(p -> p.getContent_url().contains("example")));
    }

    @Test
    public void leavingBeforeTheLinkIsReadShowsNoDialogLater() throws Exception {
        Dialog loader;
        // This socket stays open but never accepts, so a connection to it is queued without an
        // answer, and the page read is still pending when the screen pauses.
        try (ServerSocket unanswered = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(unanswered.getLocalPort()));
            ShareYoutubeVideoScreen screen = share("https://news.example.org/story");
            loader = ShadowDialog.getLatestDialog();
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
            assertTrue(screen.isFinishing());
        }
        // Once the try block closes the socket, the pending read fails and the loader closes. The
        // same loader must still be the latest dialog, so no dialog opened for the finished
        // screen.
        idleUntil("the page to fail", () -> !loader.isShowing());
        assertSame(loader, ShadowDialog.getLatestDialog());
    }
}
