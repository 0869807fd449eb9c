/*
 * Starts at the splash screen, which must lead to the introduction screen, then steps through its
 * three slides with the single button. After each press it checks the slide title, which dot is
 * widened and the button label. It then checks that the last press starts the log-in options and
 * finishes the introduction.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.talmetec.voxo.AppTest;
import com.talmetec.voxo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroductionScreenTest extends AppTest {

    /** Slide, selected dot (20 px against 17) and button text after each press of the button. */
    private static void assertSlide(Activity intro, String title, int dot, int button) {
        assertEquals(title, ((TextView) intro.findViewById(R.id.intro_title)).getText().toString());
        int[] dots = {R.id.first_dot, R.id.second_dot, R.id.third_dot};
        // Only the selected dot is 20 wide and the others 17. For example, dot 1 expects widths
        // 17, 20 and 17.
        for (int i = 0; i < 3; i++) assertEquals(i == dot ? 20 : 17, intro.findViewById(dots[i]).getLayoutParams().width);
        // The button reads next on the first two slides and carry on on the last.
        assertEquals(intro.getString(button), ((TextView) intro.findViewById(R.id.verify)).getText().toString());
    }

    @Test
    public void threeSlidesThenCarryOnToLogInOptions() throws Exception {
        // The introduction is reached from the splash screen rather than built directly, which
        // also checks that the splash screen starts it.
        Robolectric.buildActivity(SplashScreen.class).setup();
        IntroductionScreen intro = launch(nextStarted());
        assertSlide(intro, "Share your videos", 0, R.string.next);
        intro.findViewById(R.id.verify).performClick();
        assertSlide(intro, "Show your talent", 1, R.string.next);
        intro.findViewById(R.id.verify).performClick();
        assertSlide(intro, "Go live", 2, R.string.carry_on);
        intro.findViewById(R.id.verify).performClick();
        assertEquals(LogInOptionsScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
