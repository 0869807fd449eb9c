/*
 * Checks the home screen's trending tab, a row of category chips above a list of trending posts
 * that pages on and hides the chips while scrolling down. The test seeds eleven Education videos
 * and one Sports image, opens the tab and picks the Education chip. It then compares the list with
 * the server's trending page for the same category. titleAt and titles read the list field, which
 * the test sets once the tab is open.
 */
package com.talmetec.voxo.fragments.home_screen_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.model.home_list_model.Result;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TrendingFragmentTest extends HomeFeedTest {

    private RecyclerView list;

    /**
     * Each position is scrolled into view before reading, since only bound rows have a holder.
     */
    private String titleAt(int position) {
        list.scrollToPosition(position);
        idleUntil("trending row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) in(list.findViewHolderForAdapterPosition(position), R.id.post_heading)).getText().toString();
    }

    private Set<String> titles() {
        Set<String> titles = new HashSet<>();
        // Every item is scrolled to in turn, so this works for lists longer than the screen; the
        // set ignores order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) titles.add(titleAt(i));
        return titles;
    }

    @Test
    public void chipsFilterTheTrendingListWhichPagesOnAndHidesTheChipsOnScroll() throws Exception {
        Account olga = account("Olga");
        Account me = logIn(account("Rui"));
        String education = categoryId("Education");
        for (int i = 0; i < 11; i++) post(olga, "video", "Lesson " + i, education);
        post(olga, "image", "Goal", categoryId("Sports"));
        HomeScreen home = launchHome();
        home.findViewById(R.id.trending_layout).performClick();
        RecyclerView chips = home.findViewById(R.id.recyclerTrendingVideosType);
        list = home.findViewById(R.id.recyclerTrendingVideos);
        idleUntil("chips and the list", () -> chips.getAdapter() != null && list.getAdapter() != null && chips.getChildCount() > 0);
        // There are seven chips with All Categories first, and chip 5 is Education.
        assertEquals(7, chips.getAdapter().getItemCount());
        assertEquals("All Categories", ((TextView) chips.getChildAt(0).findViewById(R.id.text)).getText().toString());

        chips.scrollToPosition(5);
        idleUntil("the last chip", () -> chips.findViewHolderForAdapterPosition(5) != null);
        View chip = chips.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Education", ((TextView) chip.findViewById(R.id.text)).getText().toString());
        chip.findViewById(R.id.item_layout).performClick();
        // Ten rows is one page of the eleven lessons.
        idleUntil("Education's trending", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 10);
        Set<String> trending = new HashSet<>();
        for (Result r : api().getTrendingVideos(FORM, me.token, me.id, education, 0, "UTC").execute().body().getResult()) trending.add(r.getTitle());
        assertEquals(trending, titles());
        assertTrue(trending.contains("Lesson 10"));
        // The list and the chips share a top edge, so the list lies beneath the chips rather than
        // below them.
        assertEquals("the list runs under the chips", chips.getTop(), list.getTop());

        list.scrollToPosition(0);
        idleUntil("the top", () -> !list.canScrollVertically(-1));
        // From the top, scrolling down 300 pixels hides the chips and scrolling back up 100 shows
        // them again.
        list.scrollBy(0, 300);
        idleUntil("the chips to hide", () -> chips.getVisibility() == View.GONE);
        list.scrollBy(0, -100);
        idleUntil("the chips to come back", () -> chips.getVisibility() == View.VISIBLE);

        list.smoothScrollToPosition(9);
        // Reaching the last row loads the second page, which brings in the eleventh lesson.
        idleUntil("the second page", () -> list.getAdapter().getItemCount() > 10);
        Set<String> all = titles();
        for (int i = 0; i < 11; i++) assertTrue(all.contains("Lesson " + i));

        // Leaving Home releases the trending list's player and receivers.
        Robolectric.buildActivity(HomeScreen.class).setup().pause().stop().destroy();
    }
}
