package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInAppTest;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.model.login_with_email_model.Result;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LibraryScreenTest extends SignedInAppTest {

    @Test
    public void myPostsPageOpenAndDeleteUntilLibraryBackOpensFreshHome() throws Exception {
        Result me = signIn(member("Asha", "9876500001"));
        for (int i = 1; i <= 11; i++) post(me, "video", "Clip " + i);
        post(me, "talent", "Dance 1");
        post(me, "talent", "Dance 2");

        LibraryScreen library = open(LibraryScreen.class);
        library.findViewById(R.id.my_posts_layout).performClick();
        MyPostsScreen posts = launch(nextStarted());

        RecyclerView wall = posts.findViewById(R.id.recycler_my_posts);
        idleUntil("the first page", () -> count(wall) == 10);
        assertEquals("Clip 11", text(row(wall, 0), R.id.post_title));
        scrollToEnd(wall);
        idleUntil("the second page", () -> count(wall) == 11);
        scrollToEnd(wall);
        idleUntil("the end of the list", () -> posts.getString(R.string.no_more_posts).equals(snackbar(posts)));

        row(wall, 0).findViewById(R.id.item_layout).performClick();
        Intent open = started();
        assertEquals(VideoViewerScreen.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("VIDEO_LINK").startsWith(server.url() + "files/"));

        row(wall, 0).findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.remove_layout);
        confirm(posts.getString(R.string.do_you_want_to_delete_this_post));
        idleUntil("the post to go", () -> count(wall) == 10);
        assertEquals("Clip 10", text(row(wall, 0), R.id.post_title));
        assertEquals(10, api().getUserPosts(FORM, me.getAuth_token(), me.get_id(), 0, TimeZone.getDefault().getID())
                .execute().body().getResult().size());

        ((ViewPager) posts.findViewById(R.id.myPostViewPager)).setCurrentItem(1);
        RecyclerView talent = posts.findViewById(R.id.recycler_my_talent);
        idleUntil("the talent posts", () -> count(talent) == 2);
        for (int left = 1; left >= 0; left--) {
            row(talent, 0).findViewById(R.id.more_options).performClick();
            tapInPopup(R.id.remove_layout);
            confirm(posts.getString(R.string.do_you_want_to_delete_this_post));
            int remaining = left;
            idleUntil("a talent post to go", () -> count(talent) == remaining);
        }
        assertEquals(View.VISIBLE, ((View) talent.getParent()).findViewById(R.id.no_data_found).getVisibility());
        assertTrue(HelperClass.IsVideoDeleted(posts));
        assertEquals(false, api().getUserTalent(FORM, me.getAuth_token(), me.get_id(), 0, "UTC").execute().body().getStatus());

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
        assertEquals("Offline", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());
    }
}
