/*
 * Fills the post screen from Intent extras. The heading and description are always set, and the
 * post time is shown as a relative time when present. Without a content_type the method stops
 * there. Otherwise it shows the view, like and comment counts and loads the media. Image posts
 * open the picture full screen on a tap, and every other type opens the video player.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass

/**
 * The whole text of a post with its picture (or video thumbnail). Opened from the post detail
 * screen, sometimes without extras; then it stays empty.
 */
class FullPostActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_post)
        val contentType = intent.getStringExtra("content_type")
        val cloudUrl = intent.getStringExtra("cloud_url")
        val postTime = intent.getStringExtra("post_time")
        findViewById<TextView>(R.id.post_heading).text = intent.getStringExtra("post_heading")
        findViewById<TextView>(R.id.description).text = intent.getStringExtra("des")
        // The post_time string must match the pattern "EE, MMM dd, yyyy hh:mm a" to be turned into
        // milliseconds.
        if (postTime != null) {
            findViewById<TextView>(R.id.post_time).text =
                TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(postTime, "EE, MMM dd, yyyy hh:mm a"), this)
        }
        // Without content_type the counts and media keep their layout defaults.
        if (contentType == null) return
        // Any missing count extra shows as 0.
        findViewById<TextView>(R.id.post_counts).text =
            HelperClass.prettyCount(intent.getIntExtra("views", 0), "views") + "  •  " +
                    HelperClass.prettyCount(intent.getIntExtra("likecount", 0), "likes") + "  •  " +
                    HelperClass.prettyCount(intent.getIntExtra("totalcm", 0), "comments")

        // Images show themselves and open full screen; videos show their thumbnail and play on tap.
        val media = findViewById<ImageView>(R.id.post_media)
        // Any type other than "image" is handled as a video: the "thumnail" extra supplies the
        // picture and cloud_url is passed on as VIDEO_LINK.
        if (contentType == "image") {
            HelperClass.setSquareImage(cloudUrl, media, this)
            media.setOnClickListener {
                // "from" = "server" makes FullScreenImageViewer load the extra as a URL instead of
                // a local file.
                startActivity(Intent(this, FullScreenImageViewer::class.java).putExtra("image", cloudUrl).putExtra("from", "server"))
            }
        } else {
            HelperClass.setSquareImageBlackPlaceHolder(intent.getStringExtra("thumnail"), media, this)
            media.setOnClickListener {
                startActivity(Intent(this, VideoViewerScreen::class.java).putExtra("VIDEO_LINK", cloudUrl))
            }
        }
    }
}
