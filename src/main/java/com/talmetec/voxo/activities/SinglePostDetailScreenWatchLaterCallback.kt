/*
 * Reports the result of a watch-later request to the user. After the loader is hidden, a 401 logs
 * the user out. Otherwise a dialog shows a retry message for a missing body, a confirmation for a
 * true status, or the server's own message for a false one.
 */
package com.talmetec.voxo.activities

import android.app.Activity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.watch_later_model.WatchLaterModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SinglePostDetailScreenWatchLaterCallback(private val activity: Activity) : Callback<WatchLaterModel> {
    override fun onResponse(call: Call<WatchLaterModel>, response: Response<WatchLaterModel>) {
        try {
            // Hidden before any branch, so the loader is dismissed even on 401 or a null body.
            HelperClass.hideLoader()
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(activity)
            } else {
                if (response.body() == null) {
                    HelperClass.showSimpleAlertDialog(activity, "Could not add this post to watch later. Please try again.")
                } else if (response.body()!!.status!!) {
                    HelperClass.showSimpleAlertDialog(activity, "You can watch this post later in your library")
                } else {
                    HelperClass.showSimpleAlertDialog(activity, response.body()!!.message)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<WatchLaterModel>, t: Throwable) {
        // onResponse never runs after a network failure, so without this the loader would stay on
        // screen.
        HelperClass.hideLoader()
        t.printStackTrace()
    }
}
