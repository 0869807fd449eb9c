/*
 * An activity that loads each stored user preference from HelperClass when the screen is built and
 * writes a new value back on each tap. Toggle rows flip their ToggleButton and store 1 or 0. The
 * seek-time row and the country picker store the chosen string and show it in a text view.
 * Deactivation runs in steps: a confirmation dialog sets deactivateAccountClicked, a network call
 * follows, and on success a message dialog sets messageRead and signs the user out. Together the
 * two flags let onStop sign out when the screen stops after deactivation was confirmed but before
 * the message was acknowledged.
 */
package com.talmetec.voxo.activities

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.deactivate_account_model.DeactivateAccountModel
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.mukesh.countrypicker.fragments.CountryPicker
import com.mukesh.countrypicker.interfaces.CountryPickerListener

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * It brings following functionalities.
 * double tap to seek
 * Push notifications status
 * Auto play
 * country
 * Deactivate account
 * terms and Conditions
 * Privacy Policy
 */
class SettingsScreen : AppBaseActivity(), CountryPickerListener {

    /**
     * Labels shown in the seek-time chooser; only the leading number of each label is stored, so
     * each label must keep the form "<number> <unit>".
     */
    private var doubleTapSeekTimeArray: Array<String>? = null
    private lateinit var countryPicker: CountryPicker
    /**
     * Reference to the activity itself, used as Context and as the picker listener inside lambdas
     * and anonymous objects, where a plain this would mean the inner object.
     */
    val activity = this
    /**
     * Set once the deactivation message is acknowledged; onStop reads it so that sign-out is not
     * repeated there.
     */
    private var messageRead = false
    /**
     * Set as soon as deactivation is confirmed, before the request's result is known; onStop
     * combines it with messageRead.
     */
    private var deactivateAccountClicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_screen)

        init()
    }

    /**
     * Wires each row's click handler and fills the views with stored values; it must run after
     * setContentView so that findViewById finds the views.
     */
    private fun init(){
        doubleTapSeekTimeArray = arrayOf("10 seconds","20 seconds","30 seconds","60 seconds" )
        // The picker reports the chosen country back through onSelectCountry on this activity.
        countryPicker = CountryPicker.newInstance(activity.getString(R.string.select_country_code))
        countryPicker.setListener(activity)
        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.double_tap_to_seek_layout).setOnClickListener {
            showSeekTImeOptions()
        }

        // A stored status of 1 means on; any other value leaves the toggle off.
        findViewById<ToggleButton>(R.id.push_notification_toggle).isChecked = HelperClass.getPushNotificationStatus(activity) ==  1
        // Matches the stored seconds against the first word of each label, e.g. a stored "30"
        // selects "30 seconds"; with no match the view keeps its layout text.
        doubleTapSeekTimeArray?.firstOrNull { it.split(" ")[0] == HelperClass.getDoubleTapSeekTime(activity) }?.let {
            findViewById<CustomTextViewRegular>(R.id.double_tap_to_seek_time).text = it
        }
        findViewById<ToggleButton>(R.id.autoplay_toggle).isChecked = HelperClass.getAutoplayStatus(activity) ==  1
        findViewById<CustomTextViewRegular>(R.id.location).text = HelperClass.getUserAddress(activity)

        // The whole row acts as the switch: the current checked state decides which value is
        // stored, then the toggle is set to match, so the preference and the view stay in step.
        findViewById<LinearLayout>(R.id.push_notification_layout).setOnClickListener {

            if (findViewById<ToggleButton>(R.id.push_notification_toggle).isChecked){
                HelperClass.setPushNotificationStatus(0,activity)
                findViewById<ToggleButton>(R.id.push_notification_toggle).isChecked = false
            }
            else if (!findViewById<ToggleButton>(R.id.push_notification_toggle).isChecked){
                HelperClass.setPushNotificationStatus(1,activity)
                findViewById<ToggleButton>(R.id.push_notification_toggle).isChecked = true
            }
        }

        // Same flip-and-store pattern as the push notification row, applied to autoplay.
        findViewById<LinearLayout>(R.id.autoplay_layout).setOnClickListener {

            if (findViewById<ToggleButton>(R.id.autoplay_toggle).isChecked){
                HelperClass.setAutoplayStatus(0,activity)
                findViewById<ToggleButton>(R.id.autoplay_toggle).isChecked = false
            }
            else if (!findViewById<ToggleButton>(R.id.autoplay_toggle).isChecked){
                HelperClass.setAutoplayStatus(1,activity)
                findViewById<ToggleButton>(R.id.autoplay_toggle).isChecked = true
            }
        }

        // Only opens the confirmation; no request is sent until the user taps yes.
        findViewById<LinearLayout>(R.id.deactivate_account_layout).setOnClickListener {
            askToDeactivateAccount()
        }

        findViewById<LinearLayout>(R.id.location_layout).setOnClickListener {
            countryPicker.show(supportFragmentManager, "COUNTRY_PICKER");
        }

        // Both policy rows pass a fixed address to HelperClass.openUrl.
        findViewById<LinearLayout>(R.id.terms_and_conditions).setOnClickListener {
            HelperClass.openUrl("https://www.app-site.example/terms-conditions",activity)
        }

        findViewById<LinearLayout>(R.id.privacy_policy).setOnClickListener {
            HelperClass.openUrl("https://www.app-site.example/privacy-policy" ,activity)
        }

    }

    /**
     * Show dialog asking the user to confirm deactivating the account
     */
    private fun askToDeactivateAccount(){
        // Made non-cancelable so the user must pick yes or no; the shared confirmation layout is
        // reused with its icon resized and its texts replaced.
        val askToLogOutDialog = Dialog(activity)
        askToLogOutDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        askToLogOutDialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        askToLogOutDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        askToLogOutDialog.setCancelable(false)

        val icon = askToLogOutDialog.findViewById<ImageView>(R.id.dialog_icon)
        // Converts 70 dp to pixels for this screen's density, e.g. 70 dp at density 3.0 gives 210
        // px, rounded to an int.
        val iconSize  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics).roundToInt()
        icon.layoutParams.height = iconSize
        icon.layoutParams.width = iconSize
        icon.requestLayout()
        icon.setImageResource(R.drawable.ic_cancel)
        HelperClass.setImageTintPrimary(icon)

        val dialogTitle = askToLogOutDialog.findViewById<TextView>(R.id.dialog_title)
        dialogTitle.text = getString(R.string.do_you_want_to_deactivate_account)

        val yesButton = askToLogOutDialog.findViewById<Button>(R.id.yes)
        val cancelButton = askToLogOutDialog.findViewById<Button>(R.id.cancel)
        cancelButton.text = getString(R.string.no)

        // The flag is raised before the request so that onStop can still sign out if the activity
        // stops while the request is in flight.
        yesButton.setOnClickListener {
            askToLogOutDialog.dismiss()
            deactivateAccountClicked = true
            deactivateAccount()
        }
        cancelButton.setOnClickListener {
            askToLogOutDialog.dismiss()
        }
        askToLogOutDialog.show()
    }

    /**
     * Show a message; confirming it signs the user out of the app
     */
    fun showSimpleAlertDialog(message : String, buttonText: String) {
        // Shown after a successful deactivation and not cancelable, so the only way out is the
        // button, which marks the message read, signs out of the provider recorded at login, then
        // clears the session and upload preferences.
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(buttonText, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            messageRead = true

            // Only Facebook and Google logins need a provider sign-out; any other value goes
            // straight to the local logout.
            if (HelperClass.getLoggedInWith(activity) == "FACEBOOK")
                signOutFacebook()
            else if (HelperClass.getLoggedInWith(activity) == "GOOGLE")
                signOutGoogle()

            HelperClass.logOut(activity)
            HelperClass.clearUploadingPostPrefrences(activity)
        })
        builder.create().show()
    }

    private fun deactivateAccount(){
        // Without a connection no request is sent and only a snackbar is shown.
        if (HelperClass.getNetworkInfo(activity)) {

            Log.d("userId",HelperClass.getUserID(activity))
            HelperClass.showLoader(activity)
            // Sends the auth token and user id as a form-encoded request; the result arrives
            // asynchronously in the callback below.
            ApiServices.apiService()
                .create(ApiInterface::class.java)
                .deactivateAccount(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity)
                )
                .enqueue(object : Callback<DeactivateAccountModel> {
                    override fun onResponse(
                        call: Call<DeactivateAccountModel>,
                        response: Response<DeactivateAccountModel>
                    ) {
                        try {
                            HelperClass.hideLoader()

                            // A 401 means the token was rejected, so the user is logged out
                            // through the helper and the body is not read.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // A null body throws here and ends in the catch below, which shows
                                // the same retry snackbar as a false status.
                                val body: DeactivateAccountModel = response.body()!!
                                val status: Boolean = body.status
                                if (status) {
                                    // Only a true status leads to the message whose button signs
                                    // the user out.
                                    showSimpleAlertDialog(getString(R.string.deactivation_message),getString(R.string.ok))
                                } else {
                                    //getting error
                                    HelperClass.snackbar(
                                        activity,
                                        findViewById<NestedScrollView>(R.id.main_layout),
                                        activity.getString(R.string.try_again)
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                findViewById<NestedScrollView>(R.id.main_layout),
                                activity.getString(R.string.try_again)
                            )
                        }
                    }

                    // On a network or conversion failure the loader is hidden and the user is
                    // asked to retry; no sign-out happens here.
                    override fun onFailure(call: Call<DeactivateAccountModel>, t: Throwable) {
                        t.printStackTrace()
                        HelperClass.hideLoader()
                        HelperClass.snackbar(
                            activity,
                            findViewById<NestedScrollView>(R.id.main_layout),
                            activity.getString(R.string.try_again)
                        )
                    }

                })

        } else {
            HelperClass.snackbar(
                activity,
                findViewById<NestedScrollView>(R.id.main_layout),
                activity.getString(R.string.check_internet_connection)
            )
        }
    }


    /**
     * Logs out of the Facebook SDK only when a current, unexpired token exists; a null or expired
     * token leaves nothing to do.
     */
    private fun signOutFacebook(){
        val accessToken = AccessToken.getCurrentAccessToken()
        accessToken?.let {
            if (!it.isExpired)
                LoginManager.getInstance().logOut()
        }
    }

    /**
     * Builds a client with default sign-in plus email options and signs out only if an account was
     * last signed in; revoking access follows once sign-out completes.
     */
    private fun signOutGoogle(){
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account != null){
            mGoogleSignInClient.signOut().addOnCompleteListener(this,
                OnCompleteListener<Void?> {
                    revokeAccess(mGoogleSignInClient)
                })
        }
    }

    /**
     * Revokes the app's access for the signed-in Google account; the completion callback is empty,
     * so the outcome is not acted on.
     */
    private fun revokeAccess(mGoogleSignInClient : GoogleSignInClient) {
        mGoogleSignInClient.revokeAccess()
            .addOnCompleteListener(this, object : OnCompleteListener<Void?> {
                override fun onComplete(p0: Task<Void?>) {

                }
            })
    }

    /**
     * Lists the labels; a choice updates the text view and stores only the number, and the toast
     * reads the stored value back, so it shows what was saved.
     */
    private fun showSeekTImeOptions(){

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.double_tap_to_seek))
        builder.setItems(doubleTapSeekTimeArray,
            DialogInterface.OnClickListener { dialog, which ->
                findViewById<CustomTextViewRegular>(R.id.double_tap_to_seek_time).text = doubleTapSeekTimeArray?.get(which)
                // store only the number of seconds, e.g. "10" from "10 seconds"
                val list  = doubleTapSeekTimeArray?.get(which)?.split(" ")
                HelperClass.setDoubleTapSeekTime(list?.get(0),activity)
                HelperClass.toast(activity, HelperClass.getDoubleTapSeekTime(activity))
            })
        builder.show()
    }

    /**
     * Called by the picker with the chosen country; only the name is stored and shown, while the
     * ISO code, dial code and flag go unused.
     */
    override fun onSelectCountry(
        country_name: String?,
        counter_iso_code: String?,
        country_code: String?,
        country_flag_image: Int
    ) {
        countryPicker.dismiss()
        HelperClass.setUserAddress(country_name,activity)
        findViewById<CustomTextViewRegular>(R.id.location).text = country_name
    }


    /**
     * If deactivation was confirmed but its message was not acknowledged, for example because the
     * app left the foreground during the request, this signs out the same way the dialog button
     * would.
     */
    override fun onStop() {
        super.onStop()
        if (deactivateAccountClicked && !messageRead){

            if (HelperClass.getLoggedInWith(activity) == "FACEBOOK")
                signOutFacebook()
            else if (HelperClass.getLoggedInWith(activity) == "GOOGLE")
                signOutGoogle()

            HelperClass.logOut(activity)
            HelperClass.clearUploadingPostPrefrences(activity)
        }
    }

    /**
     * Calls finish after the default back handling, which for this activity also closes it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
