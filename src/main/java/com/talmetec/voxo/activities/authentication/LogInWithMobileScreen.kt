/*
 * Collects a dial code and mobile number, validates them and posts them to the login endpoint
 * through Retrofit. On a successful reply it saves the returned user id, registration flag, dial
 * code, number and default channel through HelperClass, then opens OtpVerificationScreen. The dial
 * code starts as "+91" and is replaced, both on screen and in HelperClass, whenever the
 * CountryPicker reports a choice. An "OTP_MATCHED" broadcast, registered in init and released in
 * onDestroy, closes this screen, and back navigation explicitly reopens LogInOptionsScreen.
 */
package com.talmetec.voxo.activities.authentication

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.LogInOptionsScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.login_wtih_mobile_model.LogInWithMobileModel
import com.mukesh.countrypicker.fragments.CountryPicker
import com.mukesh.countrypicker.interfaces.CountryPickerListener
import kotlinx.android.synthetic.main.activity_log_in_with_mobile_screen.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogInWithMobileScreen : AppBaseActivity(), CountryPickerListener {

    /**
     * Lets the anonymous receiver and Retrofit callback pass the Activity without a qualified
     * this.
     */
    private val activity = this
    private val tag = "LogInWithMobileScreen"
    private lateinit var countryPicker: CountryPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before any content is added, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_log_in_with_mobile_screen)
        // init uses the synthetic view accessors, which only resolve after the layout above is
        // inflated.
        init()
    }

    // Closes this screen once the OTP has been matched.
    private val otp_matched: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    private fun init() {

        // Registered for the whole life of the screen; the matching unregister happens in
        // onDestroy, and the action string must equal the one the sender broadcasts.
        registerReceiver(otp_matched, IntentFilter("OTP_MATCHED"))

        // The view and the stored value are set together because sendLogInOtp reads the code from
        // the view, not from HelperClass.
        country_code.setText("+91")
        HelperClass.setDialCountryCode("+91", activity)
        countryPicker = CountryPicker.newInstance(activity.getString(R.string.select_country_code))
        countryPicker.setListener(activity)

        verify.setOnClickListener {
            performValidation()
        }

        country_code.setOnClickListener {
            countryPicker.show(supportFragmentManager, "COUNTRY_PICKER")
        }
    }

    private fun performValidation() {
        // Branches are tried in order: a blank field is reported first, then a badly formed
        // number, and the request goes out only when both checks pass.
        when {
            mobile_number.text.toString().isBlank() -> {
                HelperClass.showTopAlert(
                        activity,
                        getString(R.string.mobile_number),
                        getString(R.string.mobile_number_required),
                        R.drawable.ic_app_logo
                )
                mobile_number.requestFocus()
            }
            !HelperClass.isValidMobile(mobile_number.text.toString()) -> {
                HelperClass.showTopAlert(
                        activity,
                        getString(R.string.mobile_number),
                        getString(R.string.please_fill_valid_mobile_number),
                        R.drawable.ic_app_logo
                )
                mobile_number.requestFocus()
            }
            else -> sendLogInOtp(country_code.text.toString(), mobile_number.text.toString())
        }
    }

    private fun sendLogInOtp(
            country_code: String,
            mobile_number: String
    ) {
        // When offline, no loader is shown and no request is built; only the connection snackbar
        // appears.
        if (HelperClass.getNetworkInfo(activity)) {
            // Every path that follows must hide this loader: onResponse does it first inside the
            // try, and onFailure does it before its message.
            HelperClass.showLoader(activity)
            val apiInterface: ApiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            // The call is form-encoded and carries the stored token alongside the code and number.
            val call: Call<LogInWithMobileModel> = apiInterface.logInWithMobile(
                    "application/x-www-form-urlencoded",
                    country_code,
                    mobile_number,
                    HelperClass.getToken(activity),
                    0
            )
            // enqueue runs the request off the main thread; on Android, Retrofit delivers these
            // callbacks back on the main thread, so the views can be touched directly.
            call.enqueue(object : Callback<LogInWithMobileModel> {
                override fun onResponse(
                        call: Call<LogInWithMobileModel>,
                        response: Response<LogInWithMobileModel>
                ) {
                    try {
                        HelperClass.hideLoader()
                        // body() is null for non-2xx replies, so !! throws here; the catch below
                        // shows a retry message. The loader is hidden first so it never stays up.
                        if (response.body()!!.status) {
                            HelperClass.setUserID(response.body()!!.result._id, activity)
                            HelperClass.setRegistered(
                                    response.body()!!.result.registered,
                                    activity
                            )
                            HelperClass.setDialCountryCode(
                                    response.body()!!.result.country_code,
                                    activity
                            )
                            HelperClass.setUserMobileNumber(
                                    response.body()!!.result.mobile_number,
                                    activity
                            )
                            HelperClass.setUserDefaultChannelId(
                                    response.body()!!.result.channel_id,
                                    activity
                            )
                            // This assigns the Activity's own intent property before starting the
                            // next screen.
                            intent = Intent(activity, OtpVerificationScreen::class.java)
                            val bundle = Bundle()
                            // Tags the launch with this screen's name under the key "from".
                            bundle.putString("from", "LOGIN_WITH_MOBILE_SCREEN")
                            intent.putExtras(bundle)
                            startActivity(intent)
                        } else {
                            // A 2xx reply with status false shows the server's own message and
                            // stays on this screen.
                            HelperClass.snackbar(
                                    activity,
                                    main_layout,
                                    response.body()!!.message
                            )
                        }
                    } catch (e: Exception) {
                        // Also catches a missing result or any other exception thrown while
                        // reading the reply, falling back to a generic retry message.
                        e.printStackTrace()
                        HelperClass.snackbar(
                                activity,
                                main_layout,
                                getString(R.string.try_again)
                        )
                    }
                }

                // Reached when no HTTP reply arrives or the body cannot be converted.
                override fun onFailure(
                        call: Call<LogInWithMobileModel>,
                        t: Throwable
                ) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                    HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                    )
                }

            })

        } else {
            HelperClass.snackbar(
                    activity,
                    main_layout,
                    getString(R.string.check_internet_connection)
            )
        }
    }

    override fun onSelectCountry(
            country_name: String,
            counter_iso_code: String,
            country_code: String,
            country_flag_image: Int
    ) {
        // this is required because the country_code parameter shadows the synthetic view of the
        // same name.
        this.country_code.setText(country_code)
        // Keeps the stored dial code in step with the displayed one until a server reply
        // overwrites it.
        HelperClass.setDialCountryCode(country_code, activity)
        countryPicker.dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After super has finished this screen, the options screen is started explicitly instead
        // of relying on whatever sits below in the back stack.
        startActivity(
                Intent(
                        activity,
                        LogInOptionsScreen::class.java
                )
        )
        // Passing 0 for both animations makes the switch back to the options screen immediate.
        overridePendingTransition(0, 0)
        this.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Releases the receiver registered in init so it does not outlive the Activity.
            unregisterReceiver(otp_matched)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
}
