/*
 * Shows search results as thumbnails, treating each entry as a video or an image according to its
 * content_type. Video entries get a play icon and open the video screen with the post's fields
 * packed into a Bundle. Image entries hide the icon and open a full-screen viewer on the content
 * URL. Before either screen starts, viewPost either sends an asynchronous Retrofit request that
 * reports the view or shows a no-connection alert when offline; its response is only acted on for
 * a 401, which logs the user out.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.AllVideosScreen
import com.talmetec.voxo.activities.FullScreenImageViewer
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.Result
import com.talmetec.voxo.model.view_post_model.ViewPostModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllSearchedCategoriesAdapter (val activity: Activity, val allSearchedCategories: ArrayList<Result>) :
    RecyclerView.Adapter<AllSearchedCategoriesAdapter.ViewHolder?>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity)
                .inflate(R.layout.item_all_searched_categories_adapter, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: ViewHolder, position: Int
    ) {
        try {
            val current = allSearchedCategories[position]
            // A content_type other than video or image matches neither branch, so a recycled
            // holder keeps the icon visibility, picture and click listener of the row it showed
            // before.
            if (current.content_type == "video") {
                holder.searched_video_play_icon.visibility = View.VISIBLE
                // The video thumbnail is loaded with explicit sizes 240 and 320, while the image
                // branch uses the helper's default sizing.
                HelperClass.setSquareImage(current.thumbnail, holder.searched_video_thumb, activity, 240, 320)
                holder.searched_video_thumb.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(activity, AllVideosScreen::class.java)
                        val bundle1 = Bundle()
                        // Bundle keys are plain strings with mixed casing, so the receiving screen
                        // has to use exactly these spellings, such as category_id and user_image
                        // next to POST_ID; views, like count, like status and comment count go in
                        // as Ints.
                        bundle1.putString("POST_ID", current._id)
                        bundle1.putString("category_id", current.category_id)
                        bundle1.putString("VIDEO_LINK", current.content_url)
                        bundle1.putString("POST_THUMBNAIL", current.thumbnail)
                        bundle1.putString("user_image", current.user_profile_pic)
                        bundle1.putString("POST_TITLE", current.title)
                        bundle1.putString("USER_NAME", current.user_name)
                        bundle1.putString("POST_TIME", current.created_at)
                        bundle1.putInt("POST_VIEWS", current.views)
                        bundle1.putString("POST_DESCRIPTION", current.description)
                        bundle1.putInt("POST_LIKE_COUNT", current.like_counts)
                        bundle1.putInt("LIKE_STATUS", current.like_status)
                        bundle1.putInt("POST_COMMENT_COUNT", current.comment_counts)
                        bundle1.putString("POST_USER_ID", current.user_id)
                        bundle1.putString("CHANNEL_ID", current.channel_id)
                        intent.putExtras(bundle1)
                        // The request is only enqueued here, so the activity starts without
                        // waiting for the view report to finish.
                        viewPost(activity, current._id)
                        activity.startActivity(intent)
                    }
                })

            } else if (current.content_type == "image") {
                holder.searched_video_play_icon.visibility = View.GONE
                HelperClass.setSquareImage(current.content_url, holder.searched_video_thumb, activity)
                holder.searched_video_thumb.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(activity, FullScreenImageViewer::class.java)
                        intent.putExtra("image", current.content_url)
                        intent.putExtra("from", "server")
                        viewPost(activity, current._id)
                        activity.startActivity(intent)
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return allSearchedCategories.size
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val searched_video_thumb: ImageView
        val searched_video_play_icon: ImageView

        init {
            searched_video_thumb =
                view.findViewById<ImageView>(R.id.searched_video_thumb)
            searched_video_play_icon =
                view.findViewById<ImageView>(R.id.searched_video_play_icon)
        }
    }

    /**
     * Reports one view of post_id as a form-urlencoded request carrying the stored auth token and
     * user ID; on Android, Retrofit delivers onResponse or onFailure on the main thread by
     * default.
     */
    private fun viewPost(activity: Activity, post_id: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            val retrofit = ApiServices.apiService().create(ApiInterface::class.java)
            val profileCall = retrofit.viewPost(
                "application/x-www-form-urlencoded", HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                post_id
            )
            profileCall.enqueue(object : Callback<ViewPostModel?> {
                override fun onResponse(
                    call: Call<ViewPostModel?>,
                    response: Response<ViewPostModel?>
                ) {
                    try {
                        // A 401 means the stored token was rejected, so the session is ended. Any
                        // other code only dereferences the body and its status, and if either is
                        // null the exception is printed by the catch below.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            val serverResponse = response.body()!!
                            serverResponse.status!!
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Network and conversion failures are only printed, so a failed view report never
                // reaches the user.
                override fun onFailure(call: Call<ViewPostModel?>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        } else {
            // When offline, no request is made and a top alert with the check-connection text is
            // shown, while the caller still starts the next screen.
            HelperClass.showTopAlert(
                activity,
                activity.getString(R.string.check_internet_connection),
                "",
                android.R.drawable.ic_dialog_alert
            )
        }
    }
}
