/*
 * Drives NotificationScreen against the test server with eleven like notifications for one member,
 * then checks paging, the unseen styling, opening a post, marking a row seen and hiding a row.
 * After each step the server's unseen count is read back, so the UI and the stored state are
 * checked together. The steps share one list and build on each other's counts, so their order
 * matters.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInAppTest;
import com.talmetec.voxo.model.home_list_model.Result;

import java.util.List;

import org.junit.Test;

public class NotificationScreenTest extends SignedInAppTest {

    @Test
    public void pagesMarksUnseenOpensMarksSeenAndHides() throws Exception {
        com.talmetec.voxo.model.login_with_email_model.Result me = signIn(member("Nora", "9876500030"));
        for (int i = 1; i <= 11; i++) post(me, "video", "Post " + i);
        com.talmetec.voxo.model.login_with_email_model.Result fan = member("Liker", "9876500031");
        List<Result> mine = body(api().getUserPosts(FORM, me.getAuth_token(), me.get_id(), 0, "UTC")).getResult();
        // Only the first page of the member's posts is liked here; page 0 does not reach the
        // oldest post.
        for (Result p : mine) body(api().likePost(FORM, fan.getAuth_token(), fan.get_id(), p.get_id()));
        // The oldest post is taken from page 1 and liked last, making eleven likes in all, so its
        // notification is the newest, row 0.
        String oldest = body(api().getUserPosts(FORM, me.getAuth_token(), me.get_id(), 1, "UTC")).getResult().get(0).get_id();
        body(api().likePost(FORM, fan.getAuth_token(), fan.get_id(), oldest));

        NotificationScreen screen = open(NotificationScreen.class);
        RecyclerView list = screen.findViewById(R.id.recycler_notifications);
        idleUntil("the first page", () -> count(list) == 10);
        assertEquals("Liker liked your post", text(row(list, 0), R.id.notification_text));
        // Unseen rows are drawn on the grey background.
        assertEquals(screen.getColor(R.color.grey), background(row(list, 0)));
        // 4.5 is the WCAG contrast minimum for normal text, checked against the grey unseen
        // background.
        assertTrue("time readable on the unseen row", ColorUtils.calculateContrast(
                ((TextView) row(list, 0).findViewById(R.id.notification_time)).getCurrentTextColor(), background(row(list, 0))) >= 4.5);
        // The first scroll loads page 2 with the one remaining row (10 → 11); the second finds
        // nothing more and shows the snackbar.
        scrollToEnd(list);
        idleUntil("the second page", () -> count(list) == 11);
        scrollToEnd(list);
        snackbar(screen, screen.getString(R.string.no_more_notifications));

        // Opening row 0 starts the detail screen for the oldest post and marks the row seen, so
        // the unseen count goes 11 → 10.
        row(list, 0).findViewById(R.id.item_layout).performClick();
        Intent open = started();
        assertEquals(SinglePostDetailScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(oldest, open.getStringExtra("POST_ID"));
        idleUntil("seen", () -> screen.getColor(R.color.white) == background(row(list, 0)));
        assertEquals(10, unseen(me));

        // Marking row 1 seen through its popup drops the count 10 → 9.
        row(list, 1).findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.mark_as_seen_layout);
        idleUntil("marked as seen", () -> screen.getColor(R.color.white) == background(row(list, 1)));
        assertEquals(9, unseen(me));

        // Hiding row 2 removes it from the list (11 → 10), leaves exactly ten on the server's page
        // 0 and makes page 1 answer a false status. Row 2 was still unseen, so the count goes 9 →
        // 8.
        row(list, 2).findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.hide_this_notification_layout);
        idleUntil("hidden", () -> count(list) == 10);
        assertEquals(10, body(api().getNotificationsList(FORM, me.getAuth_token(), me.get_id(), 0, "UTC")).getResult().size());
        assertEquals(false, body(api().getNotificationsList(FORM, me.getAuth_token(), me.get_id(), 1, "UTC")).getStatus());
        assertEquals(8, unseen(me));
    }

    /**
     * Reads the row's background colour; the cast needs item_layout's background to be a
     * ColorDrawable.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.item_layout).getBackground()).getColor();
    }

    /**
     * Unseen count as the server reports it, not as the screen shows it.
     */
    private static int unseen(com.talmetec.voxo.model.login_with_email_model.Result me) {
        return body(api().getNotificationCount(FORM, me.getAuth_token(), me.get_id())).getResult().getCount();
    }
}
