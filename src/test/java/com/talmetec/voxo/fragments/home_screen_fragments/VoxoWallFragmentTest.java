/*
 * Drives the home screen's wall fragment end to end under Robolectric, talking to the server
 * through api(). Each test seeds accounts and posts with the helpers inherited from HomeFeedTest,
 * calls openWall, clicks views inside recycler rows, then checks both the screen and the server's
 * own answers. The helpers share the fields home, wall and list, so openWall must run before row,
 * ids or menu. Asynchronous results are awaited with idleUntil rather than fixed waits, and
 * started(home) gives the intent a click launched, or null when none was.
 */
package com.talmetec.voxo.fragments.home_screen_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.AllVideosScreen;
import com.talmetec.voxo.activities.ChannelProfileScreen;
import com.talmetec.voxo.activities.CommentScreen;
import com.talmetec.voxo.activities.FullScreenImageViewer;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.MyProfileScreen;
import com.talmetec.voxo.activities.VideoViewerScreen;
import com.talmetec.voxo.activities.YoutubeVideoActivity;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.classes.MyPlayer;
import com.talmetec.voxo.model.home_list_model.Result;
import com.talmetec.voxo.model.single_post_detail.SinglePostDetailModel;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VoxoWallFragmentTest extends HomeFeedTest {

    /**
     * Set by openWall and read by the helpers below; the guest test reassigns home when it
     * relaunches the screen.
     */
    private HomeScreen home;
    private VoxoWallFragment wall;
    private RecyclerView list;

    /**
     * The wait for an adapter marks the first page as loaded; without it ids() and row() would
     * read the posts before they arrive.
     */
    private void openWall() {
        home = launchHome();
        wall = (VoxoWallFragment) home.getVoxoWallFragment();
        list = home.findViewById(R.id.exoPlayerRecyclerView);
        idleUntil("the wall's first page", () -> wall.getMAdapter() != null);
    }

    /**
     * Post ids in the wall's own order, so index 0 is the top row; tests compare them with the ids
     * post() returned.
     */
    private List<String> ids() { return wall.getHomeAllPosts().stream().map(Result::get_id).collect(Collectors.toList()); }

    /**
     * Delegates to the three-argument row with this wall's recycler and current post list, so the
     * position follows any later change to that list.
     */
    private RecyclerView.ViewHolder row(String id) { return row(list, wall.getHomeAllPosts(), id); }

    private static String text(RecyclerView.ViewHolder row, int id) { return ((TextView) in(row, id)).getText().toString(); }

    /**
     * Reads a post as the given viewer; a false status gives null, which the report and hide
     * checks use to show the post no longer reaches that viewer.
     */
    private static com.talmetec.voxo.model.single_post_detail.Result detail(Account viewer, String id) throws Exception {
        SinglePostDetailModel body = api().getPostDetial(FORM, viewer.token, viewer.id, "UTC", id).execute().body();
        return body.getStatus() ? body.getResult().get(0) : null;
    }

    /**
     * Reads the latest popup Robolectric recorded, so it must come right after the click that
     * opens it.
     */
    private static PopupWindow menu(RecyclerView.ViewHolder row) {
        in(row, R.id.moreOptions).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pick(PopupWindow menu, int option) { menu.getContentView().findViewById(option).performClick(); }

    @Test
    public void feedAutoplaysPagesOnAtTheEndAndRefreshesOnPull() throws Exception {
        // Eleven clips, one more than the ten the first page holds, so the oldest one can only
        // appear after paging.
        Account olga = account("Olga");
        logIn(account("Mia"));
        String music = categoryId("Music");
        String[] clips = new String[11];
        for (int i = 0; i < clips.length; i++) clips[i] = post(olga, "video", "Clip " + i, music);
        openWall();
        assertEquals(10, ids().size());
        // Newest first: clips[10], posted last, heads the feed.
        assertEquals(clips[10], ids().get(0));
        // Autoplay shows as a player view placed as the first child of the top row's media
        // container.
        idleUntil("the top video to play", () -> ((ViewGroup) in(row(clips[10]), R.id.media_container)).getChildAt(0) instanceof SimpleExoPlayerView);

        String fresh = post(olga, "video", "Fresh clip", music);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        // The pull's end as the layout reports it (its spinner animation does not run without drawing).
        java.lang.reflect.Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener field is private to SwipeRefreshLayout, so reflection is the way to reach
        // the wall's onRefresh.
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(swipe)).onRefresh();
        idleUntil("the refreshed feed", () -> !ids().isEmpty() && ids().get(0).equals(fresh) && !swipe.isRefreshing());
        // Still ten after the refresh, so the pull replaced the first page rather than appending
        // to it.
        assertEquals(10, ids().size());

        // Scrolling to position 9, the last row of the first page, is what loads the next page.
        list.smoothScrollToPosition(9);
        idleUntil("the second page", () -> ids().size() > 10);
        // clips[0], the oldest of eleven, can only have come from the second page.
        assertTrue(ids().contains(clips[0]));
        // The adapter must count the appended posts as well as the fragment's list.
        assertEquals(ids().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void everyKindOfPostIsDrawnAndOpensItsViewer() throws Exception {
        Account olga = account("Olga");
        logIn(account("Max"));
        String pic = server.url() + "files/placeholder.png";
        String radioUrl = server.url() + "files/silence.wav";
        String radio = link(olga, "radio_link", radioUrl, "Voxo Radio", "Hits all day");
        String tv = link(olga, "channel_stream", server.url() + "media/tv1.m3u8", "Voxo TV", "News live");
        String ad = link(olga, "advertisement", pic, "Big sale", "https://shop.example/sale");
        // The link text joins the page URL and a thumbnail URL with a marker; the click below must
        // open only the part before the marker.
        String web = link(olga, "youtube_link", "https://news.example/story" + "voxo%#%thumb" + pic, "A story", "Read it");
        String facebook = link(olga, "youtube_link", "https://www.facebook.com/voxo/videos/1", "On Facebook", "Watch");
        String youtube = link(olga, "youtube_link", "https://youtu.be/abc123", "On YouTube", "Watch it");
        String image = post(olga, "image", "Sunset", categoryId("Music"));
        String video = post(olga, "video", "Dance", categoryId("Dance"));
        openWall();

        RecyclerView.ViewHolder row = row(video);
        assertEquals("Dance", text(row, R.id.post_heading));
        // A video click opens the all-videos screen keyed by the post id instead of playing in the
        // row.
        in(row, R.id.media_container).performClick();
        Intent opened = started(home);
        assertEquals(AllVideosScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals(video, opened.getStringExtra("POST_ID"));

        RecyclerView.ViewHolder imageRow = row(image);
        in(imageRow, R.id.media_container).performClick();
        opened = started(home);
        assertEquals(FullScreenImageViewer.class.getName(), opened.getComponent().getClassName());
        // The image viewer gets the content URL the wall holds for that post.
        assertEquals(wall.getHomeAllPosts().get(ids().indexOf(image)).getContent_url(), opened.getStringExtra("image"));
        // Opening the image raises the row's view counter to 1; that change comes later, hence the
        // wait.
        idleUntil("the counted view", () -> text(imageRow, R.id.total_views).equals("1"));

        // Each entry holds the post id, its expected type label, the activity class it must open
        // and the URI it must open; a null skips that check. The advertisement shows an empty
        // label, and the radio row checks neither.
        Object[][] links = {{youtube, "YouTube", YoutubeVideoActivity.class, null}, {facebook, "facebook", null, "https://www.facebook.com/voxo/videos/1"},
                {web, "news.example", null, "https://news.example/story"}, {ad, "", null, "https://shop.example/sale"},
                {tv, "Live Streaming", VideoViewerScreen.class, null}, {radio, "Radio Streaming", null, null}};
        for (Object[] l : links) {
            row = row((String) l[0]);
            assertEquals(View.VISIBLE, in(row, R.id.advertisement_detail_layout).getVisibility());
            assertEquals(View.GONE, in(row, R.id.post_detail_layout).getVisibility());
            // isShown is false when the view or any ancestor is hidden, so this passes while the
            // whole detail layout is gone.
            assertFalse("no description or like bar of another post", in(row, R.id.description).isShown() || in(row, R.id.like_layout).isShown());
            assertEquals(l[1], text(row, R.id.advertisement_type));
            in(row, R.id.media_container).performClick();
            opened = started(home);
            if (l[2] != null) assertEquals(((Class<?>) l[2]).getName(), opened.getComponent().getClassName());
            if (l[3] != null) assertEquals(Uri.parse((String) l[3]), opened.getData());
        }
        // The radio row, last in the table, pointed the shared player at its URL and toasted;
        // clicking it again on the same URL gives the refusal toast.
        assertEquals(radioUrl, MyPlayer.streaming_url);
        assertEquals("Radio streaming started.", ShadowToast.getTextOfLatestToast());
        in(row(radio), R.id.media_container).performClick();
        assertEquals("Already Playing the same.", ShadowToast.getTextOfLatestToast());
        // Advertisements hide the options button but keep its space, while other link posts show
        // it.
        assertEquals(View.INVISIBLE, in(row(ad), R.id.moreOptions).getVisibility());
        assertTrue(in(row(youtube), R.id.moreOptions).isShown());
        // The player and its streaming_url are static, so the stream is released before other
        // tests run.
        MyPlayer.releaseMyPlayer(true);
    }

    @Test
    public void likeCommentShareDescriptionAndChannel() throws Exception {
        Account olga = account("Olga");
        Account me = logIn(account("Ivo"));
        String video = post(olga, "video", "Drums", categoryId("Music"));
        String mine = post(me, "video", "My drums", categoryId("Music"));
        openWall();
        RecyclerView.ViewHolder row = row(video);
        // Index into the wall's list, used to read the fragment's own copy of the counts.
        int at = ids().indexOf(video);

        in(row, R.id.like_layout).performClick();
        // The icon's tag flips between "liked" and "disliked" only after the like call returns, so
        // the wait keys on the tag.
        idleUntil("the like", () -> "liked".equals(in(row, R.id.like_icon).getTag()));
        assertEquals("1", text(row, R.id.total_likes));
        assertEquals(1, wall.getHomeAllPosts().get(at).getLike_counts());
        // detail checks the server side as well as the row.
        assertEquals(1, (int) detail(me, video).getLikeStatus());
        in(row, R.id.like_layout).performClick();
        idleUntil("the unlike", () -> "disliked".equals(in(row, R.id.like_icon).getTag()));
        assertEquals("0", text(row, R.id.total_likes));
        assertEquals(0, detail(me, video).getLikeCounts());

        in(row, R.id.total_comments_layout).performClick();
        Intent comments = started(home);
        assertEquals(CommentScreen.class.getName(), comments.getComponent().getClassName());
        assertEquals(VoxoWallFragment.class.getSimpleName(), comments.getStringExtra("from"));
        // The comment screen is built from the very intent the wall sent, which tells it the wall
        // opened it, so the new count can be seen reaching the wall's list and then the row.
        CommentScreen screen = Robolectric.buildActivity(CommentScreen.class, comments).setup().get();
        ((EditText) screen.findViewById(R.id.send_comment_edit_text)).setText("Great beat");
        screen.findViewById(R.id.send_button).performClick();
        idleUntil("the comment count", () -> wall.getHomeAllPosts().get(at).getComment_counts() == 1);
        // The row is looked up again, as its holder may be rebound after the count changes.
        idleUntil("the row's count", () -> text(row(video), R.id.total_comments).equals("1"));

        RecyclerView.ViewHolder again = row(video);
        in(again, R.id.share_layout).performClick();
        // The share click starts a chooser; the wrapped intent under EXTRA_INTENT carries the
        // text, a link ending in the post id.
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.share-host.example/get/post/shared_id=" + video, share.getStringExtra(Intent.EXTRA_TEXT));
        in(again, R.id.description).performClick();
        assertTrue(dialogShows("About Drums"));
        // Another user's picture opens their channel by its id, while the heading of one's own
        // post opens the own profile screen.
        in(again, R.id.user_image).performClick();
        Intent channel = started(home);
        assertEquals(ChannelProfileScreen.class.getName(), channel.getComponent().getClassName());
        assertEquals(olga.channelId, channel.getStringExtra("CHANNEL_ID"));
        in(row(mine), R.id.post_heading).performClick();
        assertEquals(MyProfileScreen.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void postMenuSavesReportsHidesAndDownloads() throws Exception {
        Account olga = account("Olga");
        Account me = logIn(account("Pia"));
        String music = categoryId("Music");
        String mine = post(me, "video", "Pia plays", music);
        String reported = post(olga, "video", "Loud", music);
        String hidden = post(olga, "video", "Boring", music);
        String video = post(olga, "video", "Guitar", music);
        openWall();

        // On the viewer's own post the report, hide, offline, delete and edit options are all
        // gone.
        PopupWindow own = menu(row(mine));
        for (int option : new int[]{R.id.report, R.id.hide, R.id.offline, R.id.delete, R.id.edit})
            assertEquals(View.GONE, own.getContentView().findViewById(option).getVisibility());
        own.dismiss();

        pick(menu(row(video)), R.id.watchLater);
        idleUntil("the answer", () -> dialogShows("You can watch this post later in your library"));
        // A second save of the same post is refused, and the server's list then begins with it.
        pick(menu(row(video)), R.id.watchLater);
        idleUntil("the refusal", () -> dialogShows("Already added to watch later"));
        assertEquals("Guitar", api().getWatchLaterList(FORM, me.token, me.id, 0, "UTC").execute().body().getResult().get(0).getTitle());

        pick(menu(row(video)), R.id.addToPlaylist);
        com.talmetec.voxo.dialog.AddToPlaylistDialog playlists = (com.talmetec.voxo.dialog.AddToPlaylistDialog) latestDialog();
        playlists.findViewById(R.id.save_to_playlist).performClick();
        // Saving with no playlist picked only toasts and leaves the dialog open.
        assertEquals(home.getString(R.string.please_selcted_channel), ShadowToast.getTextOfLatestToast());
        playlists.findViewById(R.id.create_playlist_button).performClick();
        ((EditText) playlists.findViewById(R.id.playlist_name)).setText("Road trip");
        playlists.findViewById(R.id.create_playlist).performClick();
        RecyclerView choices = playlists.findViewById(R.id.recycler_my_playlist);
        idleUntil("the new playlist", () -> choices.getAdapter() != null && choices.getChildCount() == 1);
        playlists.findViewById(R.id.create_playlist_button).performClick();
        ((EditText) playlists.findViewById(R.id.playlist_name)).setText("Night drive");
        playlists.findViewById(R.id.create_playlist).performClick();
        // A playlist created while the list is already showing must be added to it, giving two
        // rows.
        idleUntil("a second playlist made while one is listed", () -> choices.getChildCount() == 2);
        // Picks the first row, which the check below shows to be Road trip, before saving.
        choices.getChildAt(0).findViewById(R.id.item_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playlists.findViewById(R.id.save_to_playlist).performClick();
        // The dialog closes only once the save has gone through.
        idleUntil("the saved video", () -> !playlists.isShowing());
        com.talmetec.voxo.model.getplaylist_model.Result saved = api().getPlaylist(FORM, me.token, me.id, 0).execute().body().getResult().get(0);
        assertEquals("Road trip", saved.getName());
        assertEquals(1, saved.getVideoCount());

        pick(menu(row(reported)), R.id.report);
        idleUntil("the reasons", () -> dialogShows("Choose Reason"));
        android.widget.ListView reasons = ((android.app.AlertDialog) latestDialog()).getListView();
        // Picks the reason at position 1; after the report the post no longer reaches this viewer,
        // so detail answers null.
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        idleUntil("the report's answer", () -> dialogShows("Post reported"));
        assertEquals(null, detail(me, reported));

        int before = ids().size();
        pick(menu(row(hidden)), R.id.hide);
        latestDialog().findViewById(R.id.yes).performClick();
        idleUntil("the hidden post to go", () -> !ids().contains(hidden));
        // Hiding drops the post from the fragment's list and the adapter alike, one row fewer than
        // before.
        assertEquals(before - 1, list.getAdapter().getItemCount());
        assertEquals(null, detail(me, hidden));

        // Both storage permissions are granted first, so the download does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(menu(row(video)), R.id.offline);
        latestDialog().findViewById(R.id.yes).performClick();
        // The notification under id 27 is the one the download posts when it ends.
        idleUntil("the downloaded video", () -> shadowOf((android.app.NotificationManager) home.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getNotification(27) != null);
        List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).collect(Collectors.toList());
        // The last media-scan broadcast names the saved file, which must be 2048 bytes long.
        assertEquals(2048, new File(scans.get(scans.size() - 1).getData().getPath()).length());
        // The downloading flag is cleared once the file is saved.
        assertFalse(HelperClass.getIsDownloadingVideo(home));
    }

    @Test
    public void aNewerStoredVersionAsksToUpdate() throws Exception {
        logIn(account("Vera"));
        // A stored latest version of 9.9 counts as newer than the installed app, so opening the
        // wall asks for an update.
        HelperClass.setLatestVersionName("9.9", app());
        openWall();
        assertTrue(dialogShows("Your application version is getting old, where as we have a newer version on PlayStore"));
        ((android.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = started(home);
        assertEquals(Uri.parse("market://details?id=com.talmetec.voxo"), store.getData());
        // Accepting opens the app's store page by market URI and finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestIsAskedToLogInForPostActionsAndAStaleSessionIsLoggedOut() throws Exception {
        String video = post(account("Olga"), "video", "Open mic", categoryId("Music"));
        com.talmetec.voxo.activities.LogInOptionsScreen options = Robolectric.buildActivity(com.talmetec.voxo.activities.LogInOptionsScreen.class).setup().get();
        // Skipping login enters the app as a guest.
        options.findViewById(R.id.skip_login).performClick();
        nextStarted();
        openWall();
        RecyclerView.ViewHolder row = row(video);
        // Like, comments, menu and channel picture each ask a guest to log in; cancelling must
        // start nothing and leave the like unset.
        for (int action : new int[]{R.id.like_layout, R.id.total_comments_layout, R.id.moreOptions, R.id.user_image}) {
            in(row, action).performClick();
            assertTrue(dialogShows("Please log in to continue."));
            latestDialog().findViewById(R.id.cancel).performClick();
            assertEquals(null, started(home));
        }
        assertEquals("disliked", in(row, R.id.like_icon).getTag());

        // A bad stored token makes the next home launch log out: the stored user id is emptied, a
        // toast explains why and the login options screen opens.
        HelperClass.setAuthToken("expired", home);
        home = launchHome();
        idleUntil("the log-out", () -> HelperClass.getUserID(home).isEmpty());
        assertEquals("Session expired, please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(com.talmetec.voxo.activities.LogInOptionsScreen.class.getName(), started(home).getComponent().getClassName());
    }
}
