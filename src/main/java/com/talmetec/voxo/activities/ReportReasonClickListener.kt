/*
 * Sends the report for the reason the user picked in the reasons dialog. The tapped row index i
 * maps to the reason id at the same position in the response's result list.
 */
package com.talmetec.voxo.activities

import android.content.DialogInterface

import com.talmetec.voxo.model.report_reason_model.ReportReasonsModel

import retrofit2.Response

internal class ReportReasonClickListener(
    private val callback: ReportReasonsCallback,
    private val response: Response<ReportReasonsModel?>,
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        callback.screen.reportPost(
            callback.activity,
            callback.postId,
            response.body()!!.result!![i]!!.id!!
        )
    }
}
