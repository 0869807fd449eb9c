/*
 * Exercises the home screen on top of the home-feed fixtures. It checks tabs that set up their
 * lists only when first shown, and back presses that return to the wall or, when repeated quickly,
 * leave for the launcher. It also covers the notification badge refreshed on resume, the side menu
 * for members and for guests, and the first-run spotlight tour. Further cases cover incoming links
 * routed to viewers and the prompt to resume an interrupted upload. Most checks inspect the intent
 * the home screen asks to start instead of running the next screen.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.talmetec.voxo.R;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.custom_classes.NonSwipeableViewPager;
import com.talmetec.voxo.fragments.home_screen_fragments.HomeFeedTest;

import java.time.Duration;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeScreenTest extends HomeFeedTest {

    /**
     * Reads a TextView by id as a String, so it can be compared with assertEquals.
     */
    private static String text(HomeScreen home, int id) { return ((TextView) home.findViewById(id)).getText().toString(); }

    /**
     * Returns one of the View visibility constants, such as View.GONE or View.VISIBLE.
     */
    private static int visibility(HomeScreen home, int id) { return home.findViewById(id).getVisibility(); }

    @Test
    public void tabsLoadTheirPagesWhenFirstShownAndBackReturnsToWall() throws Exception {
        logIn(account("Tara"));
        HomeScreen home = launchHome();
        NonSwipeableViewPager pager = home.findViewById(R.id.home_screen_nonswipeable_viewpager);
        RecyclerView talentList = home.findViewById(R.id.exoPlayerTalentRecyclerView);
        RecyclerView chips = home.findViewById(R.id.recyclerTrendingVideosType);
        // The wall list gets its layout manager first. The talent list having none and the chip
        // list having no adapter shows those pages are not built until opened.
        idleUntil("the wall", () -> ((RecyclerView) home.findViewById(R.id.exoPlayerRecyclerView)).getLayoutManager() != null);
        assertNull(talentList.getLayoutManager());
        assertNull(chips.getAdapter());

        // The talent tab is pager page 1. It hides the top bar and checks its toggle, and only
        // then does the talent list gain a layout manager.
        tap(home.findViewById(R.id.talent_layout));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, visibility(home, R.id.top_bar));
        assertTrue(((android.widget.ToggleButton) home.findViewById(R.id.talent_toggle)).isChecked());
        idleUntil("the talent page", () -> talentList.getLayoutManager() != null);

        home.findViewById(R.id.trending_layout).performClick();
        // Opening the trending tab fills the category chips, which are expected to number 7, and
        // shows the top bar again.
        idleUntil("the category chips", () -> chips.getAdapter() != null && chips.getAdapter().getItemCount() == 7);
        assertEquals(View.VISIBLE, visibility(home, R.id.top_bar));

        home.findViewById(R.id.search_layout).performClick();
        // The search tab is fragment index 3. It shows the search text and hides the menu icon.
        assertEquals(3, (int) home.getCurrentFragment());
        assertEquals(View.VISIBLE, visibility(home, R.id.searched_text));
        assertEquals(View.GONE, visibility(home, R.id.menu_icon));

        // Back from any tab other than the wall returns to page 0 and restores the menu icon,
        // without starting another screen.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, visibility(home, R.id.menu_icon));
        assertNull(started(home));
    }

    @Test
    public void backTwiceOnTheWallGoesToTheLauncher() throws Exception {
        logIn(account("Bert"));
        HomeScreen home = launchHome();
        // The first back press on the wall only shows the press-again message; the looper is idled
        // so the message is drawn before the check.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(home.getWindow().getDecorView(), home.getString(R.string.press_again)));
        assertNull(started(home));
        // A second press within the window asks for the launcher: ACTION_MAIN with CATEGORY_HOME.
        home.onBackPressed();
        Intent launcher = started(home);
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        // After 3 seconds the window given in the message below has passed, so the next press
        // counts as a first press again and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertNull("a back press after 2 s counts as the first again", started(home));
    }

    @Test
    public void badgeCountsUnseenNotificationsOnEveryResume() throws Exception {
        Account me = logIn(account("Nina"));
        String mine = post(me, "video", "Nina sings", categoryId("Music"));
        // The activity is built through a controller so the same instance can be paused and
        // resumed later.
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no notifications the badge is gone rather than showing zero.
        assertEquals(View.GONE, visibility(home, R.id.total_unseen_notifications));

        // Three other accounts like the post through the API directly, which should give the owner
        // three unseen notifications.
        for (String fan : new String[]{"Fred", "Gina", "Hugo"}) {
            Account a = account(fan);
            api().likePost(FORM, a.token, a.id, mine).execute();
        }
        // The badge is refreshed on resume, so a pause and resume of the same activity picks up
        // the three likes as "3".
        controller.pause().resume();
        idleUntil("the badge", () -> visibility(home, R.id.total_unseen_notifications) == View.VISIBLE);
        assertEquals("3", text(home, R.id.total_unseen_notifications));

        home.findViewById(R.id.notification_icon).performClick();
        assertEquals(NotificationScreen.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void sideMenuShowsTheUserAndOpensEachScreen() throws Exception {
        Account me = logIn(account("Sami"));
        HomeScreen home = launchHome();
        DuoDrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.menu_icon).performClick();
        assertTrue(drawer.isDrawerOpen());
        assertEquals("Sami", text(home, R.id.user_name));
        assertEquals(me.email, text(home, R.id.user_email));

        // Each row pairs a menu entry id with the activity it must start; the profile entry must
        // also carry the member's channel id.
        Object[][] entries = {{R.id.library_layout, LibraryScreen.class}, {R.id.subscription_layout, SubscriptionScreen.class},
                {R.id.channel_stream_layout, ChannelStreamListScreen.class}, {R.id.help_and_support_layout, HelpandSupportScreen.class},
                {R.id.settings_layout, SettingsScreen.class}, {R.id.my_profile, MyProfileScreen.class},
                {R.id.live_streaming_layout, com.talmetec.voxo.activities.live_streaming.LiveUsersListScreen.class}};
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            Intent next = started(home);
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            if (entry[1] == MyProfileScreen.class) assertEquals(me.channelId, next.getStringExtra("CHANNEL_ID"));
        }
        // Choosing entries leaves the drawer closed.
        assertFalse(drawer.isDrawerOpen());

        home.findViewById(R.id.about_us_layout).performClick();
        // About us opens a web address through the intent data, not through another activity of
        // the app.
        assertEquals(Uri.parse("https://www.clipora.example/about-us"), started(home).getData());
        home.findViewById(R.id.invite_friends_layout).performClick();
        Intent chooser = started(home);
        // Invite wraps a share intent in a chooser; the text of the wrapped intent must end with
        // the download link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.clipora.example/mobile/get"));

        home.findViewById(R.id.log_out_layout).performClick();
        // Logging out first asks for confirmation. Cancel keeps the stored user id, and yes clears
        // it to "" and starts the log-in options.
        assertTrue(dialogShows("Do you want to log out?"));
        latestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(me.id, HelperClass.getUserID(home));
        home.findViewById(R.id.log_out_layout).performClick();
        latestDialog().findViewById(R.id.yes).performClick();
        assertEquals("", HelperClass.getUserID(home));
        assertEquals(LogInOptionsScreen.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void guestIsAskedToLogInFromTheSideMenu() throws Exception {
        // Skipping log-in starts the home screen as a guest, stored as the DUMMYUSER login type.
        LogInOptionsScreen options = Robolectric.buildActivity(LogInOptionsScreen.class).setup().get();
        options.findViewById(R.id.skip_login).performClick();
        HomeScreen home = launch(nextStarted());
        assertEquals("DUMMYUSER", HelperClass.getLoggedInWith(home));
        // For a guest the header shows the app name, the profile entry reads "log in", and the
        // log-out entry is hidden.
        assertEquals(home.getString(R.string.app_name), text(home, R.id.user_name));
        assertEquals(home.getString(R.string.log_in), text(home, R.id.my_profile));
        assertEquals(View.GONE, visibility(home, R.id.log_out_layout));

        // For a guest each of these entries shows the log-in prompt. After cancel nothing is
        // started.
        for (int entry : new int[]{R.id.library_layout, R.id.settings_layout, R.id.upload_icon}) {
            home.findViewById(entry).performClick();
            assertTrue(dialogShows("Please log in to continue."));
            latestDialog().findViewById(R.id.cancel).performClick();
            assertNull(started(home));
        }
        // Help and support stays open to guests. The profile entry sends them to log-in options
        // and finishes the home screen.
        home.findViewById(R.id.help_and_support_layout).performClick();
        assertEquals(HelpandSupportScreen.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.my_profile).performClick();
        assertEquals(LogInOptionsScreen.class.getName(), started(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstRunWalksThroughTheRadioFeature() throws Exception {
        logIn(account("Walt"));
        // Setting the first-time flag before launch makes the home screen run its spotlight tour.
        HelperClass.setIsFirstTime(true, app());
        HomeScreen home = launchHome();
        DuoDrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Four idle seconds give the first spotlight time to appear before it is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Tapping the first target opens the drawer, but the first-time flag stays set until the
        // second target is tapped.
        tapTarget(home, R.id.h_item_cover_image);
        assertTrue(drawer.isDrawerOpen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(HelperClass.getIsFirstTime(home));
        // Tapping the radio icon, the last target, closes the drawer and clears the first-time
        // flag.
        tapTarget(home, R.id.side_menu_radio_icon);
        assertFalse(drawer.isDrawerOpen());
        assertFalse(HelperClass.getIsFirstTime(home));
    }

    /** Taps the spotlight of the TapTargetView shown over the activity, at the centre of the view it points at. */
    private static void tapTarget(HomeScreen home, int targetId) {
        // The spotlight is expected to be added as a direct child of the window's decor view.
        android.view.ViewGroup decor = (android.view.ViewGroup) home.getWindow().getDecorView();
        TapTargetView spotlight = null;
        // Every child is checked; if several spotlights are present, the last one found is used.
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TapTargetView) spotlight = (TapTargetView) decor.getChildAt(i);
        assertTrue("a spotlight is shown", spotlight != null && spotlight.isVisible());
        View target = home.findViewById(targetId);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationOnScreen(at);
        spotlight.getLocationOnScreen(origin);
        // Coordinates are made relative to the spotlight: the target's screen position minus the
        // spotlight's, plus half the size. For example, a target at (100, 300) sized 40x40 over a
        // spotlight at (0, 24) gives x 120 and y 296.
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        // A down event at time 0 and an up event at 10 ms on the same point make a tap rather than
        // a drag.
        spotlight.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        spotlight.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // One idle second lets the spotlight finish handling the tap before the caller checks its
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void linksOpenTheSharedPostTheStreamOrThePicture() throws Exception {
        Account me = logIn(account("Lena"));
        String shared = post(me, "video", "Shared clip", categoryId("Dance"));
        // Each row holds the link, the viewer it must open, the extra's name and the value that
        // extra must carry.
        Object[][] links = {{"https://www.share-host.example/get/post/shared_id=" + shared, SinglePostDetailScreen.class, "POST_ID", shared},
                {server.url() + "media/tv1.m3u8", VideoViewerScreen.class, "VIDEO_LINK", server.url() + "media/tv1.m3u8"},
                {server.url() + "files/sunset.jpg", FullScreenImageViewer.class, "image", server.url() + "files/sunset.jpg"}};
        for (Object[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse((String) link[0]));
            // Resolving through the package manager checks that the manifest's link filters route
            // each link to the home screen.
            assertEquals("the link opens the app", HomeScreen.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
            ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class, view).setup();
            // A home screen started with a link forwards it at once to the matching viewer.
            Intent viewer = started(controller.get());
            assertEquals(((Class<?>) link[1]).getName(), viewer.getComponent().getClassName());
            assertEquals(link[3], viewer.getStringExtra((String) link[2]));
            // After a pause and resume, as when coming back from the viewer, only the shared-post
            // case finishes the home screen.
            controller.pause().resume();
            if (link[1] == SinglePostDetailScreen.class) assertTrue("back from the post leaves the link's home screen", controller.get().isFinishing());
        }
    }

    @Test
    public void anInterruptedUploadIsOfferedAgainOrDropped() throws Exception {
        logIn(account("Ugo"));
        // A stored upload id, post type and file path stand for an upload left unfinished.
        HelperClass.setUploadedVideoId("4711", app());
        HelperClass.setPostType("video", app());
        HelperClass.setFileAbsolutePath("/sdcard/clip.mp4", app());
        HomeScreen home = launchHome();
        idleUntil("the question", () -> dialogShows("Hey there! You left previous Video upload in between. Do you want to continue?"));
        // Yes resumes the upload by starting the form with the stored path and post type.
        latestDialog().findViewById(R.id.yes).performClick();
        Intent form = started(home);
        assertEquals(UploadFormScreen.class.getName(), form.getComponent().getClassName());
        assertEquals("/sdcard/clip.mp4", form.getStringExtra("FILE_ABSOLUTE_PATH"));
        assertEquals("video", form.getStringExtra("POST_TYPE"));

        // The stored state is cleared and then marked as video-only with type talent, so the
        // question names a Talent upload.
        HelperClass.clearUploadingPostPrefrences(app());
        HelperClass.isUploadingVideoOnly(true, app());
        HelperClass.setPostType("talent", app());
        launchHome();
        idleUntil("the question", () -> dialogShows("Hey there! You left previous Talent upload in between. Do you want to continue?"));
        // Cancel drops the stored upload: the video-only flag becomes false and the post type "".
        latestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(HelperClass.isUploadingVideoOnly(app()));
        assertEquals("", HelperClass.getPostPostType(app()));
    }
}
