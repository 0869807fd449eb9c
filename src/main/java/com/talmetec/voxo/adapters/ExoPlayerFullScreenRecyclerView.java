package com.talmetec.voxo.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.language.VoxoApplication;
import com.talmetec.voxo.model.home_list_model.Result;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen talent list (one row per screen, snapped by the caller) with one shared player.
 * When a scroll settles the player moves to the talent row that shows the most; it starts by
 * itself only if autoplay is on in Settings, otherwise a tap on the row starts it. Talent videos
 * are HLS and are read through the application's download cache. When a scroll settles at the
 * end the list broadcasts LOAD_MORE_DATA and REACHED_AT_BOTTOM.
 */
public class ExoPlayerFullScreenRecyclerView extends RecyclerView {
    // Shared with the adapter: the caller keeps appending pages to the same list.
    private List<Result> mediaObjects = new ArrayList<>();
    private SimpleExoPlayer videoPlayer;
    private SimpleExoPlayerView videoSurfaceView;
    // Row the player is attached to and its adapter position; null and -1 when none.
    private PlayerViewHolderFullScreen playingHolder;
    private int playPosition = -1;
    private boolean isMuted = false;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    // Shows the remaining time of the playing video, refreshed every second; live streams have none.
    private final Runnable timerUpdate = new Runnable() {
        @Override
        public void run() {
            if (videoPlayer != null && playingHolder != null) {
                if (videoPlayer.getDuration() == C.TIME_UNSET) {
                    return;
                }
                long remaining = Math.max(videoPlayer.getDuration() - videoPlayer.getCurrentPosition(), 0);
                playingHolder.videoTimer.setText(HelperClass.convertSecondsIntoHours((int) (remaining / 1000)));
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    public ExoPlayerFullScreenRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public ExoPlayerFullScreenRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    boolean isEndOfList = !canScrollVertically(1);
                    if (isEndOfList) {
                        getContext().sendBroadcast(new Intent("LOAD_MORE_DATA"));
                        getContext().sendBroadcast(new Intent("REACHED_AT_BOTTOM"));
                    }
                    playVideo(isEndOfList);
                }
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // A row scrolled out (and about to be recycled) gives the player back.
                if (playingHolder != null && playingHolder.itemView == view) {
                    resetVideoView();
                }
            }
        });
    }

    public void setMediaObjects(List<Result> mediaObjects) {
        this.mediaObjects = mediaObjects;
    }

    /**
     * Attaches the player to the talent row that shows the most, or with isEndOfList to the last
     * talent row on screen.
     */
    public void playVideo(boolean isEndOfList) {
        PlayerViewHolderFullScreen target = null;
        int targetPosition = -1;
        int mostVisible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (!(child.getTag() instanceof PlayerViewHolderFullScreen) || position < 0 || position >= mediaObjects.size()
                    || !"talent".equals(mediaObjects.get(position).getContent_type())) {
                continue;
            }
            int visible = Math.min(child.getBottom(), getHeight()) - Math.max(child.getTop(), 0);
            if (visible > 0 && (isEndOfList || visible > mostVisible)) {
                mostVisible = visible;
                target = (PlayerViewHolderFullScreen) child.getTag();
                targetPosition = position;
            }
        }
        if (target == null) {
            return;
        }
        boolean autoplay = HelperClass.getAutoplayStatus(getContext()) == 1;
        if (target == playingHolder && targetPosition == playPosition) {
            if (autoplay) {
                videoPlayer.setPlayWhenReady(true);
                showPlayPause();
            }
            return;
        }
        resetVideoView();
        if (videoPlayer == null) {
            createPlayer();
        }
        playingHolder = target;
        playPosition = targetPosition;
        // Below the cover and the controls that share the container.
        target.mediaContainer.addView(videoSurfaceView, 0);
        target.progressBar.setVisibility(VISIBLE);
        target.videoTimer.setVisibility(VISIBLE);
        target.volumeControl.setImageResource(isMuted ? R.drawable.ic_mute : R.drawable.ic_unmute);
        target.volumeControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isMuted = !isMuted;
                videoPlayer.setVolume(isMuted ? 0f : 1f);
                playingHolder.volumeControl.setImageResource(isMuted ? R.drawable.ic_mute : R.drawable.ic_unmute);
            }
        });
        // A tap on the media is forwarded here by the row, so it pauses and resumes.
        target.playPauseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPlayer.setPlayWhenReady(!videoPlayer.getPlayWhenReady());
                showPlayPause();
            }
        });
        VoxoApplication application = (VoxoApplication) getContext().getApplicationContext();
        videoPlayer.prepare(new HlsMediaSource.Factory(application.buildDataSourceFactoryWithSimpleCache())
                .setAllowChunklessPreparation(true)
                .createMediaSource(Uri.parse(mediaObjects.get(targetPosition).getContent_url())));
        videoPlayer.setPlayWhenReady(autoplay);
        showPlayPause();
    }

    private void createPlayer() {
        videoPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultTrackSelector());
        videoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        videoPlayer.setVolume(isMuted ? 0f : 1f);
        videoSurfaceView = new SimpleExoPlayerView(getContext());
        videoSurfaceView.setPlayer(videoPlayer);
        videoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playingHolder == null) {
                    return;
                }
                if (playbackState == Player.STATE_BUFFERING) {
                    playingHolder.progressBar.setVisibility(VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    // The cover lies over the container; the picture shows once ready.
                    playingHolder.progressBar.setVisibility(GONE);
                    playingHolder.mediaCoverImage.setVisibility(INVISIBLE);
                    timerHandler.removeCallbacks(timerUpdate);
                    timerHandler.post(timerUpdate);
                }
            }
        });
    }

    // The play icon shows while the attached row is paused.
    private void showPlayPause() {
        if (playingHolder != null) {
            playingHolder.playPauseIcon.setVisibility(videoPlayer.getPlayWhenReady() ? INVISIBLE : VISIBLE);
        }
    }

    // Takes the player off its row and puts the row's cover back.
    private void resetVideoView() {
        timerHandler.removeCallbacks(timerUpdate);
        if (videoSurfaceView != null && videoSurfaceView.getParent() != null) {
            ((ViewGroup) videoSurfaceView.getParent()).removeView(videoSurfaceView);
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        if (playingHolder != null) {
            playingHolder.mediaCoverImage.setVisibility(VISIBLE);
            playingHolder.progressBar.setVisibility(GONE);
            playingHolder.videoTimer.setVisibility(INVISIBLE);
            playingHolder.playPauseIcon.setVisibility(VISIBLE);
            playingHolder.playPauseIcon.setOnClickListener(null);
            playingHolder.volumeControl.setOnClickListener(null);
        }
        playingHolder = null;
        playPosition = -1;
    }

    public void onPausePlayer() {
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            showPlayPause();
        }
    }

    public void releasePlayer() {
        resetVideoView();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        videoSurfaceView = null;
    }
}
