/*
 * Shows image search results as a grid of thumbnails in a RecyclerView. Tapping a thumbnail first
 * fires a view-count request through viewPost and then opens FullScreenImageViewer with the image
 * URL, marked as coming from the server. viewPost runs only when a network is available: it posts
 * the user id and post id with a bearer token, logs the user out on HTTP 401, and otherwise only
 * checks that the reply has a status.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.FullScreenImageViewer
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.Result
import com.talmetec.voxo.model.view_post_model.ViewPostModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_all_searched_images_adapter.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllSearchedImagesAdapter(val activity: Activity, val allSearchedImages: ArrayList<Result>) :
    RecyclerView.Adapter<AllSearchedImagesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(netParent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_all_searched_images_adapter, netParent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val current = allSearchedImages[position]
            // Loads the content URL itself as the thumbnail at 240 by 320.
            HelperClass.setSquareImage(current.content_url, holder.searchedImageThumb, activity, 240, 320)

            holder.searchedImageThumb.setOnClickListener {
                //Add post counting
                val intent = Intent(activity, FullScreenImageViewer::class.java)
                intent.putExtra("image", current.content_url)
                intent.putExtra("from", "server")

                // The view request is fire-and-forget; the viewer starts at once without waiting
                // for the reply.
                this@AllSearchedImagesAdapter.viewPost(activity, current._id)
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return allSearchedImages.size
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val searchedImageThumb: ImageView = view.searched_image_thumb
    }


    /**
     * With no network, the user sees a top alert and no request is sent.
     */
    private fun viewPost(activity: Activity, post_id: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            // The token gets a "Bearer " prefix here; the request body is form-encoded.
            ApiServices.apiService().create(ApiInterface::class.java)
                .viewPost(
                    "application/x-www-form-urlencoded",
                    "Bearer " + HelperClass.getAuthToken(activity),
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
                            // An unauthorized reply means the stored token is no longer accepted,
                            // so the user is logged out.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // A missing body or status throws here; the catch below prints it
                                // and nothing else happens.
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
