/* Stand-in for ExoPlayer 2.11's PlayerView (not served in this API version): a FrameLayout that holds a player and
   a play/pause control; no video is drawn (no renderer is rebuilt). showController() brings the control up for five
   seconds; a tap on it toggles playWhenReady. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private final ImageButton playPause;
    private final Runnable hideController;
    private SimpleExoPlayer player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPause = new ImageButton(context);
        playPause.setVisibility(GONE);
        playPause.setOnClickListener(v -> {
            if (player != null) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
            showController();
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hideController = () -> playPause.setVisibility(GONE);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void showController() {
        playPause.setImageResource(player != null && player.getPlayWhenReady()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playPause.setVisibility(VISIBLE);
        removeCallbacks(hideController);
        postDelayed(hideController, 5000);
    }
}
