/*
 * Handles the server's reply to a like request. A 401 logs the user out. A true status tags the
 * like icon as liked and raises the like count by one. The label's tag holds the raw number, and
 * its text holds the formatted one.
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

internal class LikePostCallback(
    private val activity: Activity,
    private val likeIcon: ImageView,
    private val totalLikes: TextView,
) : Callback<LikePostModel> {

    override fun onResponse(call: Call<LikePostModel>, response: Response<LikePostModel>) {
        try {
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(activity)
            } else {
                val status = response.body()!!.status!!
                if (status) {
                    // "liked" is the tag value that PostDetailCallback's like handler tests when
                    // it chooses between dislikePost and likePost.
                    likeIcon.tag = "liked"
                    // The count kept in the label's tag goes up by one, e.g. 41 becomes "42".
                    val likes = totalLikes.tag.toString().toInt() + 1
                    totalLikes.tag = likes
                    totalLikes.text = HelperClass.prettyCount(likes)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<LikePostModel>, t: Throwable) {
        // A network failure is only printed, and the icon and count are left unchanged.
        t.printStackTrace()
    }
}
