/*
 * Retrofit callback for the request that sends a post's details after its video upload. Both
 * outcomes first clear the uploading flag on the fragment and through HelperClass, so another
 * upload can start, and then hide the progress card. A 401 broadcasts "UPLOAD_POST_RESULT" with
 * "HTTP_UNAUTHORIZED_USER". A true status clears the saved upload, shows a message and reloads the
 * wall. Any other response shows and broadcasts the server's message, keeping the saved upload.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.FrameLayout

import androidx.cardview.widget.CardView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.update_talent_video_only.UpdateVideoOnlyModel
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * VoxoWall twin of UpdateUploadedFileCallback: ends the upload card after the post details were
 * sent; success clears the saved upload, shows a message and reloads the wall.
 */
class UpdateVideoOnlyCallback(private val fragment: VoxoWallFragment) : Callback<UpdateVideoOnlyModel> {

    override fun onResponse(call: Call<UpdateVideoOnlyModel>, response: Response<UpdateVideoOnlyModel>) {
        fragment.isUploadingPost = false
        HelperClass.isUploadingPost(false, fragment.activity)
        val card = fragment.requireView().findViewById<CardView>(R.id.uploadingProgressLayout)
        // The slide-out lasts 400 ms and the card is hidden at 450 ms, just after it ends; the
        // success and error branches below hide it at once, so only the 401 path waits for the
        // animation.
        YoYo.with(Techniques.SlideOutLeft).duration(400).playOn(card)
        Handler().postDelayed({ card.visibility = CardView.GONE }, 450)

        if (response.code() == 401) {
            Log.d("UploadPercentage", ":= UNAUTHORIZED")
            val intent = Intent("UPLOAD_POST_RESULT")
            intent.putExtras(Bundle().apply { putString("UPLOAD_POST_RESULT", "HTTP_UNAUTHORIZED_USER") })
            fragment.activity!!.sendBroadcast(intent)
        } else if (response.body()?.status == true) {
            HelperClass.clearUploadingPostPrefrences(fragment.activity)
            Log.d("UploadPercentage", ":= SUCCESS")
            card.visibility = CardView.GONE
            fragment.showSuccessMessage("Uploaded Successfully. It may take some time for approval.")
            fragment.refreshHomeData()
        } else {
            card.visibility = CardView.GONE
            // Falls back to the HTTP reason phrase when the body or its message is null.
            HelperClass.showSimpleAlertDialog(fragment.activity, response.body()?.message ?: response.message())
            val intent = Intent("UPLOAD_POST_RESULT")
            intent.putExtras(Bundle().apply { putString("UPLOAD_POST_RESULT", response.body()?.message ?: response.message()) })
            fragment.activity!!.sendBroadcast(intent)
        }
    }

    override fun onFailure(call: Call<UpdateVideoOnlyModel>, t: Throwable) {
        fragment.isUploadingPost = false
        HelperClass.isUploadingPost(false, fragment.activity)
        // Hidden at once, with no animation.
        fragment.requireView().findViewById<CardView>(R.id.uploadingProgressLayout).visibility = CardView.GONE
        HelperClass.snackbar(
            fragment.activity,
            fragment.requireView().findViewById<FrameLayout>(R.id.main_layout),
            if (call.isCanceled) "Canceled" else "Uploading Aborted"
        )
        Log.d("UploadPercentage", ":= FAILURE  : $t")
    }
}
