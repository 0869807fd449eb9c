package com.talmetec.voxo.interfaces;

/**
 * Events of the background player MyPlayer.
 */
public interface MyPlayerListener {

    /**
     * ExoPlayer playback state: 2 buffering, 3 ready, 4 ended.
     */
    void onPlayerStateChanged(Boolean playWhenReady, int playbackState);

    /**
     * "STREAMING_STOPPED" once the player is released.
     */
    void message(String msg);
}
