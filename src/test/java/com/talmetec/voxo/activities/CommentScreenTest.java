/*
 * Runs CommentScreen against posts, comments and replies seeded through PostFixtures. The first
 * test opens it from a Home wall row, pages through 12 comments and refreshes. It also checks that
 * an empty comment is refused and that a new one raises the count both on the server and on the
 * wall row. The second test opens the screen straight for a post, expands a comment's replies,
 * refuses an empty reply and adds one. The helper count() returns -1 when no adapter is set, so
 * the waits tell a list not yet filled apart from an empty one.
 */
package com.talmetec.voxo.activities;

import static com.talmetec.voxo.PostFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.R;
import com.talmetec.voxo.model.login_with_email_model.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class CommentScreenTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the post's comment count from the detail answer as the given viewer sees it.
     */
    private static int comments(Result viewer, String postId) throws Exception {
        return detail(viewer, postId).getResult().get(0).getCommentCounts();
    }

    @Test
    public void commentsPageRefreshAndANewCommentBumpsTheWallCount() throws Exception {
        Result owner = newUser("Dev");
        String postId = post(owner, "image", "Morning sky", "Clouds", categoryId("Education"));
        // Twelve top-level comments by the owner; the screen lists them newest first, so row 0
        // reads "Comment 12".
        for (int i = 1; i <= 12; i++) comment(owner, postId, null, "Comment " + i);
        // Signs in a second user, so the comments are viewed and added by someone other than the
        // post's owner.
        Result me = logIn(newUser("Lena"), app);

        HomeScreen home = launch(new Intent(app, HomeScreen.class));
        RecyclerView wall = home.findViewById(R.id.exoPlayerRecyclerView);
        idleUntil("the wall", () -> count(wall) > 0);
        row(wall, 0).findViewById(R.id.total_comments_layout).performClick();
        CommentScreen screen = launch(nextStarted());
        RecyclerView list = screen.findViewById(R.id.recycler_all_comments);
        // The first page holds 10 of the 12 comments.
        idleUntil("the first page", () -> count(list) == 10);
        assertEquals("Comment 12", text(row(list, 0), R.id.comment));

        // Reaching the tenth row, index 9, loads the second page, which brings the total to 12.
        list.smoothScrollToPosition(9);
        idleUntil("the second page", () -> count(list) == 12);
        list.smoothScrollToPosition(11);
        // Once all 12 are loaded, scrolling to the end shows the no-more-comments message instead
        // of loading again.
        idleUntil("the end of the list", () -> shows(screen, app.getString(R.string.no_more_comments)));

        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(screen.findViewById(R.id.swipeRefreshLayout), "mListener")).onRefresh();
        idleUntil("the refreshed first page", () -> count(list) == 10);

        screen.findViewById(R.id.send_button).performClick();
        idleUntil("the empty comment refused", () -> shows(screen, app.getString(R.string.please_enter_your_comment)));
        // The empty send made no server call, so the count stays at 12.
        assertEquals(12, comments(me, postId));

        ((EditText) screen.findViewById(R.id.send_comment_edit_text)).setText("Lovely colours");
        screen.findViewById(R.id.send_button).performClick();
        // 10 refreshed rows plus the new one make 11, with the new comment at the top.
        idleUntil("the new comment", () -> count(list) == 11);
        assertEquals("Lovely colours", text(row(list, 0), R.id.comment));
        assertEquals(13, comments(me, postId));
        // Home, still alive behind this screen, updates its first row to the new total of "13".
        idleUntil("the wall count", () -> text(row(wall, 0), R.id.total_comments).equals("13"));
    }

    @Test
    public void repliesShowAndAReplyIsAdded() throws Exception {
        Result owner = newUser("Ivo");
        String postId = post(owner, "image", "Old harbour", "Boats", categoryId("Education"));
        // This comment's id is the parent of the two replies below.
        String answered = comment(owner, postId, null, "Where is this?");
        comment(owner, postId, answered, "Genoa");
        comment(owner, postId, answered, "Near the old port");
        String open = comment(owner, postId, null, "Beautiful");
        logIn(newUser("Pia"), app);

        CommentScreen screen = launch(new Intent(app, CommentScreen.class).putExtra("POST_ID", postId)
                .putExtra("from", SinglePostDetailScreen.class.getSimpleName()));
        RecyclerView list = screen.findViewById(R.id.recycler_all_comments);
        // Only top-level comments count here: 2 rows, although 4 comments were made.
        idleUntil("the comments", () -> count(list) == 2);

        // Newest first, so row 1 is "Where is this?" and row 0 is "Beautiful".
        View answeredRow = row(list, 1);
        answeredRow.findViewById(R.id.commentReplyButton).performClick();
        RecyclerView replies = answeredRow.findViewById(R.id.recyclerAllReplies);
        idleUntil("the replies", () -> count(replies) == 2);
        // Replies list in the order they were made, so "Genoa" comes first.
        assertEquals("Genoa", text(row(replies, 0), R.id.comment));

        View openRow = row(list, 0);
        openRow.findViewById(R.id.commentReplyButton).performClick();
        idleUntil("no replies yet", () -> openRow.findViewById(R.id.noReplyYet).getVisibility() == View.VISIBLE);
        openRow.findViewById(R.id.send_reply_button).performClick();
        // Checked at once with no wait, so the refusal shows before any server call.
        assertTrue(shows(screen, app.getString(R.string.please_enter_your_reply)));

        ((EditText) openRow.findViewById(R.id.reply)).setText("Thank you");
        openRow.findViewById(R.id.send_reply_button).performClick();
        RecyclerView openReplies = openRow.findViewById(R.id.recyclerAllReplies);
        idleUntil("the reply", () -> count(openReplies) == 1);
        assertEquals(View.GONE, openRow.findViewById(R.id.noReplyYet).getVisibility());
        // Reads the replies of "Beautiful" through the API with the owner's token, confirming the
        // reply was stored on the server.
        assertEquals("Thank you", api().getAllReply(FORM, owner.getAuth_token(), open, 0, "UTC").execute().body()
                .getResult().get(0).getComment());
    }
}
