/*
 * Verifies a one-time password that the user types in, and can ask the server to resend it. init
 * reads the "from" extra and wires the two buttons. A non-blank entry goes to verifyOtp, which
 * posts it with the stored user id and token through Retrofit. On success it saves the returned
 * profile into HelperClass and uses "from" to choose the next screen. Both network calls first
 * check connectivity and show a loader, and every callback path hides the loader before anything
 * else; "from" also decides what Back does.
 */
package com.talmetec.voxo.activities.authentication

import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.HomeScreen
import com.talmetec.voxo.activities.LogInOptionsScreen
import com.talmetec.voxo.activities.ResetPasswordScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomButton
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.resend_otp_model.ResendOtpModel
import com.talmetec.voxo.model.verify_otp_model.VerifyOtpModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpVerificationScreen : AppBaseActivity() {

    /**
     * Keeps a reference to the screen so the anonymous Callback objects can pass it as a context,
     * since `this` inside them is the callback.
     */
    val activity : OtpVerificationScreen = this@OtpVerificationScreen
    /**
     * Stays empty when the intent has no extras; then no routing branch matches, so a successful
     * verification saves the profile and the user stays on this screen.
     */
    var from = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification_screen)

        init()

    }

    private fun init() {

        val intent = intent
        if(intent.extras != null){
            // When extras exist, a "from" string must be among them, because the !! throws on a
            // null result. Its value is later compared against fixed source-screen names.
            from = intent.getStringExtra("from")!!
        }

        findViewById<CustomButton>(R.id.verify).setOnClickListener {
            performValidation()
        }

        findViewById<CustomTextViewMedium>(R.id.resend_otp).setOnClickListener {
            resendOtp()
        }

    }

    private fun performValidation() {
        when{
            // isBlank treats whitespace-only input as empty, so "   " shows the alert and sends no
            // request; other input is sent as typed, without trimming.
            findViewById<CustomEditTextRegular>(R.id.otp).text.toString().isBlank()->{
                HelperClass.showTopAlert(activity, activity.getString(R.string.one_time_password), getString(R.string.please_fill_otp), android.R.drawable.ic_lock_lock)
            }
            else->{
                verifyOtp(findViewById<CustomEditTextRegular>(R.id.otp).text.toString())
            }
        }
    }

    private fun verifyOtp(otp : String) {

        // Without a network, no loader is shown and no request is made; only the snackbar in the
        // else branch appears.
        if(HelperClass.getNetworkInfo(activity)){

            HelperClass.showLoader(activity)

            val apiService = ApiServices.apiService().create(ApiInterface::class.java)
            // The form content type and the stored user id and token go with the code; the
            // enqueued callback runs later on the main thread.
            apiService.verifyOtp("application/x-www-form-urlencoded", HelperClass.getUserID(activity), HelperClass.getToken(activity), otp).enqueue(object : Callback<VerifyOtpModel?>{
                override fun onResponse(call: Call<VerifyOtpModel?>, response: Response<VerifyOtpModel?>) {
                    HelperClass.hideLoader()
                    try {
                        // A null body, as Retrofit gives for a non-2xx reply, throws here. The
                        // catch logs it and asks the user to try again; the loader is already
                        // hidden above.
                        if(response.body()!!.status){
                            // The broadcast goes out as soon as status is true, before any profile
                            // field is saved or any screen is opened.
                            sendBroadcast(Intent("OTP_MATCHED"))
                            // Each field from the reply overwrites the stored value, including the
                            // user id and auth token, so later requests use the server's returned
                            // identity.
                            HelperClass.setUserID(response.body()!!.result._id, activity)
                            HelperClass.setUsername(response.body()!!.result.name, activity)
                            HelperClass.setUserEmail(response.body()!!.result.email, activity)
                            HelperClass.setUserImage(response.body()!!.result.profile_pic, activity)
                            HelperClass.setUserMobileNumber(response.body()!!.result.mobile_number, activity)
                            HelperClass.setUserDob(response.body()!!.result.dob, activity)
                            HelperClass.setRegistered(response.body()!!.result.registered, activity)
                            HelperClass.setEmailVerified(response.body()!!.result.email_verified, activity)
                            HelperClass.setRegisterType(response.body()!!.result.registered_type, activity)
                            HelperClass.setAuthToken(response.body()!!.result.auth_token, activity)

                            if(from == "LOGIN_WITH_MOBILE_SCREEN"){
                                // Reads back the values just saved. For example, registered 1 with
                                // an empty or blank name still leads to sign-up, while registered
                                // 1 with name "Ann" leads home.
                                if(HelperClass.getRegistered(activity) == 0 || HelperClass.getUserName(activity).isBlank()){
                                    // This assigns the activity's own intent property, replacing
                                    // the one read in init, and then starts it.
                                    intent = Intent(activity, SignUpScreen::class.java)
                                    val bundle = Bundle()
                                    bundle.putString("from", "LOGIN_WITH_MOBILE_SCREEN")
                                    intent.putExtras(bundle)
                                    startActivity(intent)
                                    finish()
                                }
                                else{
                                    intent = Intent(activity, HomeScreen::class.java)
                                    // CLEAR_TASK together with NEW_TASK empties the task, this
                                    // screen included, so this branch needs no finish(). The flags
                                    // below are written after startActivity, which returns at
                                    // once.
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                    HelperClass.setLoggedInWith("MOBILE", activity)
                                    HelperClass.setIsUserVerified(1, activity)
                                }
                            }
                            else if(from == "FORGOT_PASSWORD_SCREEN"){
                                // finish() removes this screen, so Back from the reset screen does
                                // not return to OTP entry.
                                startActivity(Intent(activity, ResetPasswordScreen::class.java))
                                finish()
                            }
                            else if(from == "SIGN_UP_SCREEN"){
                                intent = Intent(activity, HomeScreen::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)

                                // Unlike the mobile-login branch, this path marks the user
                                // verified without recording a login method.
                                HelperClass.setIsUserVerified(1, activity)
                            }
                            else if(from == "LOGIN_WITH_EMAIL_SCREEN"){
                                intent = Intent(activity, HomeScreen::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                                HelperClass.setIsUserVerified(1, activity)
                            }
                        }
                        else{
                            // A false status shows the server's own message, and the user stays
                            // here to retry.
                            HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), response.body()!!.message)
                        }
                    }
                    catch (exception : Exception){
                        exception.printStackTrace()
                        // Any exception thrown while handling the reply ends here, so a partly
                        // saved profile can remain if a later setter or navigation step throws.
                        HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), getString(R.string.try_again))
                    }
                }

                // This runs for transport errors with no HTTP reply; the loader is hidden before
                // the generic retry message appears.
                override fun onFailure(call: Call<VerifyOtpModel?>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.hideLoader()
                    HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), getString(R.string.try_again))
                }

            })
        }
        else{
            HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }

    private fun resendOtp() {

        if(HelperClass.getNetworkInfo(activity)){

            HelperClass.showLoader(activity)

            val apiService = ApiServices.apiService().create(ApiInterface::class.java)
            // The resend request carries only the stored user id, without the token that
            // verification sends.
            apiService.resendOtp("application/x-www-form-urlencoded", HelperClass.getUserID(activity)).enqueue(object : Callback<ResendOtpModel?>{
                override fun onResponse(call: Call<ResendOtpModel?>, response: Response<ResendOtpModel?>) {
                    HelperClass.hideLoader()
                    try {
                        if(response.body()!!.status){
                            // Success shows a fixed alert with an empty body text and the app logo
                            // as icon.
                            HelperClass.showTopAlert(activity, "OTP has been sent again", "", R.drawable.ic_app_logo)
                        }
                        else{
                            HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), response.body()!!.message)
                        }
                    }
                    catch (exception : Exception){
                        exception.printStackTrace()
                        // Same fallback as verification; a null body on a non-2xx reply lands
                        // here.
                        HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), getString(R.string.try_again))
                    }
                }

                override fun onFailure(call: Call<ResendOtpModel?>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.hideLoader()
                    HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), getString(R.string.try_again))
                }

            })
        }
        else{
            HelperClass.snackbar(activity, findViewById<ConstraintLayout>(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }

    override fun onBackPressed() {
        // Users who came from email login are sent on to the login options screen. Every other
        // source simply closes this screen, which reveals whatever screen lies beneath it in the
        // back stack.
        if(from == "LOGIN_WITH_EMAIL_SCREEN"){
            startActivity(Intent(activity, LogInOptionsScreen::class.java))
            finish()
        }
        else{
            finish()
        }

    }
}
