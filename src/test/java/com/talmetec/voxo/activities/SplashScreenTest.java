package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.classes.HelperClass;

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
        assertEquals("the installed version, so no update prompt", "1.0", splash.getPackageManager().getPackageInfo(splash.getPackageName(), 0).versionName);
    }

    @Test
    public void registeredVerifiedUserGoesHome() {
        HelperClass.setRegistered(1, RuntimeEnvironment.getApplication());
        HelperClass.setIsUserVerified(1, RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
    }
}
