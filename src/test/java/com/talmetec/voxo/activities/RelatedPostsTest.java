/*
 * Checks the related feeds opened from a search result. AllVideosScreen shows the opened video
 * first, then the rest of its category, and pages on until it reports the end. AllTalentScreen
 * plays the opened talent, lists related talent and caches those clips in the app's
 * DownloadTracker.
 */
package com.talmetec.voxo.activities;

import static com.talmetec.voxo.PostFixtures.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.R;
import com.talmetec.voxo.language.VoxoApplication;
import com.talmetec.voxo.services.DownloadTracker;
import com.talmetec.voxo.model.login_with_email_model.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RelatedPostsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns -1 before an adapter is set, so a wait on a count cannot pass on a list that is not
     * yet attached.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The intent a search result opens (AllSearchedVideosAdapter's extras). */
    private Intent opening(Class<?> screen, Result viewer, String postId, String categoryId) throws Exception {
        // Extras are filled from the server's detail of the post, so the screen starts with the
        // same values a search result would pass.
        com.talmetec.voxo.model.single_post_detail.Result p = detail(viewer, postId).getResult().get(0);
        return new Intent(app, screen).putExtra("POST_ID", postId).putExtra("category_id", categoryId)
                .putExtra("VIDEO_LINK", p.getContentUrl()).putExtra("application/x-www-form-urlencoded", p.getContentType())
                .putExtra("POST_TITLE", p.getTitle()).putExtra("USER_NAME", p.getUserName()).putExtra("POST_TIME", p.getCreatedAt())
                .putExtra("POST_USER_ID", p.getUserId()).putExtra("CHANNEL_ID", p.getChannelId());
    }

    @Test
    public void relatedVideosFollowTheOpenedOneAndPageToTheEnd() throws Exception {
        Result owner = newUser("Sam");
        String sports = categoryId("Sports");
        // The opened video is posted first, so it is the oldest of the twelve.
        String opened = post(owner, "video", "Match 0", "", sports);
        for (int i = 1; i <= 11; i++) post(owner, "video", "Match " + i, "", sports);
        Result me = logIn(newUser("Kai"), app);

        AllVideosScreen screen = launch(opening(AllVideosScreen.class, me, opened, sports));
        RecyclerView list = screen.findViewById(R.id.allVideoExoPlayerRecyclerView);
        // Eleven rows: the opened video plus the first page of related ones.
        idleUntil("the related videos", () -> count(list) == 11);
        assertEquals(opened, screen.allVideos.get(0).get_id());
        // Related videos come newest first, so "Match 11" follows the opened one.
        assertEquals("Match 11", screen.allVideos.get(1).getTitle());

        // Other tests may have posted in the category too: scroll on until the list says it has no more.
        while (!shows(screen, "No more videos!")) {
            // Records the size before scrolling to the last row; the wait ends when the list grows
            // or the end message appears.
            int shown = screen.allVideos.size();
            list.smoothScrollToPosition(count(list) - 1);
            idleUntil("the next page or the end", () -> screen.allVideos.size() > shown || shows(screen, "No more videos!"));
        }
        // Index 0 is the opened video and index k holds "Match (12 - k)", so index 11 is "Match
        // 1"; the opened "Match 0" is not repeated.
        assertEquals("Match 1", screen.allVideos.get(11).getTitle());
        assertEquals(screen.allVideos.size(), count(list));
    }

    @Test
    public void relatedTalentFollowsTheOpenedOne() throws Exception {
        Result owner = newUser("Lia");
        String dance = categoryId("Dance");
        // Three talent posts in one category: the opened one and two related ones.
        String opened = post(owner, "talent", "Step 0", "", dance);
        String step1 = post(owner, "talent", "Step 1", "", dance);
        String step2 = post(owner, "talent", "Step 2", "", dance);
        Result me = logIn(newUser("Bo"), app);

        AllTalentScreen screen = launch(opening(AllTalentScreen.class, me, opened, dance));
        RecyclerView list = screen.findViewById(R.id.exoPlayerTalentRecyclerView);
        // Playback has started once the first row's media_container holds a SimpleExoPlayerView as
        // its first child.
        idleUntil("the opened talent to play", () -> list.getChildCount() > 0
                && ((ViewGroup) list.getChildAt(0).findViewById(R.id.media_container)).getChildAt(0) instanceof SimpleExoPlayerView);
        idleUntil("the related talent", () -> count(list) >= 3);
        row(list, 1); // shown before its video is cached, and again after
        // Both related clips must be downloaded into the app's DownloadTracker before row 1 is
        // read again.
        DownloadTracker cache = ((VoxoApplication) app).getDownloadTracker();
        for (String id : new String[]{step1, step2}) {
            Uri clip = Uri.parse(detail(me, id).getResult().get(0).getContentUrl());
            idleUntil("the talent cached", () -> cache.isDownloaded(clip));
        }
        // Row 1 is "Step 2", the newest related talent.
        assertEquals("Step 2", ((android.widget.TextView) row(list, 1).findViewById(R.id.post_heading)).getText().toString());
    }
}
