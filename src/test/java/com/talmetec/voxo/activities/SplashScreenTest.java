/*
 * Robolectric tests of where the splash screen routes and what it caches. On a first run it opens
 * the introduction and stores the intro data, country code and latest version name. A refused
 * intro request is made again after at least a second, and a registered, verified user goes
 * straight to HomeScreen.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.classes.HelperClass;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashScreenTest extends AppTest {

    @Test
    public void firstRunCachesIntroAndOpensIntroduction() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = nextStarted();
        assertEquals(IntroductionScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(HelperClass.retreiveAppIntrosuctionScreenData(splash).contains("title"));
        assertEquals("IN", HelperClass.getCountryISOCode(splash));
        assertEquals("1.0", HelperClass.getLatestVersionName(splash));
        // The installed versionName equals the cached latest version, so no update prompt stands
        // in the way of the route being checked.
        assertEquals("the installed version, so no update prompt", "1.0", splash.getPackageManager().getPackageInfo(splash.getPackageName(), 0).versionName);
    }

    @Test
    public void introRefusedIsAskedAgainASecondLater() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 picks a free local port. Every request is counted and answered with status false,
        // so the intro request is always refused.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = "{\"status\":false}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // Points the app's API at the local server through the voxo.api.url property.
        System.setProperty("voxo.api.url", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        try {
            long start = SystemClock.uptimeMillis();
            Robolectric.buildActivity(SplashScreen.class).setup();
            // Waiting for a second request and comparing uptime checks that the retry came at
            // least 1000 ms after the splash started.
            idleUntil("the intro asked again", () -> asked.get() >= 2);
            assertTrue("asked again no sooner than a second later", SystemClock.uptimeMillis() - start >= 1000);
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void registeredVerifiedUserGoesHome() {
        // Both flags are set to 1 before the splash runs, so it routes to HomeScreen rather than
        // the introduction.
        HelperClass.setRegistered(1, RuntimeEnvironment.getApplication());
        HelperClass.setIsUserVerified(1, RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
    }
}
