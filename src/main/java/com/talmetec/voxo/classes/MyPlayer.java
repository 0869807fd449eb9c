/*
 * Keeps one ExoPlayer in static fields shared by every MyPlayer object; an instance only holds the
 * activity, url and listener used to start it. initializePlayer releases any running player,
 * builds a new one, stores its listener and url in the static fields, and starts playback at once.
 * Player state changes go to the instance's listener, while a playback error releases the player
 * and sends "STREAMING_STOPPED" through the stored static listener. The static methods
 * releaseMyPlayer and isMyPlayerPlaying act on whichever player was started last.
 */
package com.talmetec.voxo.classes;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.talmetec.voxo.interfaces.MyPlayerListener;

/**
 * The one background audio player of the app (radio and audio channels). Starting a station
 * replaces the one playing; releaseMyPlayer stops it from any screen that starts other media.
 */
public class MyPlayer {

    /**
     * Url of the station playing, null when nothing plays.
     */
    public static String streaming_url;
    /**
     * Null whenever no player exists; releaseMyPlayer and isMyPlayerPlaying test this first.
     */
    private static SimpleExoPlayer player;
    /**
     * Kept static so releaseMyPlayer, a static method, can reach the listener of the latest
     * player.
     */
    private static MyPlayerListener playerListener;

    private final Activity activity;
    private final String url;
    private final MyPlayerListener listener;

    public MyPlayer(Activity activity, String url, String thumbnail, String title, String description, MyPlayerListener listener) {
        this.activity = activity;
        this.url = url;
        this.listener = listener;
    }

    public void initializePlayer() {
        // Must come before the static player is overwritten, or the old player would keep running
        // with no reference left to release it; false means the replaced station's listener is not
        // told it stopped.
        releaseMyPlayer(false);
        player = ExoPlayerFactory.newSimpleInstance(activity, new DefaultTrackSelector());
        playerListener = listener;
        streaming_url = url;
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                releaseMyPlayer(true);
            }
        });
        player.prepare(buildMediaSource(Uri.parse(url)));
        player.setPlayWhenReady(true);
    }

    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity, "exoPlayer");
        // Tests the url field, not the uri argument; any url containing ".m3u8", even before a
        // query string, gets an HLS source, and everything else is read as a progressive stream.
        if (url.contains(".m3u8")) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Stops and frees the player; with notify its listener gets "STREAMING_STOPPED".
     */
    public static void releaseMyPlayer(boolean notify) {
        // Makes repeated calls harmless: a second call finds null and returns without notifying.
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        streaming_url = null;
        if (notify) {
            playerListener.message("STREAMING_STOPPED");
        }
    }

    public static boolean isMyPlayerPlaying() {
        // playWhenReady stays true while buffering, so this reports that playback was requested,
        // not that sound is coming out.
        return player != null && player.getPlayWhenReady();
    }
}
