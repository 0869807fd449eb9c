/*
 * Retrofit callback for an unlike request. On a successful status it marks the like icon as
 * disliked and lowers the like count shown in a label. The number lives in the label's tag, and
 * the text shows its pretty-printed form.
 */
package com.talmetec.voxo.activities

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.like_post_model.LikePostModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DislikePostCallback(
    private val activity: Activity,
    private val likeIcon: ImageView,
    private val totalLikes: TextView
) : Callback<LikePostModel> {

    override fun onResponse(call: Call<LikePostModel>, response: Response<LikePostModel>) {
        try {
            // A 401 response logs the user out and leaves the icon and the count untouched.
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(activity)
            } else {
                // A missing body or status throws here and is caught below, so no view changes.
                val status = response.body()!!.status
                // A false status leaves the tag, the count and the icon as they were.
                if (status!!) {
                    likeIcon.tag = "disliked"
                    // The count kept in the label's tag is lowered by one, e.g. 12 becomes 11.
                    val likes = totalLikes.tag.toString().toInt() - 1
                    totalLikes.tag = likes
                    totalLikes.text = HelperClass.prettyCount(likes)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Transport failures are only printed, and no view is changed.
     */
    override fun onFailure(call: Call<LikePostModel>, t: Throwable) {
        t.printStackTrace()
    }
}
