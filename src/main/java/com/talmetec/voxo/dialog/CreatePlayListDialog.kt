/*
 * Shows a title-less dialog that asks for a playlist name and creates that playlist on the server.
 * A tap on the create row rejects a blank name, hides the keyboard and passes the name to
 * createPlaylist, which checks the network, swaps the button text for a spinner and enqueues a
 * Retrofit call. The callback restores the button, then logs the user out on a 401, closes the
 * dialog on success or shows a snackbar on the dialog's main card.
 */
package com.talmetec.voxo.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.LibraryScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.create_playlist_model.CreatePlayListModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is the dialog's context and also supplies strings, the stored token and user ID,
 * the snackbar host and the LibraryScreen refresh.
 */
class CreatePlayListDialog(
    //Create a member variable, that remembers the Activity
    val activity: Activity
) : Dialog(activity) {

    //Override the onCreate() method
    protected override fun onCreate(savedInstanceState: Bundle?) {

        //Call the super method
        super.onCreate(savedInstanceState)
        //REmove the title
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //Set the content view
        setContentView(R.layout.dialog_create_playlist)

        //Call init() to set any listeners or other properties
        init()
    }

    /**
     * Runs from onCreate after setContentView, because every view it looks up comes from the
     * dialog layout.
     */
    private fun init() {
        findViewById<RelativeLayout>(R.id.create_playlist).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val playlist_name = findViewById<com.talmetec.voxo.custom_classes.CustomEditTextRegular>(R.id.playlist_name)

                // A name made only of spaces, such as "   ", counts as blank, so the prompt
                // snackbar is shown and no request is sent.
                if (playlist_name.text.toString().isBlank())
                    HelperClass.snackbar(
                        activity,
                        findViewById<CardView>(R.id.main_layout),
                        activity.getString(R.string.please_enter_playlist_name)
                    )
                else{
                    HelperClass.hideKeyboard(activity)
                    createPlaylist(
                        findViewById<CustomEditTextRegular>(R.id.playlist_name).text.toString()
                    )
                }
            }
        })
    }


    /**
     * Sends the name with the stored auth token and user ID as a form-encoded request; with no
     * network it only shows a snackbar and leaves the button untouched.
     */
    private fun createPlaylist(name : String) {
        if (HelperClass.getNetworkInfo(activity)) {

            // The spinner takes the place of the create text while the request is running; both
            // callbacks swap them back.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            findViewById<CustomTextViewRegular>(R.id.create_text).visibility = View.GONE

            val call =
                ApiServices.apiService()
                    .create(ApiInterface::class.java)
                    .createPlaylist(
                        "application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), name,
                        HelperClass.getUserID(activity)
                    )
            call.enqueue(object : Callback<CreatePlayListModel> {
                override fun onResponse(
                    call: Call<CreatePlayListModel>,
                    response: Response<CreatePlayListModel>
                ) {
                    try {
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<CustomTextViewRegular>(R.id.create_text).visibility = View.VISIBLE

                        // Retrofit gives a null body for non-2xx responses, so a 401 is checked
                        // before the body is read.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // For any other non-2xx code the body is null, the !! throws, and the
                            // catch below shows the try-again snackbar.
                            if (response.body()!!.status) {
                                HelperClass.hideKeyboard(activity)

                                // Only a host that is a LibraryScreen shows the new playlist at
                                // once; under any other activity the dialog just closes.
                                this@CreatePlayListDialog.dismiss()
                                // The library screen reloads its playlists from the first page.
                                if (activity is LibraryScreen) {
                                    (activity as LibraryScreen).refreshUserPlaylist()
                                }
                            } else {
                                // When the server reports failure, its message is shown and the
                                // dialog stays open for another name.
                                HelperClass.snackbar(
                                    activity,
                                    findViewById<CardView>(R.id.main_layout),
                                    response.body()!!.message
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            findViewById<CardView>(R.id.main_layout),
                            activity.getString(R.string.try_again)
                        )
                    }
                }


                // Network and parsing failures land here; the button is restored so the user can
                // tap again.
                override fun onFailure(call: Call<CreatePlayListModel>, t: Throwable) {
                    t.printStackTrace()
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                    findViewById<CustomTextViewRegular>(R.id.create_text).visibility= View.VISIBLE

                    HelperClass.snackbar(
                        activity,
                        findViewById<CardView>(R.id.main_layout),
                        activity.getString(R.string.try_again) )
                }

            })
        } else
            HelperClass.snackbar(
                activity, findViewById<CardView>(R.id.main_layout),
                activity.getString(R.string.check_internet_connection)
            )
    }
}
