/*
 * Checks the channel stream screen opened from Home. A tapped radio station plays and shows a
 * pause icon, and switching stations resets the first row. Opening a TV channel stops the radio
 * and clears the player's URL. icon() reads which drawable resource a row's image was built from,
 * which is how play and pause are told apart.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInTest;
import com.talmetec.voxo.classes.MyPlayer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChannelStreamsTest extends SignedInTest {

    /**
     * Returns the resource id the drawable was created from, so it can be compared with
     * R.drawable.ic_play or ic_pause.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.fullscreen_content)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void radioPlaysInTheBackgroundUntilAVideoChannelOpens() throws Exception {
        home().findViewById(R.id.channel_stream_layout).performClick();
        ChannelStreamListScreen screen = launch(nextStarted());
        RecyclerView radios = screen.findViewById(R.id.recycler_audio_channels);
        RecyclerView tv = screen.findViewById(R.id.recycler_video_channels);
        // The radio list is counted by laid-out rows, but the TV list by adapter items, because
        // its page is not showing yet.
        idleUntil("both channel lists", () -> radios.getChildCount() == 3 && tv.getAdapter() != null && tv.getAdapter().getItemCount() == 3);

        radios.getChildAt(0).findViewById(R.id.item_layout).performClick();
        idleUntil("the first station to play", () -> icon(radios.getChildAt(0)) == R.drawable.ic_pause);
        assertTrue(MyPlayer.isMyPlayerPlaying());
        assertTrue(MyPlayer.streaming_url.endsWith("files/silence.wav"));

        // Starting a second station must switch the first row back to play and hide its tick.
        radios.getChildAt(1).findViewById(R.id.item_layout).performClick();
        idleUntil("the second station to play", () -> icon(radios.getChildAt(1)) == R.drawable.ic_pause);
        assertEquals(R.drawable.ic_play, icon(radios.getChildAt(0)));
        assertEquals(View.GONE, radios.getChildAt(0).findViewById(R.id.tick_icon_layout).getVisibility());

        // Page index 1 holds the video channels; showing it lets their rows be laid out.
        screen.<androidx.viewpager.widget.ViewPager>findViewById(R.id.channelStreamViewPager).setCurrentItem(1);
        idleUntil("the video channels to show", () -> tv.getChildCount() == 3);
        tv.getChildAt(1).findViewById(R.id.item_layout).performClick();
        Intent viewer = nextStarted();
        // The second TV channel's link is built from the test server's address.
        assertEquals(server.url() + "media/tv2.m3u8", viewer.getStringExtra("VIDEO_LINK"));
        launch(viewer);
        // Opening the viewer stops the radio; the row, the player flag and the stream URL all
        // reset.
        idleUntil("the station to stop", () -> icon(radios.getChildAt(1)) == R.drawable.ic_play);
        assertFalse(MyPlayer.isMyPlayerPlaying());
        assertNull(MyPlayer.streaming_url);
        assertEquals(View.GONE, radios.getChildAt(1).findViewById(R.id.tick_icon_layout).getVisibility());

        // Left at once: the lists' first loads, a second later, find no screen.
        Robolectric.buildActivity(ChannelStreamListScreen.class).setup().pause().stop().destroy();
        // Two seconds of main-looper time cover the one-second delayed loads, so they run inside
        // this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
