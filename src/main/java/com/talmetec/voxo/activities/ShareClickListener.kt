/*
 * Shares a link to the shown post through the system share sheet, as plain text with the app name
 * as the subject.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.view.View
import com.talmetec.voxo.R
import com.talmetec.voxo.model.single_post_detail.Result

internal class ShareClickListener(
        private val callback: PostDetailCallback,
        private val mediaObject: Result
) : View.OnClickListener {

    override fun onClick(view: View?) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, callback.screen.activity.getString(R.string.app_name))
            // The post id is appended to the fixed link prefix as it is, so id 42 ends the text
            // with shared_id=42.
            val shareMessage = "https://www.postlinks.example/get/post/shared_id=" + mediaObject.id
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            // A chooser is shown on every tap; any failure to start it is caught and printed.
            callback.screen.activity.startActivity(Intent.createChooser(shareIntent, "choose one"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
