/*
 * Robolectric tests for the detail screen reached from a shared post link. Users, posts, comments
 * and likes are created straight through the API fixtures, then the link is opened through
 * HomeScreen, which starts SinglePostDetailScreen. One test checks the counts, the like toggle,
 * the comment, share and read-more actions, and the watch-later and hide items of the overflow
 * menu. The other checks that a guest is asked to log in and that a deleted post shows a message
 * instead of its layout.
 */
package com.talmetec.voxo.activities;

import static com.talmetec.voxo.PostFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.R;
import com.talmetec.voxo.model.login_with_email_model.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SinglePostDetailScreenTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the current text of the TextView with the given id on the detail screen.
     */
    private static String text(SinglePostDetailScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The detail screen HomeScreen opens for a shared link, once the post is shown (its view counted). */
    private SinglePostDetailScreen openSharedLink(String postId) throws Exception {
        // HomeScreen receives the VIEW intent for the link and starts the detail screen, which
        // nextStarted picks up and launch runs.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.postlinks.example/get/post/shared_id=" + postId))
                .setClass(app, HomeScreen.class));
        SinglePostDetailScreen screen = launch(nextStarted());
        // The post is new, so this open is its only view; total_views reading "1" therefore marks
        // the post data as loaded.
        idleUntil("the post", () -> text(screen, R.id.total_views).equals("1"));
        return screen;
    }

    private View menuItem(SinglePostDetailScreen screen, int id) {
        // Every call opens the popup again and reads the item from the latest popup window. The
        // assertion fails the test if the item is not visible before it is returned.
        screen.findViewById(R.id.moreOptions).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(id).getVisibility());
        return menu.getContentView().findViewById(id);
    }

    @Test
    public void sharedPostShowsCountsAndLikeCommentShareMenuAndReadMoreWork() throws Exception {
        Result owner = newUser("Asha");
        // The description spans four lines, which is what the readMore check further down relies
        // on.
        String postId = post(owner, "video", "Evening raga", "Sung on the terrace.\nWith tanpura.\nAnd tabla.\nUntil late.",
                categoryId("Education"));
        comment(owner, postId, null, "First");
        comment(owner, postId, null, "Second");
        // The owner's like sets the count to 1 before Ravi acts, so Ravi's like should raise it to
        // 2, both on screen and through detail.
        api().likePost(FORM, owner.getAuth_token(), owner.get_id(), postId).execute();
        // logIn makes Ravi the app's user; everything the owner did went through the API only.
        Result me = logIn(newUser("Ravi"), app);

        SinglePostDetailScreen screen = openSharedLink(postId);
        assertEquals("Evening raga", text(screen, R.id.post_heading));
        assertEquals("Asha", text(screen, R.id.artist_name));
        assertEquals("1", text(screen, R.id.total_likes));
        assertEquals("2", text(screen, R.id.total_comments));
        // The like icon's tag holds the state as "liked" or "disliked", which the test reads in
        // place of the drawable.
        assertEquals("disliked", screen.findViewById(R.id.like_icon).getTag());

        screen.findViewById(R.id.like_layout).performClick();
        idleUntil("the like", () -> "liked".equals(screen.findViewById(R.id.like_icon).getTag()));
        assertEquals("2", text(screen, R.id.total_likes));
        assertEquals(2, detail(me, postId).getResult().get(0).getLikeCounts());

        screen.findViewById(R.id.total_comments_layout).performClick();
        Intent comments = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentScreen.class.getName(), comments.getComponent().getClassName());
        assertEquals(postId, comments.getStringExtra("POST_ID"));

        screen.findViewById(R.id.share_layout).performClick();
        // Sharing starts a chooser, so the text to send is read from the intent wrapped in its
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("shared_id=" + postId));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.readMore).getVisibility());
        screen.findViewById(R.id.readMore).performClick();
        FullPostActivity full = launch(shadowOf(screen).getNextStartedActivity());
        assertEquals("Evening raga", ((TextView) full.findViewById(R.id.post_heading)).getText().toString());
        // The count line should end with the two comments added through the API at the start.
        assertTrue(((TextView) full.findViewById(R.id.post_counts)).getText().toString().endsWith("2 comments"));
        screen.findViewById(R.id.post_heading).performClick();
        FullPostActivity fromHeading = launch(shadowOf(screen).getNextStartedActivity());
        assertEquals("Evening raga", ((TextView) fromHeading.findViewById(R.id.post_heading)).getText().toString());

        menuItem(screen, R.id.watchLater).performClick();
        idleUntil("the watch-later alert", () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "You can watch this post later in your library"));
        // The watch-later list is read for Ravi at page 0 with the UTC zone, and its first entry
        // must be this post.
        assertEquals("Evening raga", api().getWatchLaterList(FORM, me.getAuth_token(), me.get_id(), 0, "UTC").execute().body()
                .getResult().get(0).getTitle());

        // Hiding asks for confirmation; after yes, the screen closes and the detail call for Ravi
        // returns a false status.
        menuItem(screen, R.id.hide).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idleUntil("the screen closed", screen::isFinishing);
        assertFalse(detail(me, postId).getStatus());
    }

    @Test
    public void guestIsAskedToLogInAndADeletedPostIsNoLongerAvailable() throws Exception {
        Result owner = newUser("Mira");
        String postId = post(owner, "image", "Old bridge", "Stone arches", categoryId("Education"));
        logInAsGuest(app);

        SinglePostDetailScreen screen = openSharedLink(postId);
        screen.findViewById(R.id.total_comments_layout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Please log in to continue.", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        // A null next activity shows that the comment screen was not opened for the guest.
        assertNull(shadowOf(screen).getNextStartedActivity());

        api().deleteVideo(FORM, owner.getAuth_token(), postId).execute();
        // After the delete, the screen is opened directly with the POST_ID extra instead of
        // through the link, because openSharedLink waits for a view count that a deleted post
        // would not show.
        SinglePostDetailScreen gone = launch(new Intent(app, SinglePostDetailScreen.class).putExtra("POST_ID", postId));
        idleUntil("the message", () -> shows(gone, app.getString(R.string.post_no_longer_available)));
        assertEquals(View.GONE, gone.findViewById(R.id.post_detail_layout).getVisibility());
    }
}
