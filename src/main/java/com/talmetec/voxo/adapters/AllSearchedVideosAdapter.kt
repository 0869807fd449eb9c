/*
 * Shows video and talent search results as thumbnails in a RecyclerView. Tapping one picks
 * AllVideosScreen or AllTalentScreen from the post's content type, copies the post's fields into a
 * Bundle, counts a view through viewPost and starts the screen. viewPost sends the view only when
 * a network is available. It logs the user out on HTTP 401 and otherwise only checks that the
 * reply has a status. The result list passed in is read directly and is never copied.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.AllTalentScreen
import com.talmetec.voxo.activities.AllVideosScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.Result
import com.talmetec.voxo.model.view_post_model.ViewPostModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_all_searched_videos_adapter.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllSearchedVideosAdapter(
    val activity: Activity,
    val allSearchedVideos: ArrayList<Result>
) :
    RecyclerView.Adapter<AllSearchedVideosAdapter.ViewHolder>() {

    override fun onCreateViewHolder(netParent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(activity)
                .inflate(R.layout.item_all_searched_videos_adapter, netParent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val current = allSearchedVideos[position]
            // Loads the post's thumbnail at 240 by 320 and shows the black placeholder drawable
            // until it arrives.
            HelperClass.setImage(
                current.thumbnail,
                holder.searchedVideoThuimb,
                R.drawable.ic_black_shape_placeholder,
                240,
                320
            )

            holder.searchedVideoThuimb.setOnClickListener {

                // The content type chooses the screen: "video" opens AllVideosScreen and "talent"
                // opens AllTalentScreen.
                var intent: Intent? = null
                if (current.content_type == "video") {
                    intent = Intent(activity, AllVideosScreen::class.java)
                } else if (current.content_type == "talent") {
                    intent = Intent(activity, AllTalentScreen::class.java)

                }

                // Views, like count, like status and comment count go into the Bundle as Int.
                // Every other field goes in as a String, so the receiving screen must read each
                // key with the matching type.
                val bundle = Bundle()
                bundle.putString("POST_ID", current._id)
                bundle.putString("category_id", current.category_id)
                bundle.putString("VIDEO_LINK", current.content_url)
                bundle.putString("application/x-www-form-urlencoded", current.content_type)
                bundle.putString("POST_THUMBNAIL", current.thumbnail)
                bundle.putString("user_image", current.user_profile_pic)
                bundle.putString("POST_TITLE", current.title)
                bundle.putString("USER_NAME", current.user_name)
                bundle.putString("POST_TIME", current.created_at)
                bundle.putInt("POST_VIEWS", current.views)
                bundle.putString("POST_DESCRIPTION", current.description)
                bundle.putInt("POST_LIKE_COUNT", current.like_counts)
                bundle.putInt("LIKE_STATUS", current.like_status)
                bundle.putInt("POST_COMMENT_COUNT", current.comment_counts)
                bundle.putString("POST_USER_ID", current.user_id)
                bundle.putString("CHANNEL_ID", current.channel_id)
                // Debug log of the channel id under the tag "AllCheck".
                Log.d("AllCheck", "ChannelId: " + current.channel_id)
                intent!!.putExtras(bundle)

                // The view is requested before the screen starts. The request runs in the
                // background and does not delay navigation.
                this@AllSearchedVideosAdapter.viewPost(activity, current._id)
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return allSearchedVideos.size
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val searchedVideoThuimb: ImageView = view.searched_video_thumb
    }

    /**
     * Same flow as the image adapter's viewPost, except that here the token is sent as stored,
     * with no "Bearer " prefix.
     */
    private fun viewPost(activity: Activity, post_id: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService().create(ApiInterface::class.java)
                .viewPost(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity),
                    post_id
                )
                .enqueue(object : Callback<ViewPostModel> {
                    override fun onFailure(call: Call<ViewPostModel>, t: Throwable) {
                        t.printStackTrace()
                    }

                    override fun onResponse(
                        call: Call<ViewPostModel>,
                        response: Response<ViewPostModel>
                    ) {
                        try {
                            // HTTP 401 ends the session through the shared logout helper.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // A null body or status throws, and the catch below only prints
                                // it, so a failed count is never shown to the user.
                                val body = response.body()!!

                                // Only the presence of a status is required; nothing else is handled
                                body.status!!
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert)
        }
    }
}
