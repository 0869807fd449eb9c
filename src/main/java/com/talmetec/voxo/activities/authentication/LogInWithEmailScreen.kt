/*
 * Runs the email and password sign-in screen. init masks the password, prefills the stored email
 * when the screen is reached from a completed password reset, and wires the sign-up,
 * forgot-password and log-in controls. The log-in button runs performValidations, which passes to
 * logInWithEmail only when every field check succeeds. That method sends an asynchronous Retrofit
 * request, saves the returned profile through HelperClass, and then opens HomeScreen or
 * OtpVerificationScreen depending on the stored email-verified value. isShownPassword and the
 * toggle button's checked state are always changed together.
 */
package com.talmetec.voxo.activities.authentication

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.ForgotPasswordScreen
import com.talmetec.voxo.activities.HomeScreen
import com.talmetec.voxo.activities.LogInOptionsScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.login_with_email_model.LogInWIthEmailModel

import kotlinx.android.synthetic.main.activity_log_in_with_email_screen.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogInWithEmailScreen : AppBaseActivity() {

    /**
     * Typed reference to the activity, used inside the anonymous listeners and callbacks, where
     * this would mean the listener object.
     */
    val activity:LogInWithEmailScreen = this@LogInWithEmailScreen
    /**
     * True while the password is masked: init and changePasswordVisibility set a
     * PasswordTransformationMethod exactly when this is true.
     */
    private var isShownPassword:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_log_in_with_email_screen)

        init()

    }

    private fun init(){

        // Starts masked, so the flag, the transformation and the checked toggle agree before the
        // first tap.
        isShownPassword = true

        password.transformationMethod = PasswordTransformationMethod()
        // Changing the transformation can move the cursor, so it is put back at the end of the
        // text.
        password.setSelection(password.text.toString().length)

        password_visibility_toggle_button.isChecked = true
        password_visibility_toggle_button_layout.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                changePasswordVisibility()
            }

        })

        val intent:Intent = intent
        // "from" is read only when extras exist. The email is prefilled only when the sender is
        // the forgot-password screen and the reset flag is true; otherwise the field stays as the
        // layout left it.
        if(intent.extras != null){
            val from = intent.getStringExtra("from")
            if(from == "FORGOT_PASSWORD_SCREEN"){
                val passwordReset = intent.getBooleanExtra("PASSWORD_RESET_SUCCESSFULLY",false)
                if(passwordReset == true){
                    // ALLOW USER TO LOGIN AFTER RESET
                    email_id.setText(HelperClass.getUserEmail(activity))
                    email_id.setSelection(email_id.text.toString().length)
                }
            }
        }

        signup_layout.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // Tags the sign-up screen with this screen as its origin, then finishes this one
                // so it is not left on the stack.
                val intent = Intent(activity,SignUpScreen::class.java)
                val bundle = Bundle()
                bundle.putString("from","LOGIN_WITH_EMAIL_SCREEN")
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            }
        })

        // MOVE TO FORGOT PASSWORD SCREEN
        forgot_password.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // Also finishes this screen, so a later return builds a new instance whose init
                // reads the incoming extras again.
                startActivity(Intent(activity,ForgotPasswordScreen::class.java))
                finish()
            }
        })

        // LOGIN WITH EMAIL BUTTON
        log_in_button.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                performValidations()
            }
        })
    }

    private fun performValidations(){


        if(email_id.text.toString().isBlank()){
            HelperClass.showTopAlert(activity,getString(R.string.email_address),getString(R.string.please_fill_email_address),android.R.drawable.ic_dialog_email)
        } else if(!HelperClass.emailValidator(email_id.text.toString())){
            HelperClass.showTopAlert(activity,getString(R.string.incorrect_email_address),getString(R.string.please_fill_valid_email_address),android.R.drawable.ic_dialog_email)
        } else if(password.text.toString().isBlank()){
            HelperClass.showTopAlert(activity,getString(R.string.password),getString(R.string.please_fill_password),android.R.drawable.ic_lock_lock)
        } else if(password.text.toString().length < 6){
            HelperClass.showTopAlert(activity,getString(R.string.short_password),getString(R.string.please_fill_six_digits_password),android.R.drawable.ic_lock_lock)
        } else {
            // Passes the raw field text, without trimming.
            logInWithEmail(email_id.text.toString(),password.text.toString())
        }
    }

    private fun logInWithEmail(email:String,password:String){
        // When no network is reported, no request is made and only a snackbar is shown.
        if(HelperClass.getNetworkInfo(activity)){
            HelperClass.showLoader(activity)
            // The service is created on every attempt. enqueue returns at once, and Retrofit on
            // Android delivers onResponse or onFailure on the main thread. The argument order must
            // match the logInWithEmail declaration in ApiInterface.
            ApiServices.apiService().create(ApiInterface::class.java)
                .logInWithEmail("application/x-www-form-urlencoded",
                                email,
                                HelperClass.getToken(activity),
                                password)
                .enqueue(object:Callback<LogInWIthEmailModel>{
                    override fun onResponse(call: Call<LogInWIthEmailModel>, response: Response<LogInWIthEmailModel>) {
                        HelperClass.hideLoader()
                        try{
                            // A reply without a body makes body() null, so this throws. The catch
                            // below logs it and shows a retry message, and the loader is already
                            // hidden because hideLoader runs first.
                            if(response.body()!!.status){

                                // STORE RESULTS
                                HelperClass.setUserID(response.body()!!.result._id,activity)
                                HelperClass.setUsername(response.body()!!.result.name,activity)
                                HelperClass.setUserEmail(response.body()!!.result.email,activity)
                                HelperClass.setUserImage(response.body()!!.result.profile_pic,activity)
                                HelperClass.setUserDefaultChannelId(response.body()!!.result.channel_id,activity)
                                HelperClass.setUserMobileNumber(response.body()!!.result.mobile_number,activity)
                                // registered, email_verified and registered_type are stored just
                                // like the other fields.
                                val registered = response.body()!!.result.registered
                                HelperClass.setRegistered(registered,activity)
                                HelperClass.setUserDob(response.body()!!.result.dob,activity)
                                val email_verified = response.body()!!.result.email_verified
                                HelperClass.setEmailVerified(email_verified,activity)
                                val registered_type = response.body()!!.result.registered_type
                                HelperClass.setRegisterType(registered_type,activity)

                                // Records the sign-in method before the next screen reads the
                                // stored session.
                                HelperClass.setLoggedInWith("EMAIL",activity)
                                HelperClass.setAuthToken(response.body()!!.result.auth_token,activity)

                                // DEFINING NEXT ACTION
                                val email_verified_ = HelperClass.getEmailVerified(activity)
                                if(email_verified_ != null && email_verified_ == 1){
                                    // PROCEED TO HOME SCREEN
                                    HelperClass.setIsUserVerified(1,activity)
                                    // Assigning intent here replaces this activity's own intent.
                                    // CLEAR_TASK together with NEW_TASK makes HomeScreen the root
                                    // of a fresh task, so Back cannot return to the login screens.
                                    intent = Intent(activity,HomeScreen::class.java)
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                        HelperClass.setLoggedInWith("EMAIL",activity)
                                    startActivity(intent)
                                } else {
                                    // MOVE TO OTP SCREEN
                                    intent = Intent(activity,OtpVerificationScreen::class.java)
                                    val bundle = Bundle()
                                    bundle.putString("from","LOGIN_WITH_EMAIL_SCREEN")
                                    intent.putExtras(bundle)
                                    // This screen is not finished, so Back from the OTP screen
                                    // returns here.
                                    startActivity(intent)
                                }
                            } else {
                                // SHOW SNACK BAR
                                HelperClass.snackbar(activity,main_layout,response.body()!!.message)
                            }
                        } catch (e: java.lang.Exception){
                            // Catches any exception from the body access or from the storage
                            // calls, so a partly saved profile can remain after a failure midway.
                            e.printStackTrace()
                            HelperClass.snackbar(activity,main_layout,getString(R.string.try_again))
                        }
                    }

                    // Called for transport or conversion failures, where no server reply reaches
                    // onResponse.
                    override fun onFailure(call: Call<LogInWIthEmailModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(activity,main_layout,getString(R.string.try_again))
                    }

                })
        } else {
            // SHOW SNACK BAR
            HelperClass.snackbar(activity,main_layout,getString(R.string.check_internet_connection))
        }
    }

    /**
     * A null transformation shows plain text. The checkbox mirrors the flag so the toggle icon
     * matches what the field displays.
     */
    private fun changePasswordVisibility(){

        if(isShownPassword){
            isShownPassword = false
            password.transformationMethod = null
            password.setSelection(password.text.toString().length)
            password_visibility_toggle_button.isChecked = false
        } else {
            isShownPassword = true
            password.transformationMethod = PasswordTransformationMethod()
            password.setSelection(password.text.toString().length)
            password_visibility_toggle_button.isChecked = true
        }
    }

    /**
     * super.onBackPressed already finishes this activity. LogInOptionsScreen is then started with
     * transitions turned off, so the switch looks instant.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        startActivity(Intent(activity,LogInOptionsScreen::class.java))
        overridePendingTransition(0,0)
        finish()
    }
}
