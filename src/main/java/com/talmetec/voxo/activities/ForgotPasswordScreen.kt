/*
 * Takes an email address, validates it, and asks the server through Retrofit to start a password
 * reset. On success it saves the email and the user id from the response through HelperClass, then
 * opens the OTP verification screen. A broadcast receiver registered in init listens for
 * "PASSWORD_RESET_SUCCESSFULLY", sets passwordReset and triggers back navigation. onBackPressed
 * opens the login screen with that flag in its extras, so the flag has to be set before it runs.
 */
package com.talmetec.voxo.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.authentication.LogInWithEmailScreen
import com.talmetec.voxo.activities.authentication.OtpVerificationScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomButton
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.forgot_password_model.ForgotPasswordModel
import com.talmetec.voxo.model.forgot_password_model.Result

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordScreen : AppBaseActivity() {
    val activity: ForgotPasswordScreen = this
    /**
     * Stays false unless the reset-success broadcast arrives, and is then forwarded to the login
     * screen by onBackPressed.
     */
    var passwordReset: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_forgot_password_screen)
        init()
    }

    private fun init() {
        // Registered here and unregistered in onDestroy, so the receiver listens for the whole
        // life of this activity, including while the OTP screen is in front of it.
        registerReceiver(passwordResetSuccessfully,
                IntentFilter("PASSWORD_RESET_SUCCESSFULLY"))
        findViewById<ImageView>(R.id.back_icon).setOnClickListener { onBackPressed() }

        findViewById<CustomButton>(R.id.next).setOnClickListener {
            performValidations()
        }
    }

    private fun performValidations() {
        // The checks run in order, blank first and then format, and only an address that passes
        // both reaches the network call; input made only of whitespace counts as blank.
        if (findViewById<CustomEditTextRegular>(R.id.email_address).text.toString().isBlank()) {
            HelperClass.showTopAlert(activity, getString(R.string.email_address),
                    getString(R.string.please_fill_email_address), android.R.drawable.ic_dialog_email)
            findViewById<CustomEditTextRegular>(R.id.email_address).requestFocus()
        } else if (!HelperClass.emailValidator(findViewById<CustomEditTextRegular>(R.id.email_address).text.toString())) {
            HelperClass.showTopAlert(activity, getString(R.string.incorrect_email_address),
                    getString(R.string.please_fill_valid_email_address), android.R.drawable.ic_dialog_email)
            findViewById<CustomEditTextRegular>(R.id.email_address).requestFocus()
        } else {
            sendOtpToEmailAddress(findViewById<CustomEditTextRegular>(R.id.email_address).text.toString())
        }
    }

    private fun sendOtpToEmailAddress(email: String) {
        // With no connection, no request is made and only a snackbar is shown.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val mainService: ApiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            // Retrofit on Android delivers these callbacks on the main thread, so the loader,
            // views and snackbars can be touched directly inside them.
            mainService.forgotPassword("application/x-www-form-urlencoded", email).enqueue(object : Callback<ForgotPasswordModel> {
                override fun onResponse(call: Call<ForgotPasswordModel>, response: Response<ForgotPasswordModel>) {
                    HelperClass.hideLoader()
                    // A null body, as on an HTTP error response, makes the !! throw, so the catch
                    // shows the generic try-again message instead.
                    try {
                        if (response.body()!!.status) {
                            HelperClass.setUserEmail(email, activity)
                            var result: Result = response.body()!!.result
                            // The id is saved before the OTP screen is started, so it is already
                            // stored when that screen opens.
                            HelperClass.setUserID(result.get_id(), activity)
                            intent = Intent(activity, OtpVerificationScreen::class.java)
                            val bundle = Bundle()
                            // Tags the navigation with this screen's name under the key "from";
                            // onBackPressed uses the same tag for the login screen.
                            bundle.putString("from", "FORGOT_PASSWORD_SCREEN")
                            intent.putExtras(bundle)
                            startActivity(intent)
                        } else {
                            // When status is false, the server's own message is shown as it comes.
                            HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), response.body()!!.message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), getString(R.string.try_again))
                    }
                }

                // Network and parsing failures also hide the loader, so the screen is not left
                // blocked.
                override fun onFailure(call: Call<ForgotPasswordModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                    HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), getString(R.string.try_again))
                }
            })
        } else {
            HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }

    // Goes back to the login screen once the reset flow reports success
    private val passwordResetSuccessfully = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Set before calling onBackPressed, so the login screen receives true in its extras.
            passwordReset = true
            this@ForgotPasswordScreen.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(passwordResetSuccessfully)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The login screen is started on every back action, whether it comes from the system back
        // key, the back icon or the broadcast.
        intent = Intent(activity, LogInWithEmailScreen::class.java)
        val bundle = Bundle()
        bundle.putString("from", "FORGOT_PASSWORD_SCREEN")
        bundle.putBoolean("PASSWORD_RESET_SUCCESSFULLY", passwordReset)
        intent.putExtras(bundle)
        startActivity(intent)
        // Passing 0 for both animations makes the switch to the login screen appear without a
        // transition.
        overridePendingTransition(0, 0)
        finish()
    }
}
