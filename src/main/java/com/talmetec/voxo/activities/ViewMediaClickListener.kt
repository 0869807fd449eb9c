/*
 * Opens the post's content URL in the full-screen image viewer, marked as coming from the server.
 * Before that it calls the screen's viewPost with the total_views label.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.view.View
import com.talmetec.voxo.R
import com.talmetec.voxo.model.single_post_detail.Result

internal class ViewMediaClickListener(private val callback: PostDetailCallback, private val mediaObject: Result) : View.OnClickListener {

    override fun onClick(view: View?) {
        val i = Intent(callback.screen.activity, FullScreenImageViewer::class.java)
        i.putExtra("image", mediaObject.contentUrl)
        i.putExtra("from", "server")
        // viewPost runs on every tap, before the viewer starts, so repeated taps call it again
        // each time.
        callback.screen.viewPost(callback.screen.activity, mediaObject.id, callback.screen.findViewById(R.id.total_views))
        callback.screen.activity.startActivity(i)
    }
}
