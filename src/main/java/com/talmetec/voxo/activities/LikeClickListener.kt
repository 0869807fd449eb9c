/*
 * Toggles the like state of the shown post when tapped. The like icon's tag, "liked" or
 * "disliked", decides whether the screen's dislikePost or likePost is called. The icon's tint is
 * switched at once, before any response arrives. The tag itself is not changed here, so the next
 * tap follows it only after something else updates it, as DislikePostCallback does after a
 * successful unlike. DUMMYUSER sessions get only the login prompt.
 */
package com.talmetec.voxo.activities

import android.view.View
import android.widget.ImageView
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.single_post_detail.Result
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

internal class LikeClickListener(
    private val callback: PostDetailCallback,
    private val mediaObject: Result
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (HelperClass.getLoggedInWith(callback.screen.activity) == "DUMMYUSER") {
            HelperClass.askTologin(callback.screen.activity)
        } else {
            (callback.screen.findViewById<View>(R.id.like_icon) as ImageView).apply {
                // The tag is compared as a string, and any other value falls through to the last
                // branch.
                if (tag == "liked") {
                    //If Item is liked, so we will dislike it
                    callback.screen.dislikePost(callback.screen.activity, mediaObject.id, callback.screen.findViewById(R.id.total_likes), callback.screen.findViewById(R.id.like_icon))
                    //Show dislike image icon
                    callback.screen.findViewById<ImageView>(R.id.like_icon).setImageDrawable(
                        callback.screen.activity.getDrawable(
                            R.drawable.ic_like
                        )
                    )
                    HelperClass.setVectorImageTint(
                        callback.screen.findViewById(R.id.like_icon),
                        R.color.white,
                        callback.screen.activity
                    ) //change its color

                } else if (tag == "disliked") {
                    //This is disliked, because tag is disliked
                    callback.screen.likePost(callback.screen.activity, mediaObject.id, callback.screen.findViewById(R.id.total_likes), callback.screen.findViewById(R.id.like_icon))
                    //Show like image icon
                    callback.screen.findViewById<ImageView>(R.id.like_icon).setImageDrawable(
                        callback.screen.activity.getDrawable(
                            R.drawable.ic_like
                        )
                    )
                    HelperClass.setVectorImageTint(
                        callback.screen.findViewById(R.id.like_icon),
                        R.color.heart_color,
                        callback.screen.activity
                    ) //change its color

                    // Pulse waits 400 ms, runs for 400 ms and repeats once, while ZoomIn starts at
                    // once and runs for 400 ms on the same view.
                    YoYo.with(Techniques.Pulse).duration(400).repeat(1).delay(400)
                        .playOn(callback.screen.findViewById(R.id.like_icon))
                    YoYo.with(Techniques.ZoomIn).duration(400)
                        .playOn(callback.screen.findViewById(R.id.like_icon))

                } else {
                    // An unexpected tag sends no request and shows its text as a toast; a missing
                    // tag appears as "null".
                    HelperClass.toast(
                        callback.screen.activity,
                        (callback.screen.findViewById<View>(R.id.like_icon) as ImageView).tag.toString()
                    )
                }
            }
        }
    }
}
