/*
 * Handles the reply to the report-reasons request for one post. It hides the loader and logs out
 * on a 401. On a true status it lists every reason name in a dialog, and picking one hands the row
 * index to ReportReasonClickListener, which calls screen.reportPost with postId.
 */
package com.talmetec.voxo.activities

import android.app.Activity
import android.app.AlertDialog

import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.report_reason_model.ReportReasonsModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ReportReasonsCallback(
    val screen: SinglePostDetailScreen,
    val activity: Activity,
    val postId: String,
) : Callback<ReportReasonsModel?> {

    override fun onResponse(
        call: Call<ReportReasonsModel?>,
        response: Response<ReportReasonsModel?>
    ) {
        try {
            HelperClass.hideLoader()
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(activity)
            } else {
                val status = response.body()!!.status!!
                // A false status shows nothing; the loader is already hidden.
                if (status) {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                    builder.setTitle("Choose Reason")
                    // values has the same size and order as result, so a dialog row's index equals
                    // the list index used to look up the reason id. A reason whose name is null
                    // gives a null entry.
                    val values = arrayOfNulls<CharSequence>(response.body()!!.result!!.size)
                    var i = 0
                    while (i < response.body()!!.result!!.size) {
                        values[i] = response.body()!!.result!![i]!!.name
                        i++
                    }
                    builder.setItems(values, ReportReasonClickListener(this, response))
                    builder.create().show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Network failures only hide the loader and print the error.
     */
    override fun onFailure(call: Call<ReportReasonsModel?>, t: Throwable) {
        HelperClass.hideLoader()
        t.printStackTrace()
    }
}
