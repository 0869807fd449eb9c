package com.talmetec.voxo.activities;

import static com.talmetec.voxo.PostFixtures.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.R;
import com.talmetec.voxo.model.login_with_email_model.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RelatedPostsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The intent a search result opens (AllSearchedVideosAdapter's extras). */
    private Intent opening(Class<?> screen, Result viewer, String postId, String categoryId) throws Exception {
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
        String opened = post(owner, "video", "Match 0", "", sports);
        for (int i = 1; i <= 11; i++) post(owner, "video", "Match " + i, "", sports);
        Result me = logIn(newUser("Kai"), app);

        AllVideosScreen screen = launch(opening(AllVideosScreen.class, me, opened, sports));
        RecyclerView list = screen.findViewById(R.id.allVideoExoPlayerRecyclerView);
        idleUntil("the related videos", () -> count(list) == 11);
        assertEquals(opened, screen.allVideos.get(0).get_id());
        assertEquals("Match 11", screen.allVideos.get(1).getTitle());

        list.smoothScrollToPosition(10);
        idleUntil("the next page", () -> screen.allVideos.size() == 12);
        list.smoothScrollToPosition(11);
        idleUntil("the end", () -> shows(screen, "No more videos!"));
        assertEquals(12, count(list));
    }

    @Test
    public void relatedTalentFollowsTheOpenedOne() throws Exception {
        Result owner = newUser("Lia");
        String dance = categoryId("Dance");
        String opened = post(owner, "talent", "Step 0", "", dance);
        post(owner, "talent", "Step 1", "", dance);
        post(owner, "talent", "Step 2", "", dance);
        Result me = logIn(newUser("Bo"), app);

        AllTalentScreen screen = launch(opening(AllTalentScreen.class, me, opened, dance));
        RecyclerView list = screen.findViewById(R.id.exoPlayerTalentRecyclerView);
        idleUntil("the related talent", () -> count(list) == 3);
        list.scrollToPosition(2);
        assertEquals("Step 1", ((android.widget.TextView) row(list, 2).findViewById(R.id.post_heading)).getText().toString());
    }
}
