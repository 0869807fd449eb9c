/*
 * Exercises the home screen's talent tab, a vertical list of talent videos that play one row at a
 * time. Each test seeds posts as one account and logs another in through HomeFeedTest. It then
 * calls openTalent, which stores home and list; rowAt, titleAt and the assertions all read that
 * list, so openTalent must come first. talents reads the server's page for the viewer and cached
 * asks the application's download tracker, so UI state is checked against both. Waits go through
 * idleUntil because pages, caching and playback finish on later looper turns.
 */
package com.talmetec.voxo.fragments.home_screen_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.CommentScreen;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.MyPostsScreen;
import com.talmetec.voxo.fragments.channel_profile_fragments.ChannelProfileVoxoWallFragment;
import com.talmetec.voxo.language.VoxoApplication;
import com.talmetec.voxo.model.home_list_model.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TalentFragmentTest extends HomeFeedTest {

    private HomeScreen home;
    private RecyclerView list;

    private void openTalent() {
        home = launchHome();
        list = home.findViewById(R.id.exoPlayerTalentRecyclerView);
        tap(home.findViewById(R.id.talent_layout));
        // The tab is opened with HomeFeedTest.tap, which sends down and up touch events and idles
        // past the double-tap wait; the list counts as loaded once it has an adapter and at least
        // one child.
        idleUntil("the talent list", () -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    /**
     * Scrolling first lets the RecyclerView bind the row; the wait returns only once a holder
     * exists for that adapter position.
     */
    private RecyclerView.ViewHolder rowAt(int position) {
        list.scrollToPosition(position);
        idleUntil("talent row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private String titleAt(int position) { return ((TextView) in(rowAt(position), R.id.post_heading)).getText().toString(); }

    private static boolean playing(RecyclerView.ViewHolder row) {
        // A row counts as playing when a player view has been placed as the first child of its
        // media container.
        return ((ViewGroup) in(row, R.id.media_container)).getChildAt(0) instanceof SimpleExoPlayerView;
    }

    private static List<Result> talents(Account viewer, int page) throws Exception {
        List<Result> talents = api().getTalentList(FORM, viewer.token, viewer.id, page, "UTC").execute().body().getResult();
        // A null result becomes an empty list, so callers can stream it without a null check.
        return talents == null ? new ArrayList<>() : talents;
    }

    private static boolean cached(Result talent) {
        // A talent counts as cached when the download tracker reports its content URL as
        // downloaded.
        return ((VoxoApplication) RuntimeEnvironment.getApplication()).getDownloadTracker().isDownloaded(Uri.parse(talent.getContent_url()));
    }

    @Test
    public void talentListCachesAheadSnapsAutoplaysAndPagesOn() throws Exception {
        Account olga = account("Olga");
        Account me = logIn(account("Tom"));
        // Eleven posts fill one page of ten and spill one onto a second page; newest first, Talent
        // 10 sits at row 0 and Talent 0 at row 10.
        for (int i = 0; i < 11; i++) post(olga, "talent", "Talent " + i, categoryId("Dance"));
        openTalent();
        List<Result> page = talents(me, 0);
        // The list may appear before its whole page is cached, but by then at least five of the
        // page's videos must be.
        assertTrue("shown once five videos are cached", page.stream().filter(TalentFragmentTest::cached).count() >= 5);
        idleUntil("the whole page cached", () -> page.stream().allMatch(TalentFragmentTest::cached));
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Talent 10", titleAt(0));
        idleUntil("the first talent to play", () -> playing(rowAt(0)));
        // The play/pause icon stays invisible while the row is playing.
        assertEquals(View.INVISIBLE, in(rowAt(0), R.id.play_pause_icon).getVisibility());

        list.smoothScrollToPosition(1);
        idleUntil("the next talent to play", () -> list.findViewHolderForAdapterPosition(1) != null && playing(list.findViewHolderForAdapterPosition(1)));
        // After the scroll the list snaps, so the newly playing row's top sits at the list's top.
        assertEquals(0, list.findViewHolderForAdapterPosition(1).itemView.getTop());

        list.smoothScrollToPosition(9);
        // Scrolling to the last row of the first page makes the list load the second.
        idleUntil("the second page", () -> list.getAdapter().getItemCount() > 10);
        assertEquals("Talent 0", titleAt(10));
        List<Result> second = talents(me, 1);
        idleUntil("the second page cached", () -> second.stream().allMatch(TalentFragmentTest::cached));
        // Caching the second page must not rebind row 10 to a different post.
        assertEquals("the row stays once its page is cached", "Talent 0", titleAt(10));
    }

    @Test
    public void talentsWhoseVideosCannotBeFetchedStillShow() throws Exception {
        Account olga = account("Olga");
        logIn(account("Uma"));
        List<String> gone = new ArrayList<>();
        // Ten link posts point at files the test server cannot serve, a full page of talents whose
        // videos cannot be downloaded.
        for (int i = 0; i < 10; i++) gone.add(link(olga, "talent", server.url() + "files/gone" + i + ".mp4", "Gone " + i, ""));
        try {
            openTalent();
            // The newest talent still shows, so rows do not depend on a successful download.
            assertEquals("Gone 9", titleAt(0));
        } finally {
            // Other tests wait for whole talent pages to be cached.
            for (String id : gone) api().deleteVideo(FORM, olga.token, id).execute();
        }
    }

    @Test
    public void talentRowLikesCommentsSharesSavesReportsAndHides() throws Exception {
        Account olga = account("Olga");
        Account me = logIn(account("Ada"));
        String hidden = post(olga, "talent", "Juggling", categoryId("Sports"));
        String liked = post(olga, "talent", "Tap dance", categoryId("Dance"));
        // A three-line description is what lets read more appear in the row.
        api().updateVideoOnly(olga.id, categoryId("Dance"), "Tap dance", "Heel\ntoe\nshuffle", "Pune", "", "", olga.channelId, liked).execute();
        openTalent();
        RecyclerView.ViewHolder row = rowAt(0);
        assertEquals("Tap dance", ((TextView) in(row, R.id.post_heading)).getText().toString());
        assertEquals("the video fills the row", row.itemView.getHeight(), in(row, R.id.media_container).getHeight());
        idleUntil("read more", () -> in(row, R.id.read_more).getVisibility() == View.VISIBLE);

        in(row, R.id.like_layout).performClick();
        // The wait is on the like icon's tag becoming liked; after that the count shows 1 and the
        // server reports like_status 1 for this viewer.
        idleUntil("the like", () -> "liked".equals(in(row, R.id.like_icon).getTag()));
        assertEquals("1", ((TextView) in(row, R.id.total_likes)).getText().toString());
        assertEquals(1, talents(me, 0).stream().filter(t -> t.get_id().equals(liked)).findFirst().get().getLike_status());

        in(row, R.id.total_comments_layout).performClick();
        Intent comments = started(home);
        assertEquals(CommentScreen.class.getName(), comments.getComponent().getClassName());
        // CommentScreen is told which list opened it by simple class name; the cross-list test
        // below depends on this extra.
        assertEquals(TalentFragment.class.getSimpleName(), comments.getStringExtra("from"));
        in(row, R.id.share_layout).performClick();
        // Sharing starts a chooser, so the share text sits on the intent wrapped in its
        // EXTRA_INTENT.
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.video-share.example/get/post/shared_id=" + liked, share.getStringExtra(Intent.EXTRA_TEXT));
        in(row, R.id.user_image).performClick();
        assertEquals(olga.channelId, started(home).getStringExtra("CHANNEL_ID"));

        in(row, R.id.moreOptions).performClick();
        // The overflow menu is a PopupWindow, so its options are found through the latest popup
        // the shadow application recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.watchLater).performClick();
        idleUntil("the answer", () -> dialogShows("You can watch this post later in your library"));
        in(row, R.id.moreOptions).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.report).performClick();
        idleUntil("the reasons", () -> dialogShows("Choose Reason"));
        android.widget.ListView reasons = ((android.app.AlertDialog) latestDialog()).getListView();
        // Choosing the first reason sends the report.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        idleUntil("the report's answer", () -> dialogShows("Post reported"));
        // The watch-later choice reached the server: the viewer's watch-later list starts with
        // this post.
        assertEquals("Tap dance", api().getWatchLaterList(FORM, me.token, me.id, 0, "UTC").execute().body().getResult().get(0).getTitle());

        // Row 1 holds Juggling, posted before Tap dance; its menu hides the offline option.
        RecyclerView.ViewHolder second = rowAt(1);
        in(second, R.id.moreOptions).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.offline).getVisibility());
        int before = list.getAdapter().getItemCount();
        menu.getContentView().findViewById(R.id.hide).performClick();
        // Hiding asks for confirmation, and yes removes the row from the adapter.
        latestDialog().findViewById(R.id.yes).performClick();
        idleUntil("the hidden talent to go", () -> list.getAdapter().getItemCount() == before - 1);
        // Afterwards the viewer's server page has neither the hidden post nor the reported one.
        assertFalse("hidden and reported talents are gone for me", talents(me, 0).stream().anyMatch(t -> t.get_id().equals(hidden) || t.get_id().equals(liked)));
    }

    @Test
    public void aCommentMadeFromAnotherListLeavesTheTalentCountsAlone() throws Exception {
        Account olga = account("Olga");
        logIn(account("Ivy"));
        post(olga, "talent", "Hula hoop", categoryId("Dance"));
        String photo = post(olga, "image", "Olga's photo", categoryId("Dance"));
        openTalent();
        // The comment screen is opened for a photo as if from a channel wall list at position 3;
        // the talent list must not treat that position or post as one of its rows.
        CommentScreen comments = launch(new Intent(RuntimeEnvironment.getApplication(), CommentScreen.class).putExtra("POST_ID", photo)
                .putExtra("POST_POSITION", 3).putExtra("from", ChannelProfileVoxoWallFragment.class.getSimpleName()));
        comments.<android.widget.EditText>findViewById(R.id.send_comment_edit_text).setText("Nice light");
        comments.findViewById(R.id.send_button).performClick();
        RecyclerView sent = comments.findViewById(R.id.recycler_all_comments);
        idleUntil("the comment", () -> sent.getAdapter() != null && sent.getAdapter().getItemCount() == 1);
        // Row 0, Hula hoop, still shows zero comments.
        assertEquals("0", ((TextView) in(rowAt(0), R.id.total_comments)).getText().toString());
    }

    @Test
    public void deletingTheLastOwnTalentRefreshesTheTalentTab() throws Exception {
        Account olga = account("Olga");
        Account me = logIn(account("Eli"));
        post(olga, "talent", "Olga's talent", categoryId("Dance"));
        post(me, "talent", "Eli's talent", categoryId("Dance"));
        openTalent();
        assertEquals("Eli's talent", titleAt(0));

        // A second activity, the viewer's own posts, deletes Eli's only talent through its menu
        // and confirmation.
        MyPostsScreen myPosts = Robolectric.buildActivity(MyPostsScreen.class).setup().get();
        RecyclerView mine = myPosts.findViewById(R.id.recycler_my_talent);
        idleUntil("my talents", () -> mine.getAdapter() != null && mine.getChildCount() == 1);
        mine.getChildAt(0).findViewById(R.id.more_options).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.remove_layout).performClick();
        latestDialog().findViewById(R.id.yes).performClick();
        // The talent tab, still open, reloads, and Olga's talent becomes the first row.
        idleUntil("the talent tab to reload", () -> list.getAdapter() != null && list.getChildCount() > 0 && titleAt(0).equals("Olga's talent"));
        // A false status means the server has no talents left for Eli.
        assertFalse(api().getUserTalent(FORM, me.token, me.id, 0, "UTC").execute().body().getStatus());
    }
}
