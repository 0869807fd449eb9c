package com.talmetec.voxo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talmetec.voxo.activities.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -Pstart, see the README): the backend stand-in starts (AppTest), SplashScreen is launched as
 * the launcher would, runs to the screen it routes to, and that screen is named and saved as target/start/<screen>.png.
 * Kept out of the normal test run by its name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in on " + server.url());
        Robolectric.buildActivity(SplashScreen.class).setup();
        Activity shown = launch(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // slide animations and pictures
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        View decor = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/" + shown.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Showing " + shown.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    }
}
