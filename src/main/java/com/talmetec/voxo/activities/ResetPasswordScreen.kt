/*
 * Screen for setting a new password, with two masked fields that each have a tap-to-reveal toggle,
 * local checks run when Done is tapped, and a form-encoded request sent with the stored user ID
 * once every check passes. onCreate must make the window full-screen and titleless and inflate the
 * layout before init runs, because init looks up those views to set masking and listeners. Each
 * visibility flag mirrors its field's masking and its ToggleButton. A true server status sends a
 * "PASSWORD_RESET_SUCCESSFULLY" broadcast and closes the screen; any other outcome shows a
 * snackbar on main_layout.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomButton
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.reset_password_model.ResetPasswordModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordScreen : AppBaseActivity() {

    /**
     * True while the password field has a PasswordTransformationMethod and its toggle is checked;
     * changePasswordVisibility flips it on each tap.
     */
    private var isShownPassword = false
    /**
     * Same masking state as isShownPassword, but for the confirm field and its own toggle.
     */
    private var isConfirmShownPassword = false

    /**
     * Gives the HelperClass calls a Context inside the anonymous Callback below, where a bare this
     * would mean the callback object.
     */
    val activity: ResetPasswordScreen
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, or the platform throws, so this
        // order is fixed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_reset_password_screen)

        init()
    }

    private fun init() {
        // Both fields start masked with their toggles checked, so flag, field and toggle agree
        // before the first tap.
        this.isShownPassword = true
        findViewById<CustomEditTextRegular>(R.id.password).transformationMethod =
            PasswordTransformationMethod()
        // Setting a transformation can move the cursor, so it is put back after the last
        // character.
        findViewById<CustomEditTextRegular>(R.id.password).setSelection(
            findViewById<CustomEditTextRegular>(
                R.id.password
            ).text.toString().length
        )
        findViewById<ToggleButton>(R.id.password_visibility_toggle_button).isChecked = true
        // The listener sits on the wrapping layout rather than the ToggleButton, and the toggle's
        // checked state is set in code.
        findViewById<RelativeLayout>(R.id.password_visibility_toggle_button_layout).setOnClickListener {
            changePasswordVisibility()
        }

        this.isConfirmShownPassword = true
        findViewById<CustomEditTextRegular>(R.id.confirm_password).transformationMethod =
            PasswordTransformationMethod()
        findViewById<CustomEditTextRegular>(R.id.confirm_password).setSelection(
            findViewById<CustomEditTextRegular>(
                R.id.password
            ).text.toString().length
        )
        findViewById<ToggleButton>(R.id.confirm_password_visibility_toggle_button).isChecked = true
        findViewById<RelativeLayout>(R.id.confirm_password_visibility_toggle_button_layout).setOnClickListener {
            changeConfirmPasswordVisibility()
        }

        findViewById<CustomButton>(R.id.done).setOnClickListener {
            performValidation()
        }

        findViewById<ImageView>(R.id.back_icon).setOnClickListener { onBackPressed() }
    }

    /**
     * Checks run in order, and only the first failure shows a top alert and focuses its field; for
     * example "abc" stops at the length check (3 < 6), and "abcdef" against "abcdeg" passes three
     * checks and stops at the match.
     */
    private fun performValidation() {

        if (findViewById<CustomEditTextRegular>(R.id.password).text.toString().isNullOrBlank()) {
            HelperClass.showTopAlert(
                activity,
                getString(R.string.password),
                getString(R.string.please_fill_password),
                android.R.drawable.ic_lock_lock
            )
            findViewById<CustomEditTextRegular>(R.id.password).requestFocus()
        } else if (findViewById<CustomEditTextRegular>(R.id.password).text.toString().length < 6) {
            HelperClass.showTopAlert(
                activity,
                getString(R.string.short_password),
                getString(R.string.please_fill_six_digits_password),
                android.R.drawable.ic_lock_lock
            )
            findViewById<CustomEditTextRegular>(R.id.password).requestFocus()
        } else if (findViewById<CustomEditTextRegular>(R.id.confirm_password).text.toString().isBlank()) {
            HelperClass.showTopAlert(
                activity,
                getString(R.string.password),
                getString(R.string.please_fill_confirm_password),
                android.R.drawable.ic_lock_lock
            )
            findViewById<CustomEditTextRegular>(R.id.confirm_password).requestFocus()
        } else if (findViewById<CustomEditTextRegular>(R.id.confirm_password).text.toString() != findViewById<CustomEditTextRegular>(
                R.id.password
            ).text.toString()
        ) {
            HelperClass.showTopAlert(
                activity,
                getString(R.string.password_not_matched),
                getString(R.string.password_different),
                android.R.drawable.ic_lock_lock
            )
            findViewById<CustomEditTextRegular>(R.id.confirm_password).requestFocus()
        } else {
            // Only the password goes to the server; the confirm value is used for the match check
            // alone.
            resetPassword(findViewById<CustomEditTextRegular>(R.id.password).text.toString())
        }
    }

    private fun resetPassword(password: String) {
        // When offline, no loader is shown and no request is made, only the connection snackbar.
        if (HelperClass.getNetworkInfo(activity)) {
            // The loader stays up until one of the two callbacks hides it, and each callback does
            // so first.
            HelperClass.showLoader(activity)
            // enqueue returns at once and Retrofit runs the request asynchronously, later calling
            // onResponse or onFailure.
            ApiServices.apiService().create(ApiInterface::class.java)
                .resetPassword(
                    "application/x-www-form-urlencoded",
                    HelperClass.getUserID(activity),
                    password
                ).enqueue(object :
                    Callback<ResetPasswordModel> {
                    override fun onResponse(
                        call: Call<ResetPasswordModel>,
                        response: Response<ResetPasswordModel>
                    ) {
                        HelperClass.hideLoader()
                        try {
                            // For a non-2xx reply body() is null, and a null body or status throws
                            // here; that lands in the catch and shows the try_again message.
                            if (response.body()!!.status!!) {
                                // Implicit broadcast by action string, so any receiver registered
                                // for that action is told before this screen closes.
                                val intent = Intent("PASSWORD_RESET_SUCCESSFULLY")
                                sendBroadcast(intent)
                                finish()
                            } else {
                                // A false status shows the server's own message text, unlike the
                                // generic try_again used for errors.
                                HelperClass.snackbar(
                                    activity,
                                    findViewById<ConstraintLayout>(R.id.main_layout),
                                    response.body()!!.message
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                findViewById<ConstraintLayout>(R.id.main_layout),
                                getString(R.string.try_again)
                            )
                        }
                    }

                    // Called when no HTTP response arrives, such as on a connection error, and
                    // ends the same way as a failed parse.
                    override fun onFailure(call: Call<ResetPasswordModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            findViewById<ConstraintLayout>(R.id.main_layout),
                            getString(R.string.try_again)
                        )
                    }
                })
        } else {
            HelperClass.snackbar(
                activity,
                findViewById<ConstraintLayout>(R.id.main_layout),
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * When the flag is true the mask is removed so the text shows plainly and the toggle is
     * unchecked; when false the mask and check return. The cursor is moved to the end in both
     * branches.
     */
    private fun changePasswordVisibility() {
        if (this.isShownPassword) {
            this.isShownPassword = false
            findViewById<CustomEditTextRegular>(R.id.password).transformationMethod = null
            findViewById<CustomEditTextRegular>(R.id.password).setSelection(
                findViewById<CustomEditTextRegular>(
                    R.id.password
                ).text.toString().length
            )
            findViewById<ToggleButton>(R.id.password_visibility_toggle_button).isChecked = false
        } else {
            this.isShownPassword = true
            findViewById<CustomEditTextRegular>(R.id.password).transformationMethod =
                PasswordTransformationMethod()
            findViewById<CustomEditTextRegular>(R.id.password).setSelection(
                findViewById<CustomEditTextRegular>(
                    R.id.password
                ).text.toString().length
            )
            findViewById<ToggleButton>(R.id.password_visibility_toggle_button).isChecked = true
        }
    }

    /**
     * Same flip as changePasswordVisibility, but for the confirm field, using that field's own
     * text length for the cursor.
     */
    private fun changeConfirmPasswordVisibility() {
        if (this.isConfirmShownPassword) {
            this.isConfirmShownPassword = false
            findViewById<CustomEditTextRegular>(R.id.confirm_password).transformationMethod = null
            findViewById<CustomEditTextRegular>(R.id.confirm_password).setSelection(
                findViewById<CustomEditTextRegular>(
                    R.id.confirm_password
                ).text.toString().length
            )
            findViewById<ToggleButton>(R.id.confirm_password_visibility_toggle_button).isChecked =
                false
        } else {
            this.isConfirmShownPassword = true
            findViewById<CustomEditTextRegular>(R.id.confirm_password).transformationMethod =
                PasswordTransformationMethod()
            findViewById<CustomEditTextRegular>(R.id.confirm_password).setSelection(
                findViewById<CustomEditTextRegular>(
                    R.id.confirm_password
                ).text.toString().length
            )
            findViewById<ToggleButton>(R.id.confirm_password_visibility_toggle_button).isChecked =
                true
        }
    }

    /**
     * Also used by the back icon, so the header arrow and the system back both end this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
