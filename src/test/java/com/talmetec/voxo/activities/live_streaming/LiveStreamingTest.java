/*
 * Runs a whole live stream with real sockets: the broadcaster goes live, a viewer watches and
 * comments, the stream ends, and the server's list records each step. Users switch with logInAs,
 * so each API call and screen uses whoever is logged in at that moment. A local ServerSocket takes
 * the app's RTMP connection in place of a media server, and system properties point the app at it
 * and at the comment socket. The second test points the comment socket at a closed port to check
 * that comments then go through the REST API.
 */
package com.talmetec.voxo.activities.live_streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInTest;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.model.live_users_list_model.Result;

import io.antmedia.android.broadcaster.LiveVideoBroadcaster;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class LiveStreamingTest extends SignedInTest {
    /**
     * Receives the broadcaster's RTMP connection; it is opened in the first test and closed after
     * each test.
     */
    private ServerSocket rtmp;

    @After
    public void closeRtmp() throws IOException {
        if (rtmp != null) rtmp.close();
    }

    /**
     * Lists streams for whoever is logged in at call time, page 0, in the default time zone.
     */
    static List<Result> streams() throws IOException {
        return api().getLiveUsersList("application/x-www-form-urlencoded",
                HelperClass.getAuthToken(RuntimeEnvironment.getApplication()), 0, TimeZone.getDefault().getID()).execute().body().getResult();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void goLiveWhileAViewerWatchesAndComments() throws Exception {
        // userEmail and userId belong to the signed-in user, who becomes the broadcaster; nanoTime
        // keeps the viewer's name unique across runs.
        String broadcaster = userEmail, viewer = "Ravi " + System.nanoTime();
        String viewerId = signUp(viewer);
        viewer = email(viewer);
        String token = "Bearer " + HelperClass.getAuthToken(app);
        // Starting and stopping a stream under the viewer's id plus "1" leaves one ended stream,
        // which is the one row the list must show before going live.
        api().startStreaming("application/x-www-form-urlencoded", token, viewerId + "1", viewerId).execute();
        api().stopStreaming("application/x-www-form-urlencoded", token, viewerId + "1").execute();
        logInAs(broadcaster);
        // Port 0 asks for any free port; the property then sends the app's RTMP URL to it.
        rtmp = new ServerSocket(0);
        System.setProperty("voxo.rtmp.url", "rtmp://127.0.0.1:" + rtmp.getLocalPort() + "/live/");
        AtomicBoolean connected = new AtomicBoolean();
        // Accepts one connection, marks it as made and reads one byte: the first byte sent, -1 if
        // the peer closes before sending, or -2 on an I/O error.
        CompletableFuture<Integer> pushed = CompletableFuture.supplyAsync(() -> {
            try (Socket s = rtmp.accept(); InputStream in = s.getInputStream()) { connected.set(true); return in.read(); }
            catch (IOException e) { return -2; }
        });

        home().findViewById(R.id.live_streaming_layout).performClick();
        LiveUsersListScreen list = launch(nextStarted());
        RecyclerView grid = list.findViewById(R.id.recycler_live_users);
        idleUntil("the ended stream and the go live button", () -> grid.getChildCount() == 1 && list.findViewById(R.id.golive_icon).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.golive_icon).performClick();
        Intent goLive = nextStarted();
        // Going live closes the list screen.
        assertTrue(list.isFinishing());

        LiveVideoBroadcaster service = Robolectric.setupService(LiveVideoBroadcaster.class);
        // Registers the service's binder so GoLiveScreen's bindService call receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LiveVideoBroadcaster.class), service.onBind(goLive));
        GoLiveScreen live = launch(goLive);
        idleUntil("the service to connect", () -> true);
        live.findViewById(R.id.mBroadcastControlButton).performClick();
        idleUntil("the broadcast", () -> live.findViewById(R.id.stopLiveStreaming).getVisibility() == View.VISIBLE);
        assertTrue(service.isConnected() && connected.get());
        // The new stream is first in the list, status 0 while live, with an id that begins with
        // the broadcaster's user id.
        Result stream = streams().get(0);
        assertEquals(0, stream.getStatus());
        assertTrue(stream.getLiveStremingId().startsWith(userId));

        logInAs(viewer);
        LiveUsersListScreen list2 = launch(new Intent(app, LiveUsersListScreen.class));
        RecyclerView grid2 = list2.findViewById(R.id.recycler_live_users);
        // The viewer sees two rows, the live stream first and the ended one second.
        idleUntil("the live and the ended stream", () -> grid2.getChildCount() == 2);
        grid2.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent watch = nextStarted();
        assertEquals(stream.getLiveStremingId(), watch.getStringExtra("LIVE_STREAMING_ID"));
        WatchLiveStreamingScreen watcher = launch(watch);
        idleUntil("the viewer count", () -> text(watcher, R.id.watchingPersonCount).equals("1"));
        idleUntil("the broadcaster's viewer count", () -> text(live, R.id.watchingPersonCount).equals("1"));

        // Reads GoLiveScreen's private field socket by reflection; the comment is only sent once
        // that socket is connected, or it could be missed.
        idleUntil("the broadcaster's comment socket", () -> ReflectionHelpers.<com.github.nkzawa.socketio.client.Socket>getField(live, "socket").connected());
        watcher.<EditText>findViewById(R.id.commentEditText).setText("Hello from Ravi");
        watcher.findViewById(R.id.send_comment_btn).performClick();
        RecyclerView comments = live.findViewById(R.id.recycler_all_comments);
        idleUntil("the comment at the broadcaster", () -> comments.getChildCount() == 1);
        assertEquals("Hello from Ravi", ((TextView) comments.getChildAt(0).findViewById(R.id.comment)).getText().toString());
        // The viewer's box empties once its comment is sent.
        idleUntil("the viewer's own comment", () -> text(watcher, R.id.commentEditText).isEmpty());

        idleUntil("the thumbnail made 15 s in", () -> {
            // IOException is rethrown unchecked, since the condition lambda cannot throw a checked
            // exception.
            try { return !streams().get(0).getThumbnail().isEmpty(); } catch (IOException e) { throw new IllegalStateException(e); }
        });
        watcher.onBackPressed();
        idleUntil("the viewer to leave", watcher::isFinishing);
        // Leaving drops the broadcaster's viewer count back to "0".
        idleUntil("no viewer left", () -> text(live, R.id.watchingPersonCount).equals("0"));

        // The broadcaster logs back in so the stop call uses their token.
        logInAs(broadcaster);
        live.findViewById(R.id.stopLiveStreaming).performClick();
        idleUntil("the stream to end", () -> live.findViewById(R.id.mBroadcastControlButton).getVisibility() == View.VISIBLE);
        // Waits at most 5 seconds for the RTMP reader; -1 means the connection was closed with no
        // byte read.
        assertEquals(-1, (int) pushed.get(5, TimeUnit.SECONDS));
        // The server marks the ended stream with status 1.
        idleUntil("the stand-in to end it", () -> {
            try { return streams().get(0).getStatus() == 1; } catch (IOException e) { throw new IllegalStateException(e); }
        });
    }

    @Test
    public void withTheSocketDownAViewersCommentGoesThroughTheApi() throws Exception {
        // Starts a stream straight through the API under the user id plus "rest", with no
        // broadcaster screen.
        String form = "application/x-www-form-urlencoded", streamId = userId + "rest";
        api().startStreaming(form, "Bearer " + HelperClass.getAuthToken(app), streamId, userId).execute();
        signUp("Mina " + System.nanoTime());
        String socketUrl = System.getProperty("voxo.socket.url");
        // Opening and then closing a ServerSocket gives a port nothing listens on, so the comment
        // socket cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("voxo.socket.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            WatchLiveStreamingScreen watcher = launch(new Intent(app, WatchLiveStreamingScreen.class)
                    .putExtra("LIVE_STREAMING_ID", streamId).putExtra("LIVE_STREAMING_LINK", server.url() + "live/" + streamId + ".m3u8"));
            idleUntil("the viewer count", () -> text(watcher, R.id.watchingPersonCount).equals("1"));
            watcher.<EditText>findViewById(R.id.commentEditText).setText("Over the API");
            watcher.findViewById(R.id.send_comment_btn).performClick();
            RecyclerView comments = watcher.findViewById(R.id.recycler_all_comments_watching_stream);
            idleUntil("the comment shown", () -> comments.getChildCount() == 1 && text(watcher, R.id.commentEditText).isEmpty());
            assertEquals("Over the API", ((TextView) comments.getChildAt(0).findViewById(R.id.comment)).getText().toString());
            // The comment also reached the server and comes back first from the stream's comment
            // list.
            assertEquals("Over the API", api().getStreamComments(form, "Bearer " + HelperClass.getAuthToken(app), streamId, "UTC")
                    .execute().body().getResult().get(0).getMessage());
        } finally {
            // Puts the socket URL back for the tests that run after this one.
            System.setProperty("voxo.socket.url", socketUrl);
        }
    }
}
