package stub.backend;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.get_stream_comments.GetStreamCommentsModel;
import com.talmetec.voxo.model.login_with_email_model.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static stub.backend.Backend.*;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Test
    public void goLiveWatchCommentOverSocketAndApiThenStop() throws Exception {
        ApiInterface api = api();
        Result host = newUser("Host"), fan = newUser("Watcher");
        String token = "Bearer " + host.getAuth_token(), fanToken = "Bearer " + fan.getAuth_token();
        String name = host.get_id() + System.currentTimeMillis();
        assertEquals(401, code(api.startStreaming(FORM, "Bearer x", name, host.get_id())));
        assertEquals(name, ok(api.startStreaming(FORM, token, name, host.get_id())).getResult().getLiveStreamingId());
        com.talmetec.voxo.model.live_users_list_model.Result live = ok(api.getLiveUsersList(FORM, fanToken, 0, TZ)).getResult().get(0);
        assertEquals("Host", live.getUsername());
        assertEquals(0, live.getStatus());
        assertTrue(ok(api.joinLiveSteaming(FORM, fanToken, live.getLiveStremingId(), fan.get_id())).getStatus());
        assertEquals(1, ok(api.getStreamViews(FORM, host.getAuth_token(), name)).getResult().getCount());
        assertTrue(ok(api.generateLiveStreamingThumb(FORM, token, name)).getStatus());
        assertFalse(ok(api.getStreamComments(FORM, token, name, TZ)).getStatus());

        // both screens listen on the event named after the stream; the viewer sends "send_comment"
        BlockingQueue<JSONObject> atHost = new ArrayBlockingQueue<>(4);
        Socket hostSocket = IO.socket(System.getProperty("voxo.socket.url")), fanSocket = IO.socket(System.getProperty("voxo.socket.url"));
        hostSocket.on(name, args -> atHost.add((JSONObject) args[0]));
        hostSocket.connect();
        fanSocket.connect();
        try {
            long until = System.currentTimeMillis() + 10000;
            while (!(hostSocket.connected() && fanSocket.connected()) && System.currentTimeMillis() < until) Thread.sleep(50);
            JSONObject comment = new JSONObject();
            comment.put("message", "Hello host").put("live_streaming_id", name).put("username", "Watcher").put("user_id", fan.get_id())
                    .put("user_pic", "").put("timezone", TZ);
            fanSocket.emit("send_comment", comment);
            JSONObject got = atHost.poll(10, TimeUnit.SECONDS);
            assertEquals("Hello host", got.getString("message"));
            assertEquals(fan.get_id(), got.getString("user_id"));
            assertFalse(got.getString("updated_at").isEmpty());

            assertEquals("Over the API", ok(api.sendCommentOnStream(FORM, fanToken, name, fan.get_id(), "Over the API", TZ)).getResult().getMessage());
            assertEquals("Over the API", atHost.poll(10, TimeUnit.SECONDS).getString("message"));
        } finally {
            hostSocket.disconnect();
            fanSocket.disconnect();
        }
        GetStreamCommentsModel all = ok(api.getStreamComments(FORM, token, name, TZ));
        assertEquals("Over the API", all.getResult().get(0).getMessage());
        assertEquals("Watcher", all.getResult().get(1).getName());
        assertFalse(ok(api.checkNewStreamComments(FORM, token, host.get_id(), name, TZ)).getStatus());
        ok(api.sendCommentOnStream(FORM, fanToken, name, fan.get_id(), "One more", TZ));
        assertEquals("One more", ok(api.checkNewStreamComments(FORM, token, host.get_id(), name, TZ)).getResult().get(0).getMessage());

        assertTrue(ok(api.leaveStream(FORM, fanToken, name, fan.get_id())).getStatus());
        assertEquals(0, ok(api.getStreamViews(FORM, token, name)).getResult().getCount());
        assertTrue(ok(api.stopStreaming(FORM, token, name)).getStatus());
        assertEquals("This live stream has ended", ok(api.joinLiveSteaming(FORM, fanToken, name, fan.get_id())).getMessage());
    }
}
