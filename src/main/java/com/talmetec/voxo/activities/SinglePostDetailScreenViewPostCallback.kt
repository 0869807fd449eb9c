/*
 * Updates a post's view counter once the server confirms a view. A 401 logs the user out, and a
 * true status adds one to the integer in the label's tag and shows it through
 * HelperClass.prettyCount. Any exception, including a null body, a null status or a non-numeric
 * tag, is only printed and leaves the label unchanged.
 */
package com.talmetec.voxo.activities

import android.app.Activity
import android.widget.TextView
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.view_post_model.ViewPostModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SinglePostDetailScreenViewPostCallback(private val activity: Activity, private val totalViews: TextView) : Callback<ViewPostModel> {
    override fun onResponse(call: Call<ViewPostModel>, response: Response<ViewPostModel>) {
        try {
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(activity)
            } else {
                if (response.body()!!.status!!) {
                    // The count kept in the label's tag goes up by one.
                    val views = totalViews.tag.toString().toInt() + 1
                    totalViews.tag = views
                    // For example, a tag of 41 becomes 42, and the formatted 42 is shown.
                    totalViews.text = HelperClass.prettyCount(views)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun onFailure(call: Call<ViewPostModel>, t: Throwable) {
        t.printStackTrace()
    }

}
