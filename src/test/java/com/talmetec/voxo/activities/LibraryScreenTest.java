/*
 * Covers the library screen and the screens it opens for a signed-in member. These include own
 * posts paged and deleted, the offline entry, channel creation with its checks, the watch-later
 * list, and playlists created, opened and deleted. The remaining cases cover playlist videos
 * removed while the library refreshes, and a refused request or an expired session. Data is mostly
 * set up through API calls. After each action the result is checked both on screen and by asking
 * the server again. Removals go through a popup entry and then a confirmation dialog.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInAppTest;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.model.login_with_email_model.Result;
import com.talmetec.voxo.model.search_channel_model.ChannelModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LibraryScreenTest extends SignedInAppTest {

    @Test
    public void myPostsPageOpenAndDeleteUntilLibraryBackOpensFreshHome() throws Exception {
        // Eleven videos and two talent posts are made. With ten posts per page, the first page
        // shows 10 and the second adds the eleventh.
        Result me = signIn(member("Asha", "9876500001"));
        for (int i = 1; i <= 11; i++) post(me, "video", "Clip " + i);
        post(me, "talent", "Dance 1");
        post(me, "talent", "Dance 2");

        LibraryScreen library = open(LibraryScreen.class);
        library.findViewById(R.id.my_posts_layout).performClick();
        MyPostsScreen posts = launch(nextStarted());

        RecyclerView wall = posts.findViewById(R.id.recycler_my_posts);
        idleUntil("the first page", () -> count(wall) == 10);
        // Posts are listed newest first, so row 0 is the last video made, "Clip 11".
        assertEquals("Clip 11", text(row(wall, 0), R.id.post_title));
        scrollToEnd(wall);
        idleUntil("the second page", () -> count(wall) == 11);
        // A further scroll after the last page must show the no-more-posts snackbar rather than
        // request again.
        scrollToEnd(wall);
        snackbar(posts, posts.getString(R.string.no_more_posts));

        // Tapping a post opens the viewer with the uploaded file's address under the server's
        // files path.
        row(wall, 0).findViewById(R.id.item_layout).performClick();
        Intent open = started();
        assertEquals(VideoViewerScreen.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("VIDEO_LINK").startsWith(server.url() + "files/"));

        // Deleting the newest post leaves "Clip 10" on top, and the server's first page then holds
        // all ten remaining videos.
        row(wall, 0).findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.remove_layout);
        confirm(posts.getString(R.string.do_you_want_to_delete_this_post));
        idleUntil("the post to go", () -> count(wall) == 10);
        assertEquals("Clip 10", text(row(wall, 0), R.id.post_title));
        assertEquals(10, api().getUserPosts(FORM, me.getAuth_token(), me.get_id(), 0, TimeZone.getDefault().getID())
                .execute().body().getResult().size());

        ((ViewPager) posts.findViewById(R.id.myPostViewPager)).setCurrentItem(1);
        // The talent list is on page 1 of the my-posts pager.
        RecyclerView talent = posts.findViewById(R.id.recycler_my_talent);
        idleUntil("the talent posts", () -> count(talent) == 2);
        // Row 0 is removed twice. left is copied to remaining because the lambda can only capture
        // an effectively final value.
        for (int left = 1; left >= 0; left--) {
            row(talent, 0).findViewById(R.id.more_options).performClick();
            tapInPopup(R.id.remove_layout);
            confirm(posts.getString(R.string.do_you_want_to_delete_this_post));
            int remaining = left;
            idleUntil("a talent post to go", () -> count(talent) == remaining);
        }
        // Once the last talent post is gone, the empty-state view beside the list is shown.
        assertEquals(View.VISIBLE, ((View) talent.getParent()).findViewById(R.id.no_data_found).getVisibility());
        // Deleting sets the video-deleted flag, and the server answers false for a member with no
        // talent posts.
        assertTrue(HelperClass.IsVideoDeleted(posts));
        assertEquals(false, api().getUserTalent(FORM, me.getAuth_token(), me.get_id(), 0, "UTC").execute().body().getStatus());

        // Back from the library with the flag set starts a fresh home task, with NEW_TASK and
        // CLEAR_TASK, and resets the flag to false.
        library.onBackPressed();
        Intent home = started();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertEquals(false, HelperClass.IsVideoDeleted(library));
    }

    @Test
    public void offlineEntryOnlyToasts() throws Exception {
        signIn(member("Ravi", "9876500002"));
        LibraryScreen library = open(LibraryScreen.class);
        library.findViewById(R.id.offline_layout).performClick();
        // The offline entry only shows a toast and starts no screen.
        assertEquals("Offline", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());
    }
    @Test
    public void createChannelChecksFieldsThenShowsInMyChannels() throws Exception {
        Result me = signIn(member("Meera", "9876500003"));
        // A controller is kept so this library can be paused and resumed after the channel is
        // made.
        ActivityController<LibraryScreen> back = Robolectric.buildActivity(LibraryScreen.class).setup();
        LibraryScreen library = back.get();
        RecyclerView channels = library.findViewById(R.id.recycler_my_channels);
        library.findViewById(R.id.my_channels_layout).performClick();
        // A member starts with one channel, so the list holds a single row.
        idleUntil("my channel", () -> count(channels) == 1);
        // Scrolling sideways past that one row must show the no-more-channels snackbar.
        channels.smoothScrollBy(channels.getWidth(), 0);
        snackbar(library, library.getString(R.string.no_more_channels));
        library.findViewById(R.id.create_channel).performClick();
        CreateChannelScreen screen = launch(nextStarted());

        // Checks run in order: the name first, then the category once a name is given.
        screen.findViewById(R.id.create_channel).performClick();
        snackbar(screen, screen.getString(R.string.enter_channel_name));
        ((TextView) screen.findViewById(R.id.channel_name)).setText("Meera Sings");
        screen.findViewById(R.id.create_channel).performClick();
        snackbar(screen, screen.getString(R.string.select_category));

        ((TextView) screen.findViewById(R.id.channel_description)).setText("A song every week");
        // The category entry is clicked again on each check until the picker dialog shows, so the
        // test does not depend on when the categories arrive.
        idleUntil("the categories", () -> {
            screen.findViewById(R.id.category_layout).performClick();
            return alert() != null && alert().isShowing();
        });
        // Choice index 1 is expected to be "Comedy".
        chooseInAlert(1);
        assertEquals("Comedy", text(screen.findViewById(R.id.main_layout), R.id.category));
        screen.findViewById(R.id.location_layout).performClick();
        pickCountry(screen, "India");
        assertEquals("India", text(screen.findViewById(R.id.main_layout), R.id.location));
        screen.findViewById(R.id.channel_cover_image_layout).performClick();
        pickPicture(screen);

        screen.findViewById(R.id.create_channel).performClick();
        idleUntil("the server's answer", () -> alert() != null && alert().isShowing());
        assertEquals("Channel created successfully", alertMessage());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the screen to close", screen::isFinishing);
        ChannelModel mine = api().getUserChannels(FORM, me.getAuth_token(), 0, me.get_id(), "UTC").execute().body();
        // Index 1 is the new channel, since the member's first channel sits at 0.
        com.talmetec.voxo.model.search_channel_model.Result created = mine.getResult().get(1);
        assertEquals("Meera Sings", created.getName());
        assertEquals("Comedy", created.getCategory());
        assertTrue(created.getProfilePic().startsWith(server.url() + "files/"));

        // Resuming the kept library and reopening my channels reloads the list with two rows.
        back.pause().resume();
        library.findViewById(R.id.my_channels_layout).performClick();
        idleUntil("my channels", () -> count(channels) == 2);
        // Only the first channel shows the default icon.
        assertEquals(View.VISIBLE, row(channels, 0).findViewById(R.id.default_channel_icon).getVisibility());
        assertEquals(View.GONE, row(channels, 1).findViewById(R.id.default_channel_icon).getVisibility());
        row(channels, 1).findViewById(R.id.item_layout).performClick();
        Intent profile = started();
        assertEquals(MyProfileScreen.class.getName(), profile.getComponent().getClassName());
        assertEquals(created.getId(), profile.getStringExtra("CHANNEL_ID"));
    }

    @Test
    public void watchLaterListsOpensAndRemoves() throws Exception {
        Result me = signIn(member("Kiran", "9876500004"));
        // The other member is not signed in on the device; that member's token is used only for
        // the API calls.
        Result other = member("Dev", "9876500005");
        for (int i = 1; i <= 3; i++) post(other, "video", "Lesson " + i);
        List<com.talmetec.voxo.model.home_list_model.Result> theirs =
                api().getUserPosts(FORM, other.getAuth_token(), other.get_id(), 0, "UTC").execute().body().getResult();
        for (com.talmetec.voxo.model.home_list_model.Result p : theirs)
            api().watchLater(FORM, me.getAuth_token(), me.get_id(), p.get_id()).execute();
        // The poster deletes the post at index 2, so the watch-later row for it shows the deleted
        // title.
        api().deleteVideo(FORM, other.getAuth_token(), theirs.get(2).get_id()).execute();

        open(LibraryScreen.class).findViewById(R.id.watch_later_layout).performClick();
        WatchLaterScreen screen = launch(nextStarted());
        RecyclerView list = screen.findViewById(R.id.recycler_watch_later);
        idleUntil("the watch later list", () -> count(list) == 3);
        // Rows are keyed by title and looked up by name below, so the checks do not depend on
        // their order on screen.
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < 3; i++) rows.put(text(row(list, i), R.id.post_title), row(list, i));
        // The deleted post's row hides its detail section.
        assertEquals(View.GONE, rows.get(screen.getString(R.string.deleted)).findViewById(R.id.video_detail_layout).getVisibility());

        rows.get("Lesson 2").findViewById(R.id.item_layout).performClick();
        Intent open = started();
        assertEquals(VideoViewerScreen.class.getName(), open.getComponent().getClassName());
        // The assert ties the "Lesson 2" row to index 1 of the server's list, so tapping it must
        // pass that post's content URL.
        assertEquals(theirs.get(1).getContent_url(), open.getStringExtra("VIDEO_LINK"));

        rows.get("Lesson 3").findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.remove_layout);
        confirm(screen.getString(R.string.do_you_want_to_remove_this_from_watch_later_list));
        // Removal updates the list at once, so the count is 2 right after the snackbar, without
        // waiting.
        snackbar(screen, "Removed from watch later");
        assertEquals(2, count(list));
        List<com.talmetec.voxo.model.watch_later_list_model.Result> left =
                api().getWatchLaterList(FORM, me.getAuth_token(), me.get_id(), 0, "UTC").execute().body().getResult();
        assertEquals(2, left.size());
        assertTrue(left.stream().noneMatch(w -> "Lesson 3".equals(w.getTitle())));
        // The two rows not yet removed go one by one; before is read for each row, so each wait
        // expects one fewer.
        for (View next : rows.values()) if (next != rows.get("Lesson 3")) {
            int before = count(list);
            next.findViewById(R.id.moreOptions).performClick();
            tapInPopup(R.id.remove_layout);
            confirm(screen.getString(R.string.do_you_want_to_remove_this_from_watch_later_list));
            idleUntil("that row to go", () -> count(list) == before - 1);
        }
        // With no rows left, the screen's empty-state view shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_found).getVisibility());
    }

    @Test
    public void playlistsCreateWithCountsOpenAndDelete() throws Exception {
        Result me = signIn(member("Lata", "9876500006"));
        post(me, "video", "Song A");
        post(me, "video", "Song B");
        LibraryScreen library = open(LibraryScreen.class);
        RecyclerView playlists = library.findViewById(R.id.recycler_playlist);

        library.findViewById(R.id.create_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Create with an empty name shows its snackbar inside the dialog's own view.
        dialog.findViewById(R.id.create_playlist).performClick();
        snackbar(dialog.getWindow().getDecorView(), library.getString(R.string.please_enter_playlist_name));
        createPlaylist(library, "Morning");
        idleUntil("the first playlist", () -> count(playlists) == 1);
        String morning = api().getPlaylist(FORM, me.getAuth_token(), me.get_id(), 0).execute().body().getResult().get(0).getId();
        // Both posts are added to the first playlist through the API, so the next reload must
        // report "2 videos".
        for (com.talmetec.voxo.model.home_list_model.Result p :
                api().getUserPosts(FORM, me.getAuth_token(), me.get_id(), 0, "UTC").execute().body().getResult())
            api().addToPlayList(FORM, me.getAuth_token(), morning, me.get_id(), p.get_id(), p.getThumbnail()).execute();
        createPlaylist(library, "Evening");
        idleUntil("both playlists", () -> count(playlists) == 2);
        // Playlists keep their creation order: the first one made at row 0 with its count, the
        // second at row 1.
        assertEquals("2 videos", text(row(playlists, 0), R.id.playlist_videos_count));
        assertEquals("Evening", text(row(playlists, 1), R.id.playlist_name));
        createPlaylist(library, "Night");
        idleUntil("three playlists", () -> count(playlists) == 3);

        row(playlists, 0).findViewById(R.id.item_layout).performClick();
        Intent open = started();
        assertEquals(MyPlaylistVideoScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(morning, open.getStringExtra("PLAYLIST_ID"));
        assertEquals("Morning", open.getStringExtra("PLAYLIST_NAME"));

        row(playlists, 2); // bound before the first removal, so a position kept from binding would be stale
        // Row 1 (the second playlist) is deleted; the list is updated at once, leaving two.
        row(playlists, 1).findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.remove_layout);
        confirm(library.getString(R.string.do_you_want_to_delete_this_playlist));
        snackbar(library, "Playlist deleted");
        assertEquals(2, count(playlists));
        // Row 1 now holds the third playlist. Deleting it works only if the adapter uses the
        // current position, which leaves just the first playlist.
        row(playlists, 1).findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.remove_layout);
        confirm(library.getString(R.string.do_you_want_to_delete_this_playlist));
        idleUntil("Night to go", () -> count(playlists) == 1);
        assertEquals("Morning", text(row(playlists, 0), R.id.playlist_name));
        assertEquals(1, api().getPlaylist(FORM, me.getAuth_token(), me.get_id(), 0).execute().body().getResult().size());
    }

    @Test
    public void playlistVideosPlayAndRemoveRefreshesLibrary() throws Exception {
        Result me = signIn(member("Nila", "9876500007"));
        post(me, "video", "Trip 1");
        post(me, "video", "Trip 2");
        // The playlist and its two videos are made through the API before the screen opens.
        api().createPlaylist(FORM, me.getAuth_token(), "Road", me.get_id()).execute();
        String road = api().getPlaylist(FORM, me.getAuth_token(), me.get_id(), 0).execute().body().getResult().get(0).getId();
        for (com.talmetec.voxo.model.home_list_model.Result p :
                api().getUserPosts(FORM, me.getAuth_token(), me.get_id(), 0, "UTC").execute().body().getResult())
            api().addToPlayList(FORM, me.getAuth_token(), road, me.get_id(), p.get_id(), p.getThumbnail()).execute();

        LibraryScreen library = open(LibraryScreen.class);
        library.findViewById(R.id.playlist_layout).performClick();
        RecyclerView playlists = library.findViewById(R.id.recycler_playlist);
        idleUntil("the playlist", () -> count(playlists) == 1);
        assertEquals("2 videos", text(row(playlists, 0), R.id.playlist_videos_count));
        row(playlists, 0).findViewById(R.id.item_layout).performClick();
        MyPlaylistVideoScreen screen = launch(nextStarted());
        assertEquals("Road", text(screen.findViewById(R.id.main_layout), R.id.playlist_name));
        RecyclerView videos = screen.findViewById(R.id.recycler_my_playlist);
        idleUntil("the playlist videos", () -> count(videos) == 2);

        row(videos, 1).findViewById(R.id.item_layout).performClick();
        Intent play = started();
        assertEquals(VideoViewerScreen.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("VIDEO_LINK").startsWith(server.url() + "files/"));

        // The first title and the second row's view are kept from before the removal to check what
        // is left afterwards.
        String first = text(row(videos, 0), R.id.post_title);
        View second = row(videos, 1);
        row(videos, 0).findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.remove_layout);
        confirm(screen.getString(R.string.do_you_want_to_remove_this_from_playlist));
        snackbar(screen, "Removed from playlist");
        assertEquals(1, count(videos));
        // The remaining row is the other video, not the one removed.
        assertTrue(!first.equals(text(row(videos, 0), R.id.post_title)));
        assertEquals(1, api().getUserPlaylistVideos(FORM, me.getAuth_token(), road, 0, "UTC").execute().body().getResult().size());
        // The library, still alive behind this screen, must refresh its count to "1 videos".
        idleUntil("Library to refresh", () -> "1 videos".equals(text(row(playlists, 0), R.id.playlist_videos_count)));
        // The view kept from row 1 is reused after the list shrank, so its remove must act on the
        // video it now shows.
        second.findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.remove_layout);
        confirm(screen.getString(R.string.do_you_want_to_remove_this_from_playlist));
        idleUntil("the last video to go", () -> count(videos) == 0);
    }

    @Test
    public void falseStatusKeepsThePlaylistDialogAndAnExpiredSessionLogsOut() throws Exception {
        Result me = signIn(member("Gita", "9876500008"));
        body(api().createPlaylist(FORM, me.getAuth_token(), "Chill", me.get_id()));
        LibraryScreen library = open(LibraryScreen.class);
        library.findViewById(R.id.create_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.playlist_name)).setText("chill");
        // The server refuses a name that differs from an existing one only in case, answering
        // false.
        dialog.findViewById(R.id.create_playlist).performClick();
        snackbar(dialog.getWindow().getDecorView(), "A playlist with this name already exists");
        // On that answer the dialog stays open and its create label is visible again, so the
        // member can change the name.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.create_text).getVisibility());
        assertEquals(1, body(api().getPlaylist(FORM, me.getAuth_token(), me.get_id(), 0)).getResult().size());

        // Deactivating the account through the API makes the next library request fail as an
        // expired session.
        body(api().deactivateAccount(FORM, me.getAuth_token(), me.get_id()));
        library.findViewById(R.id.playlist_layout).performClick();
        // An expired session starts log-in options as a new task with a toast, and stores "" as
        // both the token and the user id.
        Intent out = nextStarted();
        assertEquals(LogInOptionsScreen.class.getName(), out.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, out.getFlags());
        assertEquals("Session expired, please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", HelperClass.getAuthToken(library));
        assertEquals("", HelperClass.getUserID(library));
    }

    /**
     * Opens the create dialog, types the name, taps create, then waits for the dialog to close.
     * This only suits names the server accepts, since a refused name leaves the dialog showing.
     */
    private static void createPlaylist(LibraryScreen library, String name) {
        library.findViewById(R.id.create_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.playlist_name)).setText(name);
        dialog.findViewById(R.id.create_playlist).performClick();
        idleUntil("the dialog to close", () -> !dialog.isShowing());
    }
}
