/*
 * Plays one video link full screen. It sets the full-screen window flag and releases MyPlayer
 * before any playback. It then builds an ExoPlayer, chooses an HLS or a plain extractor source
 * from the link, and prepares it in onCreate. Playback follows the lifecycle: it starts in
 * onResume, pauses in onPause and is released in onDestroy.
 */
package com.talmetec.voxo.activities

import android.net.Uri
import android.os.Bundle
import android.view.WindowManager

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.MyPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/**
 * Full-screen player for the Bundle string VIDEO_LINK (an HLS .m3u8 playlist or a single file).
 * Background radio/stream audio is stopped first.
 */
class VideoViewerScreen : AppBaseActivity() {
    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the window opens without the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_viewer_screen)
        MyPlayer.releaseMyPlayer(true)

        val videoLink = intent.extras!!.getString("VIDEO_LINK")!!
        player = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector())
        findViewById<SimpleExoPlayerView>(R.id.video_view).player = player
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"))
        // A substring test, so an HLS link with a query string, such as ".../index.m3u8?x=1", is
        // still played as HLS.
        val mediaSource: MediaSource = if (videoLink.contains(".m3u8")) {
            // Chunkless preparation lets the player prepare from the playlist without first
            // downloading media segments.
            HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(videoLink))
        } else {
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoLink))
        }
        // prepare only loads the media; playback starts when onResume, which follows onCreate,
        // sets playWhenReady.
        player!!.prepare(mediaSource)
    }

    override fun onResume() {
        super.onResume()
        player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // Clearing playWhenReady keeps the position, so onResume continues from the same point.
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        // Cleared after release so the safe calls in onResume and onPause skip the released
        // player.
        player = null
    }
}
