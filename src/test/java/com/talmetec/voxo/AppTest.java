package com.talmetec.voxo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendServer;

/** The app's jobs run against the backend stand-in, started once on free ports and named by the app's settings before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected static BackendServer server;
    private static int socketPort;

    @Before
    public void pointAppAtStandIn() throws IOException {
        if (server == null) {
            try (ServerSocket free = new ServerSocket(0)) { socketPort = free.getLocalPort(); }
            server = new BackendServer(0, socketPort).start();
        }
        System.setProperty("voxo.api.url", server.url());
        System.setProperty("voxo.socket.url", "http://127.0.0.1:" + socketPort + "/");
        // FileProvider keeps its roots in a static map, while each test has its own storage folder.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (answers arrive from OkHttp's threads).
     * Gives up after 200 turns, but not before 30 s have passed, so that a slow machine's threads get their time.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        for (int i = 0; i < 200 || System.nanoTime() < deadline; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() {
        idleUntil("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
