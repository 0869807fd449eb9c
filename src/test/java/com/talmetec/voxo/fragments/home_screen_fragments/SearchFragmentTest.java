/*
 * Drives the home screen's search tab from end to end. Each test first seeds posts, and one test
 * also seeds a channel, through the API as an owner account. It then logs in a separate new user,
 * opens search, types a keyword on one result tab and picks the first suggestion. Finally it taps
 * the newest result cell and checks which screen starts and with what extras. openSearch must run
 * after seeding and before pick or open, since both read views of the HomeScreen it stores in
 * home. Every step waits on the main looper with idleUntil, because suggestions and results arrive
 * from network calls.
 */
package com.talmetec.voxo.fragments.home_screen_fragments;

import static com.talmetec.voxo.PostFixtures.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.AllTalentScreen;
import com.talmetec.voxo.activities.AllVideosScreen;
import com.talmetec.voxo.activities.ChannelProfileScreen;
import com.talmetec.voxo.activities.FullScreenImageViewer;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.model.login_with_email_model.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchFragmentTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openSearch; pick and open read views through it.
     */
    private HomeScreen home;

    /** Home screen, search tab opened, its first result page loaded (the empty keyword lists every video). */
    private void openSearch() throws Exception {
        // The searcher is a new account, distinct from the owner whose posts were seeded before
        // this call.
        logIn(newUser("Omar"), app);
        home = launch(new Intent(app, HomeScreen.class));
        home.findViewById(R.id.search_layout).performClick();
        // The video grid may not exist right after the click, so the wait covers both the view
        // appearing and its adapter being set, which happens once the first result page is bound.
        idleUntil("the search tabs", () -> home.findViewById(R.id.searchedVideoRecyclerView) != null
                && ((RecyclerView) home.findViewById(R.id.searchedVideoRecyclerView)).getAdapter() != null);
    }

    /** On a result tab, types a keyword and picks the first suggestion; returns the suggestions shown. */
    private ListView pick(int tab, String typed, int suggestions) {
        ((ViewPager) home.findViewById(R.id.searchFragmentViewPager)).setCurrentItem(tab);
        ((EditText) home.findViewById(R.id.searched_text)).setText(typed);
        ListView list = home.findViewById(R.id.search_result_list);
        idleUntil("suggestions for " + typed, () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() == suggestions);
        // getView(0, null, list) builds a fresh row for position 0 even if the list has not laid
        // out children yet; picking it fills the search box with that suggestion and hides the
        // suggestion layout, as the first test asserts.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return list;
    }

    /** Waits for a result grid of at least the given size and taps the view of its first (newest) cell. */
    private Intent open(int grid, int size, int cellView) {
        RecyclerView results = home.findViewById(grid);
        // size is only a lower bound, since posts made by other tests can also match; cell 0 is
        // the newest matching post.
        idleUntil("results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() >= size);
        row(results, 0).findViewById(cellView).performClick();
        return nextStarted();
    }

    @Test
    public void suggestionsFillTheListAndAVideoResultOpensItsScreen() throws Exception {
        Result owner = newUser("Tara");
        String music = categoryId("Music");
        String first = post(owner, "video", "Harbour lights", "Boats at dusk", music);
        post(owner, "video", "Harbour lights at dawn", "Boats at dawn", music);
        api().uploadYoutubeLink(FORM, "Bearer " + owner.getAuth_token(), owner.get_id(), music, "youtube_link", "https://youtu.be/Xk9_pQ-21ab",
                "Harbour lights live", "Boats on YouTube", owner.getChannel_id(), "India", "", "").execute();
        openSearch();
        EditText text = home.findViewById(R.id.searched_text);

        // A keyword that no seeded title contains should show the no-results view instead of
        // suggestions.
        text.setText("zzqx");
        idleUntil("no suggestions", () -> home.findViewById(R.id.no_search_found).getVisibility() == View.VISIBLE);

        // Exactly two suggestions are expected on the video tab: the two uploaded videos, while
        // the link post titled Harbour lights live is not counted there.
        pick(0, "harbour", 2);
        assertEquals("Harbour lights", text.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.search_list_layout).getVisibility());
        Intent opened = open(R.id.searchedVideoRecyclerView, 2, R.id.searched_video_thumb);
        assertEquals(AllVideosScreen.class.getName(), opened.getComponent().getClassName());
        String shown = opened.getStringExtra("POST_ID");
        // Both videos match and either may sit in the first cell, so the expected title follows
        // from the post id the video screen was opened with.
        assertEquals(first.equals(shown) ? "Harbour lights" : "Harbour lights at dawn", opened.getStringExtra("POST_TITLE"));
        // Opening the post from the results records one view, read back from the owner's post
        // detail.
        idleUntil("the view counted", () -> detail(owner, shown).getResult().get(0).getViews() == 1);

        // Clearing empties the box and leaves the suggestion list hidden.
        home.findViewById(R.id.clear_search_icon).performClick();
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.search_list_layout).getVisibility());
    }

    @Test
    public void photoChannelCategoryAndTalentResultsOpenTheirScreens() throws Exception {
        Result owner = newUser("Noor");
        // With this extra channel, typing noor on the channel tab is expected to give two
        // suggestions.
        api().createChannel(owner.getAuth_token(), owner.get_id(), "Noor Beats", "", "", "", "Beats", "", "", "", "").execute();
        String comedy = categoryId("Comedy");
        post(owner, "image", "Noor portrait", "", comedy);
        post(owner, "image", "Noor portrait two", "", comedy);
        post(owner, "talent", "Noor dance", "", comedy);
        post(owner, "talent", "Noor dance two", "", comedy);
        String video = post(owner, "video", "Stand-up night", "", comedy);
        openSearch();

        pick(1, "noor portrait", 2);
        Intent photo = open(R.id.searchedImageRecyclerView, 2, R.id.searched_image_thumb);
        assertEquals(FullScreenImageViewer.class.getName(), photo.getComponent().getClassName());
        assertEquals("server", photo.getStringExtra("from"));

        pick(2, "noor", 2);
        Intent channel = open(R.id.searchedChannelRecyclerView, 2, R.id.item_layout);
        assertEquals(ChannelProfileScreen.class.getName(), channel.getComponent().getClassName());
        assertEquals(owner.getChannel_id(), channel.getStringExtra("CHANNEL_ID"));

        // Tab 3 searches categories; the prefix comed yields the single Comedy suggestion.
        pick(3, "comed", 1);
        Intent category = open(R.id.searchedCategoryRecyclerView, 3, R.id.searched_video_thumb); // other tests may post comedy too
        assertEquals(AllVideosScreen.class.getName(), category.getComponent().getClassName());
        // The video was posted last among the comedy posts, so it is the first cell and opens in
        // the video screen.
        assertEquals(video, category.getStringExtra("POST_ID"));
        // The second cell does not open the video screen but the full-screen image viewer.
        row(home.findViewById(R.id.searchedCategoryRecyclerView), 1).findViewById(R.id.searched_video_thumb).performClick();
        assertEquals(FullScreenImageViewer.class.getName(), nextStarted().getComponent().getClassName());

        // Tab 4 searches talent; the two Noor dance posts give two suggestions and open the talent
        // screen.
        pick(4, "noor dance", 2);
        Intent talent = open(R.id.searchedTalentRecyclerView, 2, R.id.searched_video_thumb);
        assertEquals(AllTalentScreen.class.getName(), talent.getComponent().getClassName());
        assertEquals("talent", talent.getStringExtra("application/x-www-form-urlencoded"));
    }
}
