/*
 * Opens the comment screen for the shown post, or asks DUMMYUSER sessions to log in first. The
 * post id, a position and the calling screen's class name travel as extras.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.single_post_detail.Result

internal class CommentClickListener(
        private val callback: PostDetailCallback,
        private val mediaObject: Result
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if(HelperClass.getLoggedInWith(callback.screen.activity) == "DUMMYUSER"){
            HelperClass.askTologin(callback.screen.activity)

        } else {
            val commentIntent = Intent(callback.screen.activity, CommentScreen::class.java)
            val bundle = Bundle()
            bundle.putString("POST_ID", mediaObject.id)
            // The position is always 0 here, because this listener serves a single post and not a
            // list.
            bundle.putInt("POST_POSITION", 0)
            bundle.putString("from", SinglePostDetailScreen::class.java.simpleName)
            commentIntent.putExtras(bundle)
            callback.screen.activity.startActivity(commentIntent)
        }
    }
}
