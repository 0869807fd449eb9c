/*
 * Plays a YouTube video whose link arrives in the "VIDEO_LINK" intent extra. init extracts the
 * video id with the inner YouTubeHelper, then starts initializing the player view with this
 * activity as listener, and calls MyPlayer.releaseMyPlayer(true). When the player reports success,
 * onInitializationSuccess loads the stored id. The helper first strips a scheme and domain prefix,
 * then tries its id patterns in order.
 */
package com.talmetec.voxo.activities

import android.os.Bundle
import android.util.Log

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.MyPlayer
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

import java.util.regex.Pattern

class YoutubeVideoActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {
    private val activity = this
    private var youtubeLink: String = ""
    private var youtubeVideoId: String = ""
    private val TAG = "YoutubeVideoScreenTJ"

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?,
                                         wasRestored: Boolean) {
        Log.d(TAG, "Youtube Api initialization successfully")
        // The id was stored in init before initialize was called, so it is ready when this
        // callback arrives.
        player!!.loadVideo(youtubeVideoId);
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?,
                                         result: YouTubeInitializationResult?) {
        Log.d(TAG, "Youtube Api initialization failure")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_video)
        init()
    }

    private fun init() {
        youtubeLink = intent.getStringExtra("VIDEO_LINK")
        youtubeVideoId = YouTubeHelper().extractVideoIdFromUrl(youtubeLink).toString()
        findViewById<YouTubePlayerView>(R.id.youtubeView).initialize(getString(R.string.GOOGLE_API_KEY),this)
        MyPlayer.releaseMyPlayer(true)
    }


    inner class YouTubeHelper {
        internal val youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/"
        internal val videoIdRegex = arrayOf("\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9_\\-]*)")

        fun extractVideoIdFromUrl(url: String): String? {
            var url = url

            url = youTubeLinkWithoutProtocolAndDomain(url)

            for (regex in videoIdRegex) {
                val compiledPattern = Pattern.compile(regex)
                val matcher = compiledPattern.matcher(url)

                // Patterns are tried in array order, and the first capturing group of the first
                // pattern that finds a match is returned.
                if (matcher.find()) {
                    return matcher.group(1)
                }
            }

            return null
        }

        private fun youTubeLinkWithoutProtocolAndDomain(url: String): String {
            var url = url
            val compiledPattern = Pattern.compile(youTubeUrlRegEx)
            val matcher = compiledPattern.matcher(url)

            if (matcher.find()) {
                url = url.replace(matcher.group(), "")
            }

            return url
        }
    }
}
