/*
 * Lets a signed-in user change their password through current, new and confirm fields. Each field
 * starts masked, and tapping its layout flips between masked and plain text, with one boolean per
 * field tracking the state. Pressing update runs the checks in order. Only if all pass and a
 * network is available is a form request with a Bearer token and the user id sent through
 * Retrofit, while a loader shows. A true status opens a success dialog whose OK closes the screen;
 * any other outcome shows a snackbar on main_layout.
 */
package com.talmetec.voxo.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.TextView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.update_password_model.UpdatePasswordModel

import kotlinx.android.synthetic.main.activity_change_password_screen.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordScreen : AppBaseActivity() {
    /**
     * Kept so callbacks inside listeners and the Retrofit callback can pass this screen to
     * HelperClass without a qualified this.
     */
    val activity: ChangePasswordScreen = this
    /**
     * Each flag is true while its field is masked, not while its text is visible; only init and
     * that field's toggle method write it.
     */
    private var isShownOldPassword = false
    private var isShownNewPassword = false
    private var isConfirmShownPassword = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password_screen)
        init()
    }

    /**
     * Starts every field masked with its flag true and its toggle button checked, so the first tap
     * on a field's layout unmasks it.
     */
    private fun init() {
        isShownOldPassword = true
        old_password.transformationMethod = PasswordTransformationMethod()
        old_password.setSelection(new_password.text.toString().length)
        old_password_visibility_toggle_button.isChecked = true

        isShownNewPassword = true
        new_password.transformationMethod = PasswordTransformationMethod()
        new_password.setSelection(new_password.text.toString().length)
        new_password_visibility_toggle_button.isChecked = true

        isConfirmShownPassword = true
        confirm_password.transformationMethod = PasswordTransformationMethod()
        confirm_password.setSelection(confirm_password.text.toString().length)
        confirm_password_visibility_toggle_button.isChecked = true

        back_icon.setOnClickListener { onBackPressed() }
        old_password_layout.setOnClickListener { changeOldPasswordVisibility() }
        new_password_layout.setOnClickListener { changeNewPasswordVisibility() }
        confirm_password_layout.setOnClickListener { changeConfirmPasswordVisibility() }
        update.setOnClickListener {
            performValidation()
        }
    }

    /**
     * Only the first failing check is reported. For example, a five-character new password shows
     * the six-character message even if the confirm field also differs. isBlank treats
     * whitespace-only input as empty, but the length check counts spaces as characters.
     */
    private fun performValidation() {
        if (old_password.text.isBlank()) {
            HelperClass.snackbar(activity, main_layout, getString(R.string.please_fill_your_current_password))
        } else if (new_password.text.isBlank()) {
            HelperClass.snackbar(activity, main_layout, getString(R.string.please_fill_your_new_password))
        } else if (new_password.text.length < 6) {
            HelperClass.snackbar(activity, main_layout, getString(R.string.please_fill_six_digits_password))
        } else if (new_password.text.toString() != confirm_password.text.toString()) {
            HelperClass.snackbar(activity, main_layout, getString(R.string.password_not_matched))
        } else {
            updatePassword(old_password.text.toString(),new_password.text.toString())
        }
    }

    private fun updatePassword(oldPassword:String,newPassword:String) {
        // When offline, no loader is shown and no request is made; only the connection snackbar
        // appears.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val apiService = ApiServices.apiService().create(ApiInterface::class.java)
            // Arguments go in this order: content type, an Authorization value built as "Bearer "
            // plus the stored token, user id, old password, new password.
            val call = apiService.updatePassword("application/x-www-form-urlencoded",
                "Bearer ${HelperClass.getAuthToken(activity)}",
                HelperClass.getUserID(activity),oldPassword, newPassword)
            // enqueue runs the call asynchronously, and Retrofit on Android delivers these
            // callbacks on the main thread, so they can touch views directly.
            call.enqueue(object : Callback<UpdatePasswordModel> {
                override fun onResponse(call: Call<UpdatePasswordModel>, response: Response<UpdatePasswordModel>) {
                    try {
                        // The loader is hidden first in both callbacks, so it is dismissed
                        // whatever the response holds.
                        HelperClass.hideLoader()
                        // A null body makes !! throw; the catch logs it and shows a retry
                        // message. A false status shows the server's message instead.
                        if (response.body()!!.status) {
                            showSuccessMessage(getString(R.string.password_changed_successfully))
                        } else {
                            HelperClass.snackbar(activity, main_layout, response.body()!!.message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
                    }
                }

                // Reached on transport errors such as no connection or a timeout, not on
                // non-success HTTP codes, which arrive in onResponse with a null body.
                override fun onFailure(call: Call<UpdatePasswordModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
                }
            })
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection))
        }
    }

    /**
     * Setting transformationMethod to null shows plain text, and a PasswordTransformationMethod
     * masks it again. Each branch then moves the cursor to the end of the text and syncs the
     * toggle button's checked state with the flag.
     */
    private fun changeOldPasswordVisibility() {
        if (isShownOldPassword) {
            isShownOldPassword = false
            old_password.transformationMethod = null
            old_password.setSelection(old_password.text.toString().length)
            old_password_visibility_toggle_button.isChecked = false
        } else {
            isShownOldPassword = true
            old_password.transformationMethod = PasswordTransformationMethod()
            old_password.setSelection(old_password.text.toString().length)
            old_password_visibility_toggle_button.isChecked = true
        }
    }

    private fun changeNewPasswordVisibility() {
        if (isShownNewPassword) {
            isShownNewPassword = false
            new_password.transformationMethod = null
            new_password.setSelection(new_password.text.toString().length)
            new_password_visibility_toggle_button.isChecked = false
        } else {
            isShownNewPassword = true
            new_password.transformationMethod = PasswordTransformationMethod()
            new_password.setSelection(new_password.text.toString().length)
            new_password_visibility_toggle_button.isChecked = true
        }
    }

    private fun changeConfirmPasswordVisibility() {
        if (isConfirmShownPassword) {
            isConfirmShownPassword = false
            confirm_password.transformationMethod = null
            confirm_password.setSelection(confirm_password.text.toString().length)
            confirm_password_visibility_toggle_button.isChecked = false
        } else {
            isConfirmShownPassword = true
            confirm_password.transformationMethod = PasswordTransformationMethod()
            confirm_password.setSelection(confirm_password.text.toString().length)
            confirm_password_visibility_toggle_button.isChecked = true
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the user must press OK. OK
     * dismisses the dialog and finishes the activity.
     */
    private fun showSuccessMessage(message: String) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.success_dialog)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.dialog_title).text = message

        dialog.findViewById<Button>(R.id.ok).setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * The back icon also routes here, so both exits end the activity the same way.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
