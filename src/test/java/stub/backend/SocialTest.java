package stub.backend;

import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.channel_detail_model.ChannelDetialModel;
import com.talmetec.voxo.model.login_with_email_model.Result;
import com.talmetec.voxo.model.notification_list_model.NotificationListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static stub.backend.Backend.*;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Test
    public void channelsAndSubscriptions() throws Exception {
        ApiInterface api = api();
        Result owner = newUser("Chan"), fan = newUser("Fan");
        String token = owner.getAuth_token(), fanToken = "Bearer " + fan.getAuth_token();
        String category = ok(api.getAllCategories()).getResult().get(1).get_id();
        assertEquals(401, code(api.createChannel("nope", owner.get_id(), "Jokes", "", "", "", "", category, "", "", "")));
        assertFalse(ok(api.createChannel(token, owner.get_id(), " ", "", "", "", "", category, "", "", "")).getStatus());
        assertTrue(ok(api.createChannel(token, text(owner.get_id()), text("Jokes"), text("555"), text("c@example.com"),
                file("profile_pic", "cover.png", "image/png", new byte[]{5}), text("Daily jokes"), text(category), text("Goa"), text("15.2"), text("73.9"))).getStatus());
        com.talmetec.voxo.model.search_channel_model.Result jokes = ok(api.getUserChannels(FORM, "Bearer " + token, 0, owner.get_id(), TZ)).getResult().get(1);
        assertEquals("Jokes", jokes.getName());
        assertEquals("Comedy", jokes.getCategory());

        String subscription = ok(api.subscribeChannel(FORM, fanToken, fan.get_id(), jokes.getId())).getResult().getId();
        assertFalse(ok(api.subscribeChannel(FORM, fanToken, fan.get_id(), jokes.getId())).getStatus());
        assertFalse(ok(api.subscribeChannel(FORM, token, owner.get_id(), jokes.getId())).getStatus());
        ChannelDetialModel detail = ok(api.getChannelDetail(FORM, fanToken, jokes.getId(), fan.get_id(), 0, TZ));
        assertEquals(1, detail.getResult().getSubscriber_count());
        assertEquals(1, detail.getResult().getSubscribe_status());
        assertEquals(subscription, detail.getResult().getSubscription_id());
        assertTrue(detail.getResult().getWallPic().contains("cover.png"));
        assertEquals("Fan", ok(api.getSubscribersList(FORM, token, jokes.getId(), 0)).getResult().get(0).getName());
        assertEquals("Jokes", ok(api.getSubscriberedChannelsList(FORM, fanToken, fan.get_id(), 0)).getResult().get(0).getChannelName());

        assertTrue(ok(api.unsubscribeChannel(FORM, fanToken, subscription)).getStatus());
        assertFalse(ok(api.unsubscribeChannel(FORM, fanToken, subscription)).getStatus());
        assertEquals(0, ok(api.getChannelDetail(FORM, fanToken, jokes.getId(), fan.get_id(), 0, TZ)).getResult().getSubscribe_status());
        assertFalse(ok(api.getSubscriberedChannelsList(FORM, fanToken, fan.get_id(), 0)).getStatus());
    }

    @Test
    public void commentsRepliesAndNotifications() throws Exception {
        ApiInterface api = api();
        Result owner = newUser("Poster"), fan = newUser("Commenter");
        String token = owner.getAuth_token(), fanToken = fan.getAuth_token();
        ok(api.uploadPost(text(owner.get_id()), text(""), text("video"), file("content", "v.mp4", "video/mp4", new byte[]{1}),
                text("Talk"), text(""), text(""), text(""), text(""), text("")));
        String post = ok(api.getUserPosts(FORM, token, owner.get_id(), 0, TZ)).getResult().get(0).get_id();

        assertFalse(ok(api.getAllComments(FORM, token, post, 0, TZ)).getStatus());
        String comment = ok(api.postComment(FORM, fanToken, fan.get_id(), post, null, 0, "Nice one", TZ)).getResult().get_id();
        assertFalse(ok(api.postComment(FORM, fanToken, fan.get_id(), post, "404", 1, "reply", TZ)).getStatus());
        assertEquals("Thanks", ok(api.postComment(FORM, token, owner.get_id(), post, comment, 1, "Thanks", TZ)).getResult().getMessage());
        assertEquals("Nice one", ok(api.getAllComments(FORM, token, post, 0, TZ)).getResult().get(0).getComment());
        assertEquals("Poster", ok(api.getAllReply(FORM, token, comment, 0, TZ)).getResult().get(0).getName());
        assertEquals(2, ok(api.getPostDetial(FORM, token, owner.get_id(), TZ, post)).getResult().get(0).getCommentCounts());

        assertEquals(1, ok(api.getNotificationCount(FORM, token, owner.get_id())).getResult().getCount());
        NotificationListModel notes = ok(api.getNotificationsList(FORM, fanToken, fan.get_id(), 0, TZ));
        assertEquals("Poster replied to your comment", notes.getResult().get(0).getMessage());
        assertEquals(post, notes.getResult().get(0).getPost_id());
        String note = ok(api.getNotificationsList(FORM, token, owner.get_id(), 0, TZ)).getResult().get(0).getId();
        assertTrue(ok(api.seenNotification(FORM, token, note)).getStatus());
        assertEquals(0, ok(api.getNotificationCount(FORM, token, owner.get_id())).getResult().getCount());
        assertEquals(1, ok(api.getNotificationsList(FORM, token, owner.get_id(), 0, TZ)).getResult().get(0).getSeen_status());
        assertTrue(ok(api.hideNotification(FORM, token, note)).getStatus());
        assertFalse(ok(api.getNotificationsList(FORM, token, owner.get_id(), 0, TZ)).getStatus());
        assertEquals(401, code(api.getNotificationsList(FORM, null, owner.get_id(), 0, TZ)));
    }

    @Test
    public void watchLaterAndPlaylists() throws Exception {
        ApiInterface api = api();
        Result u = newUser("Lister");
        String token = u.getAuth_token();
        ok(api.uploadPost(text(u.get_id()), text(""), text("video"), file("content", "w.mp4", "video/mp4", new byte[]{1}),
                text("Later"), text(""), text(""), text(""), text(""), text("")));
        String post = ok(api.getUserPosts(FORM, token, u.get_id(), 0, TZ)).getResult().get(0).get_id();

        assertTrue(ok(api.watchLater(FORM, token, u.get_id(), post)).getStatus());
        assertFalse(ok(api.watchLater(FORM, token, u.get_id(), post)).getStatus());
        com.talmetec.voxo.model.watch_later_list_model.Result later = ok(api.getWatchLaterList(FORM, token, u.get_id(), 0, TZ)).getResult().get(0);
        assertEquals("Later", later.getTitle());
        assertTrue(ok(api.removeFromWatchLater(FORM, token, later.getId())).getStatus());
        assertFalse(ok(api.getWatchLaterList(FORM, token, u.get_id(), 0, TZ)).getStatus());

        assertTrue(ok(api.createPlaylist(FORM, token, "Faves", u.get_id())).getStatus());
        assertFalse(ok(api.createPlaylist(FORM, token, "faves", u.get_id())).getStatus());
        String list = ok(api.getPlaylist(FORM, token, u.get_id(), 0)).getResult().get(0).getId();
        assertTrue(ok(api.addToPlayList(FORM, token, list, u.get_id(), post, "http://thumb")).getStatus());
        assertFalse(ok(api.addToPlayList(FORM, token, list, u.get_id(), post, "http://thumb")).getStatus());
        assertEquals(1, ok(api.getPlaylist(FORM, token, u.get_id(), 0)).getResult().get(0).getVideoCount());
        com.talmetec.voxo.model.my_playlist_model.Result video = ok(api.getUserPlaylistVideos(FORM, token, list, 0, TZ)).getResult().get(0);
        assertEquals("Later", video.getVideoTitle());
        assertTrue(ok(api.removeFromPlaylist(FORM, token, video.getId())).getStatus());
        assertFalse(ok(api.getUserPlaylistVideos(FORM, token, list, 0, TZ)).getStatus());
        assertTrue(ok(api.deletePlaylist(FORM, token, list)).getStatus());
        assertFalse(ok(api.getPlaylist(FORM, token, u.get_id(), 0)).getStatus());
    }
}
