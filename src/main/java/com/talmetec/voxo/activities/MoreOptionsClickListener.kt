/*
 * When tapped, passes the moreOptions view, the activity and the post's id, content type,
 * thumbnail and author id to the screen's showPostOptions. DUMMYUSER sessions get the login prompt
 * instead.
 */
package com.talmetec.voxo.activities

import android.view.View
import android.widget.RelativeLayout
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.single_post_detail.Result

internal class MoreOptionsClickListener(
    private val callback: PostDetailCallback,
    private val mediaObject: Result
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (HelperClass.getLoggedInWith(callback.screen.activity) == "DUMMYUSER") {
            HelperClass.askTologin(callback.screen.activity)
        } else {
            callback.screen.showPostOptions(
                callback.screen.findViewById<RelativeLayout>(R.id.moreOptions),
                callback.screen.activity,
                mediaObject.id,
                mediaObject.contentType,
                mediaObject.thumbnail,
                mediaObject.userId
            )
        }
    }
}
