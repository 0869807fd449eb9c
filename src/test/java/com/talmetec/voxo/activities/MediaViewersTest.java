/*
 * Checks that each media viewer shows what it is started with. A stream link and a posted picture
 * go through HomeScreen, which must start the matching viewer. The YouTube activity is launched
 * directly with a long link and a short link.
 */
package com.talmetec.voxo.activities;

import static com.talmetec.voxo.PostFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.R;
import com.talmetec.voxo.model.login_with_email_model.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MediaViewersTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What HomeScreen opens for a link it is started with. */
    private <T extends android.app.Activity> T openLink(String link, Class<T> expected) throws Exception {
        // HomeScreen acts only as a router here: the next activity it starts is checked by class
        // name, then the test launches that same intent, so the returned screen is the viewer
        // HomeScreen chose.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, HomeScreen.class));
        Intent next = nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    @Test
    public void videoImageAndYoutubeViewersShowWhatTheyAreGiven() throws Exception {
        Result me = logIn(newUser("Uma"), app);
        // The picture URL comes from the server's detail of a freshly posted image, so the viewer
        // is given a file the server really serves.
        String photo = detail(me, post(me, "image", "Lantern", "", categoryId("Education"))).getResult().get(0).getContentUrl();

        VideoViewerScreen video = openLink(server.url() + "media/help1.m3u8", VideoViewerScreen.class);
        // A true play-when-ready means the player was told to start on its own, with no tap on
        // play.
        assertTrue(((SimpleExoPlayerView) video.findViewById(R.id.video_view)).getPlayer().getPlayWhenReady());

        FullScreenImageViewer image = openLink(photo, FullScreenImageViewer.class);
        ImageView picture = image.findViewById(R.id.full_screen_image);
        // The image loads asynchronously; the wait only ends once the drawable is a
        // BitmapDrawable, so any earlier drawable of another type does not pass.
        idleUntil("the picture", () -> picture.getDrawable() instanceof BitmapDrawable);

        YoutubeVideoActivity youtube = launch(new Intent(app, YoutubeVideoActivity.class)
                .putExtra("VIDEO_LINK", "https://www.youtube.com/watch?v=abcDEF12345"));
        // Both the watch-URL form and the short form must end up showing the same kind of id text.
        assertTrue(shows(youtube, "YouTube abcDEF12345"));
        assertTrue(shows(launch(new Intent(app, YoutubeVideoActivity.class).putExtra("VIDEO_LINK", "https://youtu.be/Xk9_pQ-21ab")), "YouTube Xk9_pQ-21ab"));
    }
}
