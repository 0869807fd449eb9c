/*
 * Handles the reply to a talent post upload, and every view lookup here goes through fragment.view
 * and is skipped when it is null. onResponse clears the upload-post flag and slides the card out.
 * It then broadcasts a 401, clears the stored upload and reloads the list from page 0 with a
 * snackbar, or shows and broadcasts the server's message. onFailure only hides the card and shows
 * Canceled or Uploading Aborted.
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
import com.talmetec.voxo.model.upload_post_model.UploadPostModel
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadFileCallback(private val fragment: TalentFragment) :
    Callback<UploadPostModel> {


    override fun onResponse(
        call: Call<UploadPostModel>,
        response: Response<UploadPostModel>
    ) {
        // Cleared before any branch, so the flag is off whatever the reply is.
        fragment.isUploadingPost = false

        HelperClass.isUploadingPost(
            false,
            fragment.activity
        )

        fragment.view?.findViewById<CardView>(
            R.id.uploadingTalentProgressLayout
        )?.let {
            // A 400 ms slide-out; the card is hidden 450 ms after the reply, once the animation
            // has ended.
            YoYo.with(Techniques.SlideOutLeft)
                .duration(400)
                .playOn(it)
        }

        Handler().postDelayed({
            fragment.view?.findViewById<CardView>(R.id.uploadingTalentProgressLayout)?.visibility =
                CardView.GONE
        }, 450)



        when {

            response.code() == 401 -> {
                Log.d("UploadPercentage", ":= UNAUTHORIZED")
                val intent = Intent("UPLOAD_POST_RESULT")
                val bundle = Bundle()

                bundle.putString(
                    "UPLOAD_POST_RESULT",
                    "HTTP_UNAUTHORIZED_USER"
                )

                intent.putExtras(bundle)
                fragment.activity!!.sendBroadcast(intent)

            }
            // Success needs a non-null body and a non-null status equal to true; a null body or
            // status falls through to the error branch.
            response.body()?.status == true -> {
                // Success clears the stored upload preferences before refreshing.
                HelperClass.clearUploadingPostPrefrences(fragment.activity)

                Log.d("UploadPercentage", ":= SUCCESS")

                val loader = fragment.view?.findViewById<CardView>(
                    R.id.uploadingTalentProgressLayout
                )

                loader?.visibility = CardView.GONE

                // The list is reloaded right away, unlike the update callback, which waits for a
                // dialog's OK.
                fragment.refreshTalentData()

                fragment.view?.let {
                    HelperClass.snackbar(
                        fragment.activity,
                        it.findViewById<FrameLayout>(R.id.main_layout),
                        "Video Uploaded Successfully. It may take some time for approval."
                    )
                }


            }
            else -> {

                val loader = fragment.view?.findViewById<CardView>(
                    R.id.uploadingTalentProgressLayout
                )
                loader?.visibility = CardView.GONE

                // The message falls back to the HTTP reason phrase when the body or its message is
                // null.
                HelperClass.showSimpleAlertDialog(
                    fragment.activity,
                    response.body()?.message ?: response.message()
                )

                val intent =
                    Intent("UPLOAD_POST_RESULT")
                val bundle =
                    Bundle()
                bundle.putString(
                    "UPLOAD_POST_RESULT",
                    response.body()?.message ?: response.message()
                )
                intent.putExtras(bundle)
                // The same text goes out as UPLOAD_POST_RESULT; activity!! requires the fragment
                // to be attached.
                fragment.activity!!.sendBroadcast(intent)

            }
        }

    }

    override fun onFailure(call: Call<UploadPostModel>, t: Throwable) {
        val loader = fragment.view?.findViewById<CardView>(
            R.id.uploadingTalentProgressLayout
        )
        loader?.visibility = CardView.GONE
        // isCanceled tells a user cancel apart from a transport failure.
        if(call.isCanceled){
            fragment.view?.let {
                HelperClass.snackbar(
                    fragment.activity,
                    it.findViewById<FrameLayout>(
                        R.id.main_layout
                    ),
                    "Canceled"
                )
            }
        }
        else {
            fragment.view?.let {
                HelperClass.snackbar(
                    fragment.activity,
                    it.findViewById<FrameLayout>(
                        R.id.main_layout
                    ),
                    "Uploading Aborted"
                )
            }

        }
        Log.d("UploadPercentage", ":= FAILURE  : $t")
    }
}
