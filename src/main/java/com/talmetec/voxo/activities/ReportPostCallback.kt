/*
 * Handles the reply to a report-post request. It hides the loader, logs out on a 401, and
 * otherwise shows the server's message in a simple alert. Exceptions while reading the reply are
 * only printed.
 */
package com.talmetec.voxo.activities

import android.app.Activity

import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.report_post_model.ReportPostModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ReportPostCallback(val activity: Activity) : Callback<ReportPostModel?> {

    override fun onResponse(
        call: Call<ReportPostModel?>,
        response: Response<ReportPostModel?>
    ) {
        try {
            HelperClass.hideLoader()
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(activity)
            } else {
                val status = response.body()!!.status!!
                // Both branches show the body's message, so only the server's text tells the user
                // whether the report was accepted or refused.
                if (status) {
                    HelperClass.showSimpleAlertDialog(
                        activity,
                        response.body()!!.message
                    )
                } else {
                    HelperClass.showSimpleAlertDialog(
                        activity,
                        response.body()!!.message
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On a network failure the loader is still hidden, but the user sees no message.
     */
    override fun onFailure(call: Call<ReportPostModel?>, t: Throwable) {
        HelperClass.hideLoader()
        t.printStackTrace()
    }
}
