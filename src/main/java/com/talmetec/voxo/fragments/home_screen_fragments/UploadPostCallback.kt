/*
 * Reports the outcome of a Retrofit post upload on VoxoWallFragment's screen, through its progress
 * card, snackbars, dialogs and broadcasts. A failed call hides the card and shows a snackbar. A
 * response of any kind first clears the uploading flag, both on the fragment and through
 * HelperClass. It then slides the card out and schedules UploadFileResponseRunnable. Next it
 * branches on the HTTP code and the body: a 401 or a false status sends an "UPLOAD_POST_RESULT"
 * broadcast, while success clears the saved upload preferences and refreshes the fragment.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.cardview.widget.CardView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.upload_post_model.UploadPostModel
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadPostCallback(internal val fragment: VoxoWallFragment) : Callback<UploadPostModel> {

    override fun onFailure(call: Call<UploadPostModel>, t: Throwable) {
        fragment.view!!.findViewById<CardView>(R.id.uploadingProgressLayout).visibility = View.GONE
        // A cancelled call shows "Canceled"; any other failure shows "Uploading Aborted".
        if (call.isCanceled)
            HelperClass.snackbar(fragment.activity, fragment.view!!.findViewById<FrameLayout>(R.id.main_layout), "Canceled")
        else
            HelperClass.snackbar(fragment.activity, fragment.view!!.findViewById<FrameLayout>(R.id.main_layout), "Uploading Aborted")
        Log.d("UploadPercentage", ":= FAILURE  : $t")
    }

    override fun onResponse(call: Call<UploadPostModel>, response: Response<UploadPostModel>) {
        fragment.isUploadingPost = false
        HelperClass.isUploadingPost(false, fragment.activity)
        YoYo.with(Techniques.SlideOutLeft)
                .duration(400)
                .playOn(fragment.view!!.findViewById<CardView>(R.id.uploadingProgressLayout))
        // The 450 ms delay starts the runnable 50 ms after the 400 ms slide-out animation ends.
        Handler().postDelayed(UploadFileResponseRunnable(this), 450)

        // This must come before the null-body check, because Retrofit leaves body() null for
        // non-2xx codes, so a 401 would otherwise only show "Uploading Aborted".
        if (response.code() == 401) {
            Log.d("UploadPercentage", ":= UNAUTHORIZED")
            val intent = Intent("UPLOAD_POST_RESULT")
            val bundle = Bundle()
            // The action and the extra key share the same string, and this value marks an
            // unauthorized user.
            bundle.putString("UPLOAD_POST_RESULT", "HTTP_UNAUTHORIZED_USER")
            intent.putExtras(bundle)
            val homeScreenActivity = fragment.activity!!
            homeScreenActivity.sendBroadcast(intent)
        } else if (response.body() == null) {
            fragment.view!!.findViewById<CardView>(R.id.uploadingProgressLayout).visibility = View.GONE
            HelperClass.snackbar(fragment.activity, fragment.view!!.findViewById<FrameLayout>(R.id.main_layout), "Uploading Aborted")
        }else {
            if (response.body()!!.status!!) {
                // The upload preferences are cleared only here, so a rejected upload keeps them.
                HelperClass.clearUploadingPostPrefrences(fragment.activity)
                Log.d("UploadPercentage", ":= SUCCESS")
                fragment.view!!.findViewById<CardView>(R.id.uploadingProgressLayout).visibility = View.GONE
                fragment.refreshHomeData()
                HelperClass.snackbar(fragment.activity, fragment.view!!.findViewById<FrameLayout>(R.id.main_layout), "Uploaded Successfully. It may take some time for approval.")
            } else {
                fragment.view!!.findViewById<CardView>(R.id.uploadingProgressLayout).visibility = View.GONE
                HelperClass.showSimpleAlertDialog(fragment.activity, response.body()!!.message)
                // The server's message goes both to the dialog and, under the same key as the 401
                // case, to the broadcast.
                val intent = Intent("UPLOAD_POST_RESULT")
                val bundle = Bundle()
                bundle.putString("UPLOAD_POST_RESULT", response.body()!!.message)
                intent.putExtras(bundle)
                val homeScreenActivity = fragment.activity!!
                homeScreenActivity.sendBroadcast(intent)
            }
        }
    }
}
