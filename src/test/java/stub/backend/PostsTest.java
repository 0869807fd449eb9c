package stub.backend;

import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.home_list_model.HomeListingModel;
import com.talmetec.voxo.model.login_with_email_model.Result;
import com.talmetec.voxo.model.single_post_detail.SinglePostDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static stub.backend.Backend.*;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /** Titles in the list, of the posts of the given user only when a user id is given (other tests share the server). */
    private static List<String> titles(HomeListingModel list, String... of) {
        return list.getResult().stream().filter(p -> of.length == 0 || p.getUser_id().equals(of[0])).map(com.talmetec.voxo.model.home_list_model.Result::getTitle).collect(Collectors.toList());
    }

    @Test
    public void uploadThenListDetailViewLikeHideReportAndDelete() throws Exception {
        ApiInterface api = api();
        Result owner = newUser("Owner"), viewer = newUser("Viewer");
        String token = owner.getAuth_token(), other = "Bearer " + viewer.getAuth_token();
        String music = ok(api.getAllCategories()).getResult().get(0).get_id();
        String sport = ok(api.getAllCategories()).getResult().get(3).get_id();

        // wall video in two steps (VoxoWallFragment): file first, then its details
        String videoId = ok(api.uploadVideoOnly(text("video"), file("content", "clip.mp4", "video/mp4", new byte[]{7, 7}), text("640"), text("360"))).getResult().getId();
        assertFalse(ok(api.updateVideoOnly(owner.get_id(), music, "x", "", "", "", "", "", "missing")).getStatus());
        assertTrue(ok(api.updateVideoOnly(owner.get_id(), music, "Guitar solo", "live", "Here", "1", "2", owner.getChannel_id(), videoId)).getStatus());
        assertTrue(ok(api.createWatermark(videoId)).getStatus());
        // talent and image in one request (UploadFileService), youtube link (ShareYoutubeVideoScreen)
        assertTrue(ok(api.uploadTalent(text(owner.get_id()), text(music), text("talent"), file("content", "t.mp4", "video/mp4", new byte[]{1}),
                text("Sing along"), text(""), text(owner.getChannel_id()), text(""), text(""), text(""), text("1280"), text("720"))).getStatus());
        assertTrue(ok(api.uploadPost(text(owner.get_id()), text(sport), text("image"), file("content", "i.png", "image/png", new byte[]{2}),
                text("Goal"), text(""), text(owner.getChannel_id()), text(""), text(""), text(""))).getStatus());
        assertEquals(401, code(api.uploadYoutubeLink(FORM, "Bearer no", owner.get_id(), sport, "youtube_link", "u", "t", "", "", "", "", "")));
        assertTrue(ok(api.uploadYoutubeLink(FORM, "Bearer " + token, owner.get_id(), sport, "youtube_link",
                "https://youtu.be/x" + "voxo%#%thumb" + "https://img/x.jpg", "Match", "", owner.getChannel_id(), "", "", "")).getStatus());

        assertEquals(List.of("Match", "Goal", "Guitar solo"), titles(ok(api.getHomeList(FORM, other, viewer.get_id(), 0, TZ)), owner.get_id()));
        assertFalse(ok(api.getHomeList(FORM, other, viewer.get_id(), 50, TZ)).getStatus());
        assertEquals(List.of("Sing along"), titles(ok(api.getTalentList(FORM, other, viewer.get_id(), 0, TZ)), owner.get_id()));
        assertEquals(List.of("Match", "Goal"), titles(ok(api.getTrendingVideos(FORM, other, viewer.get_id(), sport, 0, TZ)), owner.get_id()));
        assertEquals(List.of("Match"), titles(ok(api.getRelatedVideos(FORM, other, "", sport, "youtube_link", 0, viewer.get_id(), TZ)), owner.get_id()));
        assertEquals(List.of("Match", "Goal", "Guitar solo"), titles(ok(api.getChannelPosts(FORM, other, owner.getChannel_id(), viewer.get_id(), 0, "video", TZ))));
        assertEquals(List.of("Sing along"), titles(ok(api.getUserTalent(FORM, other, owner.get_id(), 0, TZ))));
        assertEquals(3, ok(api.getUserPosts(FORM, other, owner.get_id(), 0, TZ)).getResult().size());

        com.talmetec.voxo.model.home_list_model.Result video = ok(api.getUserPosts(FORM, other, owner.get_id(), 0, TZ)).getResult().get(2);
        assertEquals("640", video.getVideo_height());
        assertEquals("Music", video.getCategory());
        assertArrayEquals(new byte[]{7, 7}, new URL(ok(api.getDownloadableLink(videoId)).getResult().getDownload_url()).openStream().readAllBytes());
        assertTrue(ok(api.viewPost(FORM, other, viewer.get_id(), videoId)).getStatus());
        assertTrue(ok(api.likePost(FORM, other, viewer.get_id(), videoId)).getStatus());
        assertFalse(ok(api.likePost(FORM, other, viewer.get_id(), videoId)).getStatus());
        SinglePostDetailModel detail = ok(api.getPostDetial(FORM, other, viewer.get_id(), TZ, videoId));
        assertEquals(1, detail.getResult().get(0).getViews());
        assertEquals(1, detail.getResult().get(0).getLikeCounts());
        assertEquals(Integer.valueOf(1), detail.getResult().get(0).getLikeStatus());
        assertEquals(1, ok(api.getNotificationCount(FORM, token, owner.get_id())).getResult().getCount());
        assertTrue(ok(api.dislikePost(FORM, other, viewer.get_id(), videoId)).getStatus());
        assertEquals(0, ok(api.getPostDetial(FORM, other, viewer.get_id(), TZ, videoId)).getResult().get(0).getLikeCounts());

        String reason = ok(api.getReportReasons(FORM, other, 0)).getResult().get(1).getId();
        assertTrue(ok(api.reportPost(FORM, other, viewer.get_id(), videoId, reason)).getStatus());
        assertFalse(ok(api.reportPost(FORM, other, viewer.get_id(), videoId, reason)).getStatus());
        String goal = ok(api.getUserPosts(FORM, other, owner.get_id(), 0, TZ)).getResult().get(1).get_id();
        assertTrue(ok(api.hideVideo(FORM, other, viewer.get_id(), goal)).getStatus());
        assertEquals(List.of("Match"), titles(ok(api.getHomeList(FORM, other, viewer.get_id(), 0, TZ)), owner.get_id()));
        assertEquals(3, titles(ok(api.getHomeList(FORM, token, owner.get_id(), 0, TZ)), owner.get_id()).size());

        assertEquals("You can delete only your own posts", ok(api.deleteVideo(FORM, other, goal)).getMessage());
        assertTrue(ok(api.deleteVideo(FORM, token, goal)).getStatus());
        assertFalse(ok(api.getPostDetial(FORM, token, owner.get_id(), TZ, goal)).getStatus());
    }

    @Test
    public void searchAndKeywordSuggestions() throws Exception {
        ApiInterface api = api();
        Result u = newUser("Searcher");
        String token = u.getAuth_token();
        String dance = ok(api.getAllCategories()).getResult().get(2).get_id();
        ok(api.uploadPost(text(u.get_id()), text(dance), text("video"), file("content", "d.mp4", "video/mp4", new byte[]{3}),
                text("Zumbaflow tutorial"), text(""), text(u.getChannel_id()), text(""), text(""), text("")));
        ok(api.uploadPost(text(u.get_id()), text(dance), text("image"), file("content", "d.png", "image/png", new byte[]{3}),
                text("Zumbaflow poster"), text(""), text(u.getChannel_id()), text(""), text(""), text("")));

        assertEquals(List.of("Zumbaflow tutorial"), titles(ok(api.search(FORM, token, "zumbaflow", "video", 0, u.get_id(), TZ))));
        assertEquals(List.of("Zumbaflow poster"), titles(ok(api.search(FORM, token, "ZUMBAFLOW", "image", 0, u.get_id(), TZ))));
        assertFalse(ok(api.search(FORM, token, "zumbaflow", "talent", 0, u.get_id(), TZ)).getStatus());
        assertTrue(titles(ok(api.search(FORM, token, "danc", "category", 0, u.get_id(), TZ))).contains("Zumbaflow poster"));
        assertEquals("Searcher", ok(api.searchChannel(FORM, token, "searcher", "channel", 0, u.get_id(), TZ)).getResult().get(0).getName());
        assertEquals("Zumbaflow poster", ok(api.searchKeyword(FORM, token, "flow p", "image", u.get_id())).getResult().get(0).getTitle());
        assertEquals("Dance", ok(api.searchKeyword(FORM, token, "dan", "category", u.get_id())).getResult().get(0).getTitle());
        assertFalse(ok(api.searchKeyword(FORM, token, "qqqq", "video", u.get_id())).getStatus());
        assertEquals(401, code(api.search(FORM, "", "zumbaflow", "video", 0, u.get_id(), TZ)));
    }
}
