/* Stand-in for ExoPlayer 2.11's SimpleExoPlayer (not served in this API version): a player without decoding (no
   renderer is rebuilt). It keeps play state, position (advancing with the clock while playing), duration and video
   size (read from the media's metadata), repeat mode and volume, and tells its listeners of state changes on the
   main looper as a player does: prepare -> STATE_BUFFERING then STATE_READY, the end of the media -> STATE_ENDED
   (or back to the start when repeating), stop -> STATE_IDLE; a change of playWhenReady is told too. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final Runnable reachEnd = this::onReachedEnd;

    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = Player.REPEAT_MODE_OFF;
    private int videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private float volume = 1f;
    private long positionMs;
    private long positionAt = SystemClock.uptimeMillis();
    private long durationMs = C.TIME_UNSET;
    // Bumped by prepare, stop and release, so a metadata read that finishes late is dropped.
    private int preparation;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    /**
     * Nothing is loaded or decoded, unlike ExoPlayer; only the media's metadata is read on a new
     * thread. STATE_READY follows once that read ends, even when it failed, where ExoPlayer would
     * report onPlayerError.
     */
    public void prepare(MediaSource mediaSource) {
        int token = ++preparation;
        setState(Player.STATE_BUFFERING);
        Uri uri = mediaSource.getUri();
        new Thread(() -> {
            long[] metadata = readMetadata(uri);
            handler.post(() -> {
                if (token == preparation) {
                    onPrepared(metadata);
                }
            });
        }).start();
    }

    public void stop() {
        freeze();
        preparation++;
        setState(Player.STATE_IDLE);
    }

    public void release() {
        freeze();
        preparation++;
        state = Player.STATE_IDLE;
        handler.removeCallbacks(reachEnd);
        listeners.clear();
        videoListeners.clear();
    }

    /**
     * The windowIndex is ignored, and no onSeekProcessed or onPositionDiscontinuity is sent,
     * unlike ExoPlayer, which seeks within the given window and tells its listeners.
     */
    public void seekTo(int windowIndex, long positionMs) {
        this.positionMs = positionMs;
        positionAt = SystemClock.uptimeMillis();
        if (state == Player.STATE_ENDED) {
            setState(Player.STATE_READY);
        } else {
            reschedule();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == this.playWhenReady) {
            return;
        }
        freeze();
        this.playWhenReady = playWhenReady;
        notifyState();
        reschedule();
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * The mode is only stored: listeners get no onRepeatModeChanged, unlike ExoPlayer.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getVideoScalingMode() {
        return videoScalingMode;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The volume is only stored, since no audio is played.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getCurrentPosition() {
        long position = positionMs + (isAdvancing() ? SystemClock.uptimeMillis() - positionAt : 0);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** The media's length in ms, or C.TIME_UNSET while it is not known (not prepared yet, or unreadable like HLS). */
    public long getDuration() {
        return durationMs;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    /** Duration, width and height of the media (0 when unknown); runs off the main thread. */
    private long[] readMetadata(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<>());
            } else {
                retriever.setDataSource(context, uri);
            }
            long width = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            long height = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            boolean turned = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) % 180 != 0;
            return new long[] {number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION),
                    turned ? height : width, turned ? width : height};
        } catch (RuntimeException e) {
            return new long[] {0, 0, 0};
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // nothing is left open
            }
        }
    }

    private static long number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    private void onPrepared(long[] metadata) {
        durationMs = metadata[0] > 0 ? metadata[0] : C.TIME_UNSET;
        if (metadata[1] > 0 && metadata[2] > 0) {
            for (VideoListener listener : videoListeners) {
                // Rotation and pixel ratio are always 0 and 1f here; for a rotated video, width
                // and height are swapped instead.
                listener.onVideoSizeChanged((int) metadata[1], (int) metadata[2], 0, 1f);
            }
        }
        positionAt = SystemClock.uptimeMillis();
        setState(Player.STATE_READY);
    }

    private void onReachedEnd() {
        positionAt = SystemClock.uptimeMillis();
        if (repeatMode != Player.REPEAT_MODE_OFF) {
            positionMs = 0;
            reschedule();
        } else {
            positionMs = durationMs;
            setState(Player.STATE_ENDED);
        }
    }

    private boolean isAdvancing() {
        return playWhenReady && state == Player.STATE_READY;
    }

    private void freeze() {
        positionMs = getCurrentPosition();
        positionAt = SystemClock.uptimeMillis();
    }

    private void reschedule() {
        handler.removeCallbacks(reachEnd);
        if (isAdvancing() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(reachEnd, Math.max(0, durationMs - positionMs));
        }
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
        reschedule();
    }

    private void notifyState() {
        boolean playWhenReady = this.playWhenReady;
        int state = this.state;
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}
