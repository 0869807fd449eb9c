/*
 * Opens a profile screen for the author of the shown post when tapped. Sessions logged in as
 * DUMMYUSER get only the login prompt. All other sessions go to either the user's own profile or
 * another channel's profile.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.single_post_detail.Result

internal class ChannelClickListener(
    private val callback: PostDetailCallback,
    private val mediaObject: Result
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A DUMMYUSER session is only asked to log in, and no screen is opened.
        if (HelperClass.getLoggedInWith(callback.screen.activity) == "DUMMYUSER") {
            HelperClass.askTologin(callback.screen.activity)
        } else {
            val intent: Intent
            // The own-profile screen opens only when the post's author id equals the stored user
            // id; every other post opens the channel screen.
            if (mediaObject.userId == HelperClass.getUserID(callback.screen.activity)) {
                intent = Intent(callback.screen.activity, MyProfileScreen::class.java)

            } else {
                intent = Intent(callback.screen.activity, ChannelProfileScreen::class.java)

            }
            val bundle = Bundle()
            // Both target screens receive the same CHANNEL_ID extra.
            bundle.putString("CHANNEL_ID", mediaObject.channelId)
            intent.putExtras(bundle)
            callback.screen.activity.startActivity(intent)
        }
    }
}
