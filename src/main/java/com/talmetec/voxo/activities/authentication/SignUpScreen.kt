/*
 * Collects sign-up details after an email, mobile, Google or Facebook login and sends them to the
 * server. init reads the "from" extra once, hides, prefills or locks fields for that source and
 * wires the listeners, and the sign-up button then runs the validator for the same source. A
 * passing email form goes to registerUser and the other sources go to updateUser. Each has a
 * multipart overload, used when a cropped picture sits in image_register, and a form-encoded one
 * otherwise. On success the returned user fields are saved through HelperClass and goToNextScreen
 * branches on "from" again. Picture choice runs camera or gallery, then the crop activity, all
 * through onActivityResult.
 */
package com.talmetec.voxo.activities.authentication

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.talmetec.voxo.DateTimeWheel.DateWheel.DatePickerPopWin
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.HomeScreen
import com.talmetec.voxo.activities.LogInOptionsScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.register_user_model.RegisterUserModel
import com.talmetec.voxo.model.update_user_model.UpdateUserModel
import com.mukesh.countrypicker.fragments.CountryPicker
import com.mukesh.countrypicker.interfaces.CountryPickerListener
import com.theartofdev.edmodo.cropper.CropImage

import kotlinx.android.synthetic.main.activity_sign_up_screen.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements CountryPickerListener so that the picker dialog created in init reports the chosen
 * country back through onSelectCountry, which fills country_code and closes the dialog.
 */
class SignUpScreen : AppBaseActivity(), CountryPickerListener {

    /**
     * Created in init before any click can reach it. The country_code click shows it and
     * onSelectCountry dismisses it, so both depend on init having run.
     */
    private lateinit var countryPicker: CountryPicker
    /**
     * Alias for this activity, used as the Context inside the anonymous listener and callback
     * objects below, where a bare this would mean the listener object rather than the screen.
     */
    val activity: SignUpScreen = this
    /**
     * Stays null until openCamera reserves a MediaStore entry for the photo on API 23 and above.
     * The CAMERA_REQUEST branch of onActivityResult reads it to choose between that full photo and
     * the thumbnail in the result intent.
     */
    private var imageUri: Uri? = null
    /**
     * Request codes shared with onActivityResult and onRequestPermissionsResult. Those methods
     * compare them in if/else chains, so every value here must differ from the others and from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, or one result would be handled as another.
     */
    private val CAMERA_REQUEST = 1
    private val GALLERY_REQUEST = 2
    /**
     * Passed with the runtime permission requests in openCamera and openGallery;
     * onRequestPermissionsResult reopens the matching picker when the requested permissions are
     * granted.
     */
    private val RC_CAMERA_APP_PERM = 3
    private val RC_GALLERY_APP_PERM = 4
    private val GALLERY_PERMISSION_REQUEST = 5
    private val CAMERA_PERMISSION_REQUEST = 6
    /**
     * Null until a crop finishes in onActivityResult; from then on it holds the picture as a
     * multipart part named "profile_pic". Each validator checks it to choose between the multipart
     * and the form-encoded overload of registerUser or updateUser.
     */
    private var image_register: MultipartBody.Part? = null
    private var camera_permissions = ArrayList<String>()
    private var gallery_permissions = ArrayList<String>()
    private var imagePath = ""
    /**
     * Copied from the "from" extra in init. It decides which fields are shown, which validator the
     * sign-up button runs, where goToNextScreen leads and where back goes. It stays empty when the
     * intent carries no extras, and then the email-form paths in the else branches apply.
     */
    private var from = ""
    private val TAG = "SignUpScreenTAG"
    /**
     * True while the password is masked, not while it is shown. init sets it true together with
     * PasswordTransformationMethod, and changePasswordVisibility unmasks the field when it finds
     * it true. isConfirmShownPassword follows the same rule for the confirm field.
     */
    private var isShownPassword = false
    private var isConfirmShownPassword = false
    /**
     * Today's year, month and day, written by showDatePicker and used as the initial selection of
     * its DatePickerDialog. mMonth is zero-based, as Calendar.MONTH returns it.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added. These window calls therefore cannot move below the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_sign_up_screen)
        // init reaches the layout's views through the synthetic properties, which resolve only
        // after setContentView has inflated the layout.
        init()
    }

    /**
     * Sets up the screen in one pass. The password fields are masked, listeners are attached and
     * the country picker is created; then fields are hidden, prefilled or locked according to the
     * "from" extra. Listeners are attached before the source branch, so the branch's setters can
     * override the clickability that setOnClickListener turns on.
     */
    private fun init() {
        /*Back Icon*/
        back_icon_signup_screen.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        /*password toggle button visibility*/
        isShownPassword = true
        password.setTransformationMethod(PasswordTransformationMethod() as TransformationMethod?)
        password.setSelection(password.text.toString().length)
        password_visibility_toggle_button.setChecked(true)
        password_visibility_toggle_button_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                changePasswordVisibility()

            }
        })

        /*CONFIRM password toggle button visibility*/
        isConfirmShownPassword = true
        confirm_password.setTransformationMethod(PasswordTransformationMethod() as TransformationMethod?)
        confirm_password.setSelection(confirm_password.text.toString().length)
        confirm_password_visibility_toggle_button.setChecked(true)
        confirm_password_visibility_toggle_button_layout.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                changeConfirmPasswordVisibility()

            }
        })

        /*Login Layout*/
        login_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Replaces this screen with the email login screen. finish removes sign-up from
                // the back stack, so back from the login screen does not return here.
                startActivity(Intent(this@SignUpScreen, LogInWithEmailScreen::class.java))
                finish()
            }
        })

        // The picker is built once per screen with a localized title, and setListener(this) routes
        // the user's choice to onSelectCountry.
        countryPicker = CountryPicker.newInstance(activity.getString(R.string.select_country_code))// dialog title
        countryPicker.setListener(this)

        // Default dial code for the email form. The mobile branch below replaces it with the
        // stored dial code, and onSelectCountry replaces it whenever the user picks a country.
        country_code.setText("+91")

        country_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                countryPicker.show(supportFragmentManager, "COUNTRY_PICKER")
            }

        })

        /*by Default Hide The Mobile number Layout*/
        user_mobile_layout.visibility = View.GONE

        // Any caller that passes extras must include "from": getStringExtra returns null when that
        // key is missing, and the !! then throws. With no extras at all the block is skipped and
        // from stays empty.
        if (intent.extras != null) {

            from = intent.getStringExtra("from")!!

            // A value other than the three below leaves the full email form visible, with
            // password, confirm password and the login link.
            when (from) {
                "LOGIN_WITH_MOBILE_SCREEN" -> {
                    // Mobile source: the password fields, the email field and the login link are
                    // hidden. The dial code and number come from the values stored by HelperClass
                    // and are locked against editing.
                    password_layout.visibility = View.GONE
                    confirm_password_layout.visibility = View.GONE
                    login_layout.visibility = View.GONE
                    user_email_layout.visibility = View.GONE
                    country_code.visibility = View.VISIBLE
                    country_code.text = HelperClass.getCountryDialCode(activity)
                    // These flags are set after the click listener attached above, because
                    // setOnClickListener makes the view clickable again. With isClickable set
                    // false last, taps no longer open the country picker.
                    country_code.isFocusable = false
                    country_code.isFocusableInTouchMode = false
                    country_code.isClickable = false
                    user_mobile_number.setText(HelperClass.getUserMobileNumber(activity))
                    // The number field gets the same three flags, so
                    // performValidationsWithMobileLogIn sends the stored number as it was filled
                    // in here.
                    user_mobile_number.isFocusable = false
                    user_mobile_number.isFocusableInTouchMode = false
                    user_mobile_number.isClickable = false
                }
                "LOGIN_WITH_GOOGLE_SCREEN" -> {
                    // Google source: name, email and picture are prefilled from HelperClass. Only
                    // the email is locked, so the name can still be edited before it is sent. The
                    // password fields and the mobile layout are hidden, and
                    // performValidationsWithGoogleLogIn checks neither password.
                    user_name.setText(HelperClass.getUserName(activity))
                    user_email.setText(HelperClass.getUserEmail(activity))
                    user_email.isFocusable = false
                    user_email.isFocusableInTouchMode = false
                    user_email.isClickable = false
                    login_layout.visibility = View.GONE
                    user_mobile_layout.visibility = View.GONE
                    // Loads the stored user image into user_image, passing 320 and 320 as the size
                    // arguments. This only shows the picture: image_register stays null, so the
                    // form-encoded update sends the stored image value instead.
                    HelperClass.setImage(
                        HelperClass.getUserImage(activity),
                        user_image,
                        activity,
                        320,
                        320
                    )
                    password_layout.visibility = View.GONE
                    confirm_password_layout.visibility = View.GONE
                }
                "LOGIN_WITH_FACEBOOK_SCREEN" -> {
                    // Facebook source: the same prefilling, locking and hidden fields as the
                    // Google branch. The two branches differ only in the order of their
                    // statements.
                    user_name.setText(HelperClass.getUserName(activity))
                    user_email.setText(HelperClass.getUserEmail(activity))
                    user_email.isFocusable = false
                    user_email.isFocusableInTouchMode = false
                    user_email.isClickable = false
                    login_layout.visibility = View.GONE
                    HelperClass.setImage(
                        HelperClass.getUserImage(activity),
                        user_image,
                        activity,
                        320,
                        320
                    )
                    password_layout.visibility = View.GONE
                    confirm_password_layout.visibility = View.GONE
                    user_mobile_layout.visibility = View.GONE
                }
            }

        }


        camera_permissions = ArrayList()
        camera_permissions.add(Manifest.permission.CAMERA)
        camera_permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        camera_permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        gallery_permissions = ArrayList()
        gallery_permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        gallery_permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /*Sign Up Button*/
        sign_up_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                when (from) {
                    "LOGIN_WITH_FACEBOOK_SCREEN" -> {
                        performValidationsWithFacebooklogIn()
                    }
                    "LOGIN_WITH_GOOGLE_SCREEN" -> {
                        performValidationsWithGoogleLogIn()
                    }
                    "LOGIN_WITH_MOBILE_SCREEN" -> {
                        performValidationsWithMobileLogIn()
                    }
                    else -> {
                        performValidations()
                    }
                }

            }
        })
        // Opens the wheel picker from openDatePickerDialog, which writes the text only when the
        // age check passes. The validators only check that user_dob is not blank.
        user_dob.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openDatePickerDialog(activity.user_dob)

            }

        })

        // Tapping the picture starts the chain of chooseImageDialogue, then camera or gallery,
        // then crop. The chain ends in onActivityResult, which stores image_register and shows the
        // cropped bitmap.
        user_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                chooseImageDialogue()
            }

        })
    }

    /**
     * Checks run in order and only the first failing one is reported, with focus moved to that
     * field. A new rule must be placed where it should take priority. The password length is
     * checked on the trimmed text that is sent.
     */
    private fun performValidations() {
        when {
            user_name.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.name), getString(R.string.please_enter_your_name), R.drawable.ic_pencil_icon)
                user_name.requestFocus()
            }
            user_email.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.email_address), getString(R.string.please_fill_email_address), android.R.drawable.ic_dialog_email)
                user_email.requestFocus()
            }
            // The blank check runs first, so an empty field gets the fill-in message rather than
            // the invalid-address message.
            !HelperClass.emailValidator(user_email.text.toString()) -> {
                HelperClass.showTopAlert(activity, getString(R.string.incorrect_email_address), getString(R.string.please_fill_valid_email_address), android.R.drawable.ic_dialog_email)
                user_email.requestFocus()
            }
            password.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.password), getString(R.string.please_fill_password), android.R.drawable.ic_lock_lock)
                password.requestFocus()
            }
            // Length is measured after trimming. "  abc12  " is 9 characters but trims to 5, so it
            // is rejected here even though the blank check before it passed.
            password.text.toString().trim().length < 6 -> {
                HelperClass.showTopAlert(activity, getString(R.string.short_password), getString(R.string.please_fill_six_digits_password), android.R.drawable.ic_lock_lock)
                password.requestFocus()
            }
            confirm_password.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.password), getString(R.string.please_fill_confirm_password), android.R.drawable.ic_lock_lock)
                confirm_password.requestFocus()
            }
            // Compares the untrimmed texts, while the password is sent trimmed. For example,
            // "secret1 " and "secret1" fail this rule even though both would send "secret1".
            confirm_password.text.toString() != password.text.toString() -> {
                HelperClass.showTopAlert(activity, getString(R.string.password_not_matched), getString(R.string.password_different), android.R.drawable.ic_lock_lock)
                confirm_password.requestFocus()
            }
            // Unlike the rules above, this one moves no focus to the field.
            user_dob.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.dob), getString(R.string.please_selcted_your_dob), android.R.drawable.ic_menu_my_calendar)

            }
            else -> {
                // These bodies are built on every successful validation, but they are passed on
                // only when a picture exists. The no-picture call below sends the same trimmed
                // strings as form fields.
                val user_name_RequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), user_name.text.toString().trim())
                val user_email_RequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), user_email.text.toString().trim())
                val country_code_RequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), country_code.text.toString().trim())
                val user_mobile_RequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), user_mobile_number.text.toString().trim())
                val password_RequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), password.text.toString().trim())
                val user_dob_RequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), user_dob.text.toString().trim())
                // The device token comes from HelperClass.getToken and "android" is fixed as the
                // device type. The email form sends "1" as registered_type, while the other
                // validators send their own fixed values.
                val device_token_RequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), HelperClass.getToken(activity))
                val device_type_RequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), "android")
                val registered_type_RequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), "1")

                // With no cropped picture, the form-encoded overload gets an empty profile_pic
                // string. Otherwise the multipart overload carries image_register as the file
                // part.
                if (image_register == null) {
                    registerUser(
                        user_name.text.toString().trim(),
                        user_email.text.toString().trim(),
                        country_code.text.toString().trim(),
                        user_mobile_number.text.toString().trim(),
                        password.text.toString().trim(),
                        user_dob.text.toString().trim(),
                        HelperClass.getToken(activity),
                        "android",
                        "",
                        "1"
                    )

                } else {
                    registerUser(
                        user_name_RequestBody,
                        user_email_RequestBody,
                        country_code_RequestBody,
                        user_mobile_RequestBody,
                        password_RequestBody,
                        user_dob_RequestBody,
                        device_token_RequestBody,
                        device_type_RequestBody,
                        image_register!!,
                        registered_type_RequestBody
                    )

                }
                // Runs right after the request is enqueued, before any response, so "EMAIL" is
                // stored whether the request later succeeds or not.
                HelperClass.setLoggedInWith("EMAIL", activity)
            }
        }
    }

    /**
     * Mobile source: requires a name and a birth date and accepts a blank email. It updates the
     * existing account identified by HelperClass.getUserID instead of registering. It sends "0" as
     * registered_type, and an empty profile_pic when no picture was cropped.
     */
    private fun performValidationsWithMobileLogIn() {
        when {
            user_name.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.name), getString(R.string.please_enter_your_name), R.drawable.ic_pencil_icon)
                user_name.requestFocus()
            }
            // An email is optional here, but if entered it must be valid
            !user_email.text.isBlank() && !HelperClass.emailValidator(user_email.text.toString()) -> {
                HelperClass.showTopAlert(activity, getString(R.string.incorrect_email_address), getString(R.string.please_fill_valid_email_address), android.R.drawable.ic_dialog_email)
                user_email.requestFocus()
            }
            user_dob.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.dob), getString(R.string.please_selcted_your_dob), android.R.drawable.ic_menu_my_calendar)
            }

            else -> {

                // The form-encoded call passes the field texts untrimmed, while the multipart call
                // below trims all of them except the user ID. Spaces typed around the name are
                // therefore sent only in the first case.
                if (image_register == null) {
                    updateUser(
                        HelperClass.getUserID(activity),
                        "",
                        user_name.text.toString(),
                        user_email.text.toString(),
                        country_code.text.toString(),
                        user_mobile_number.text.toString(),
                        user_dob.text.toString(),
                        "0"
                    )
                } else {
                    updateUser(
                        RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUserID(activity)!!),
                        image_register!!,
                        RequestBody.create(MediaType.parse("text/plain"), user_name.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), user_email.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), country_code.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), user_mobile_number.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), user_dob.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), "0")
                    )
                }
                // Like the email flow, this is stored before the response arrives.
                HelperClass.setLoggedInWith("MOBILE", activity)

            }
        }

    }

    /**
     * Google source: name and birth date are required, and a typed mobile number must pass
     * HelperClass.isValidMobile. Without a cropped picture, the stored user image is sent as
     * profile_pic. That value is force-unwrapped, so HelperClass must hold one. "3" is sent as
     * registered_type.
     */
    private fun performValidationsWithGoogleLogIn() {
        when {
            user_name.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.name), getString(R.string.please_enter_your_name), R.drawable.ic_pencil_icon)
                user_name.requestFocus()
            }
            // A mobile number is optional here, but if entered it must be valid
            !user_mobile_number.text.isBlank() && !HelperClass.isValidMobile(user_mobile_number.text.toString()) -> {
                HelperClass.showTopAlert(activity, getString(R.string.mobile_number), getString(R.string.please_fill_valid_mobile_number), R.drawable.ic_app_logo)
                user_mobile_number.requestFocus()
            }
            user_dob.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.dob), getString(R.string.please_selcted_your_dob), android.R.drawable.ic_menu_my_calendar)
            }

            else -> {

                if (image_register == null) {
                    updateUser(
                        HelperClass.getUserID(activity),
                        HelperClass.getUserImage(activity)!!,
                        user_name.text.toString(),
                        user_email.text.toString(),
                        country_code.text.toString(),
                        user_mobile_number.text.toString(),
                        user_dob.text.toString(),
                        "3"
                    )
                } else {
                    updateUser(
                        RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUserID(activity)!!),
                        image_register!!,
                        RequestBody.create(MediaType.parse("text/plain"), user_name.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), user_email.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), country_code.text.toString()),
                        RequestBody.create(MediaType.parse("text/plain"), user_mobile_number.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), user_dob.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), "3")
                    )

                    HelperClass.setLoggedInWith("GOOGLE", activity)
                }

            }
        }

    }

    /**
     * Facebook source: the same checks as the Google validator. It sends "2" as registered_type
     * and, without a cropped picture, the stored user image as profile_pic.
     */
    private fun performValidationsWithFacebooklogIn() {
        when {
            user_name.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.name), getString(R.string.please_enter_your_name), R.drawable.ic_pencil_icon)
                user_name.requestFocus()
            }
            // A mobile number is optional here, but if entered it must be valid
            !user_mobile_number.text.isBlank() && !HelperClass.isValidMobile(user_mobile_number.text.toString()) -> {
                HelperClass.showTopAlert(activity, getString(R.string.mobile_number), getString(R.string.please_fill_valid_mobile_number), R.drawable.ic_app_logo)
                user_mobile_number.requestFocus()
            }
            user_dob.text.isBlank() -> {
                HelperClass.showTopAlert(activity, getString(R.string.dob), getString(R.string.please_selcted_your_dob), android.R.drawable.ic_menu_my_calendar)
            }

            else -> {

                if (image_register == null) {
                    updateUser(
                        HelperClass.getUserID(activity),
                        HelperClass.getUserImage(activity)!!,
                        user_name.text.toString(),
                        user_email.text.toString(),
                        country_code.text.toString(),
                        user_mobile_number.text.toString(),
                        user_dob.text.toString(),
                        "2"
                    )
                } else {
                    updateUser(
                        RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUserID(activity)!!),
                        image_register!!,
                        RequestBody.create(MediaType.parse("text/plain"), user_name.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), user_email.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), ""),
                        RequestBody.create(MediaType.parse("text/plain"), ""),
                        RequestBody.create(MediaType.parse("text/plain"), user_dob.text.toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), "2")
                    )

                    HelperClass.setLoggedInWith("FACEBOOK", activity)
                }

            }
        }

    }

    /**
     * Multipart update. When HelperClass reports no network it skips the request and shows a
     * snackbar; otherwise it shows the loader and enqueues the call. Retrofit delivers the
     * callback on the main thread, and both callbacks hide the loader first, so the loader is
     * cleared on every outcome.
     */
    private fun updateUser(
        user_id: RequestBody,
        profile_pic: MultipartBody.Part,
        name: RequestBody,
        email: RequestBody,
        country_code: RequestBody,
        mobile_number: RequestBody,
        dob: RequestBody,
        registered_type: RequestBody
    ) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            // The device token is wrapped here with HelperClass.createRequestBody, so callers pass
            // only the form fields.
            apiInterface.updateUser(
                user_id,
                profile_pic,
                name,
                email,
                country_code,
                mobile_number,
                dob,
                HelperClass.createRequestBody(HelperClass.getToken(activity)),
                registered_type
            )
                .enqueue(object : Callback<UpdateUserModel> {
                    override fun onFailure(call: Call<UpdateUserModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }

                    override fun onResponse(
                        call: Call<UpdateUserModel>,
                        response: Response<UpdateUserModel>
                    ) {
                        HelperClass.hideLoader()
                        try {
                            // Retrofit returns a null body for non-2xx responses, so the !! throws
                            // there. The catch below turns that, and any missing result field,
                            // into the try-again snackbar. A false status shows the server's own
                            // message instead.
                            when (response.body()!!.status) {
                                true -> {
                                    // On success the returned fields replace the stored profile,
                                    // including the auth token and the default channel ID, before
                                    // goToNextScreen decides where to go. The user ID is not
                                    // rewritten on this path.
                                    HelperClass.setUsername(
                                        response.body()!!.result.name,
                                        activity
                                    )
                                    HelperClass.setUserEmail(
                                        response.body()!!.result.email,
                                        activity
                                    )
                                    HelperClass.setUserImage(
                                        response.body()!!.result.profile_pic,
                                        activity
                                    )
                                    HelperClass.setUserMobileNumber(
                                        response.body()!!.result.mobile_number,
                                        activity
                                    )
                                    HelperClass.setUserDob(
                                        response.body()!!.result.dob,
                                        activity
                                    )
                                    HelperClass.setRegistered(
                                        response.body()!!.result.registered,
                                        activity
                                    )
                                    HelperClass.setRegisterType(
                                        response.body()!!.result.registered_type,
                                        activity
                                    )
                                    HelperClass.setAuthToken(
                                        response.body()!!.result.auth_token,
                                        activity
                                    )
                                    HelperClass.setUserDefaultChannelId(
                                        response.body()!!.result.channel_id,
                                        activity
                                    )
                                    goToNextScreen()

                                }
                                false -> {

                                    HelperClass.snackbar(
                                        activity,
                                        main_layout,
                                        response.body()!!.message
                                    )

                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                main_layout,
                                getString(R.string.try_again)
                            )
                        }
                    }


                })
        } else {
            // Offline: no loader was shown, so there is none to hide.
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection))
        }


    }

    /**
     * Form-encoded update, used when no picture was cropped. It has the same flow and stores the
     * same fields as the multipart overload. The content type is passed as the first argument, and
     * the device token is sent as a plain string.
     */
    private fun updateUser(
        user_id: String,
        profile_pic: String,
        name: String,
        email: String,
        country_code: String,
        mobile_number: String,
        dob: String,
        registered_type: String
    ) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            apiInterface.updateUser(
                "application/x-www-form-urlencoded",
                user_id,
                profile_pic,
                name,
                email,
                country_code,
                mobile_number,
                dob,
                HelperClass.getToken(activity),
                registered_type
            )
                .enqueue(object : Callback<UpdateUserModel> {
                    override fun onFailure(call: Call<UpdateUserModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }

                    override fun onResponse(
                        call: Call<UpdateUserModel>,
                        response: Response<UpdateUserModel>
                    ) {
                        HelperClass.hideLoader()
                        try {
                            when (response.body()!!.status) {
                                true -> {
                                    HelperClass.setUsername(
                                        response.body()!!.result.name,
                                        activity
                                    )
                                    HelperClass.setUserEmail(
                                        response.body()!!.result.email,
                                        activity
                                    )
                                    HelperClass.setUserImage(
                                        response.body()!!.result.profile_pic,
                                        activity
                                    )
                                    HelperClass.setUserMobileNumber(
                                        response.body()!!.result.mobile_number,
                                        activity
                                    )
                                    HelperClass.setUserDob(
                                        response.body()!!.result.dob,
                                        activity
                                    )
                                    HelperClass.setRegistered(
                                        response.body()!!.result.registered,
                                        activity
                                    )
                                    HelperClass.setRegisterType(
                                        response.body()!!.result.registered_type,
                                        activity
                                    )
                                    HelperClass.setUserDefaultChannelId(
                                        response.body()!!.result.channel_id,
                                        activity
                                    )
                                    HelperClass.setAuthToken(
                                        response.body()!!.result.auth_token,
                                        activity
                                    )
                                    goToNextScreen()

                                }
                                false -> {

                                    HelperClass.snackbar(
                                        activity,
                                        main_layout,
                                        response.body()!!.message
                                    )

                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                main_layout,
                                getString(R.string.try_again)
                            )
                        }
                    }


                })
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection))
        }


    }

    /**
     * Multipart registration for the email form with a picture. Success stores the new user ID and
     * the email-verified flag, which the update paths do not set, and stores no auth token.
     * goToNextScreen then opens OTP verification when from is "LOGIN_WITH_EMAIL_SCREEN".
     */
    private fun registerUser(
        name: RequestBody,
        email: RequestBody,
        country_code: RequestBody,
        mobile_number: RequestBody,
        password: RequestBody,
        dob: RequestBody,
        device_token: RequestBody,
        device_type: RequestBody,
        profile_pic: MultipartBody.Part,
        registered_type: RequestBody
    ) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            apiInterface.registerUser(
                name,
                email,
                country_code,
                mobile_number,
                password,
                dob,
                device_token,
                device_type,
                profile_pic,
                registered_type
            )
                .enqueue(object : Callback<RegisterUserModel> {
                    override fun onFailure(call: Call<RegisterUserModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }

                    override fun onResponse(
                        call: Call<RegisterUserModel>,
                        response: Response<RegisterUserModel>
                    ) {
                        HelperClass.hideLoader()
                        try {
                            // Same handling as in updateUser: a null body throws inside the try
                            // and ends in the try-again snackbar.
                            when (response.body()!!.status) {
                                true -> {
                                    HelperClass.setUserID(
                                        response.body()!!.result._id,
                                        activity
                                    )
                                    HelperClass.setUsername(
                                        response.body()!!.result.name,
                                        activity
                                    )
                                    HelperClass.setUserEmail(
                                        response.body()!!.result.email,
                                        activity
                                    )
                                    HelperClass.setUserImage(
                                        response.body()!!.result.profile_pic,
                                        activity
                                    )
                                    HelperClass.setEmailVerified(
                                        response.body()!!.result.email_verified,
                                        activity
                                    )
                                    HelperClass.setUserMobileNumber(
                                        response.body()!!.result.mobile_number,
                                        activity
                                    )
                                    HelperClass.setUserDob(
                                        response.body()!!.result.dob,
                                        activity
                                    )
                                    HelperClass.setRegistered(
                                        response.body()!!.result.registered,
                                        activity
                                    )
                                    HelperClass.setRegisterType(
                                        response.body()!!.result.registered_type,
                                        activity
                                    )
                                    HelperClass.setUserDefaultChannelId(
                                        response.body()!!.result.channel_id,
                                        activity
                                    )
                                    goToNextScreen()

                                }
                                false -> {

                                    HelperClass.snackbar(
                                        activity,
                                        main_layout,
                                        response.body()!!.message
                                    )

                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                main_layout,
                                getString(R.string.try_again)
                            )
                        }
                    }


                })
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection))
        }

    }

    /**
     * Form-encoded registration, used when the email form has no cropped picture. profile_pic
     * arrives as an empty string, and the response is handled like the multipart overload.
     */
    private fun registerUser(
        name: String,
        email: String,
        country_code: String,
        mobile_number: String,
        password: String,
        dob: String,
        device_token: String,
        device_type: String,
        profile_pic: String,
        registered_type: String
    ) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            apiInterface.registerUser(
                name,
                email,
                country_code,
                mobile_number,
                password,
                dob,
                device_token,
                device_type,
                profile_pic,
                registered_type
            )
                .enqueue(object : Callback<RegisterUserModel> {
                    override fun onFailure(call: Call<RegisterUserModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }

                    override fun onResponse(
                        call: Call<RegisterUserModel>,
                        response: Response<RegisterUserModel>
                    ) {
                        HelperClass.hideLoader()
                        try {
                            when (response.body()!!.status) {
                                true -> {
                                    HelperClass.setUserID(
                                        response.body()!!.result._id,
                                        activity
                                    )
                                    HelperClass.setUsername(
                                        response.body()!!.result.name,
                                        activity
                                    )
                                    HelperClass.setUserEmail(
                                        response.body()!!.result.email,
                                        activity
                                    )
                                    HelperClass.setUserImage(
                                        response.body()!!.result.profile_pic,
                                        activity
                                    )
                                    HelperClass.setUserMobileNumber(
                                        response.body()!!.result.mobile_number,
                                        activity
                                    )
                                    HelperClass.setEmailVerified(
                                        response.body()!!.result.email_verified,
                                        activity
                                    )
                                    HelperClass.setUserDob(
                                        response.body()!!.result.dob,
                                        activity
                                    )
                                    HelperClass.setRegistered(
                                        response.body()!!.result.registered,
                                        activity
                                    )
                                    HelperClass.setRegisterType(
                                        response.body()!!.result.registered_type,
                                        activity
                                    )
                                    HelperClass.setUserDefaultChannelId(
                                        response.body()!!.result.channel_id,
                                        activity
                                    )
                                    goToNextScreen()

                                }
                                false -> {

                                    HelperClass.snackbar(
                                        activity,
                                        main_layout,
                                        response.body()!!.message
                                    )

                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                main_layout,
                                getString(R.string.try_again)
                            )
                        }
                    }


                })
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection))
        }
    }

    /**
     * Runs after a successful request. The email source goes to OTP verification with "from" set
     * to "SIGN_UP_SCREEN"; the other three mark the user verified with 1 and open HomeScreen. Each
     * branch assigns the new intent to this.intent and starts getIntent(), so the activity's own
     * intent is replaced from here on.
     */
    private fun goToNextScreen() {
        when (from) {
            "LOGIN_WITH_EMAIL_SCREEN" -> {
                this.intent = Intent(activity, OtpVerificationScreen::class.java)
                val bundle = Bundle()
                bundle.putString("from", "SIGN_UP_SCREEN")
                this.intent.putExtras(bundle)
                this.startActivity(getIntent())
                finish()
            }
            "LOGIN_WITH_MOBILE_SCREEN" -> {
                HelperClass.setIsUserVerified(1,activity)
                this.intent = Intent(activity, HomeScreen::class.java)
                // CLEAR_TASK with NEW_TASK clears the whole task before HomeScreen starts. This
                // ends this screen and the login screens behind it without a finish call.
                this.intent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_NEW_TASK)
                this.startActivity(getIntent())
            }
            "LOGIN_WITH_GOOGLE_SCREEN" -> {
                HelperClass.setIsUserVerified(1,activity)
                this.intent = Intent(activity, HomeScreen::class.java)
                this.intent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_NEW_TASK)
                this.startActivity(getIntent())
            }
            "LOGIN_WITH_FACEBOOK_SCREEN" -> {
                HelperClass.setIsUserVerified(1,activity)
                this.intent = Intent(activity, HomeScreen::class.java)
                this.intent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_NEW_TASK)
                this.startActivity(getIntent())
            }

        }

    }

    /**
     * Gallery is the positive button and camera the negative one. There is no neutral button, and
     * dismissing the dialog starts neither.
     */
    private fun chooseImageDialogue() {
        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setTitle(getString(R.string.upload_image))
        alertDialog.setMessage(getString(R.string.this_image_will_be_your_profile_picture))
        alertDialog.setPositiveButton(getString(R.string.gallery),
            object : DialogInterface.OnClickListener {
                override fun onClick(p1: DialogInterface?, p2: Int) {
                    openGallery()
                }

            })
        alertDialog.setNegativeButton(getString(R.string.camera),
            object : DialogInterface.OnClickListener {
                override fun onClick(p1: DialogInterface?, p2: Int) {
                    openCamera()
                }

            })
        alertDialog.show()


    }

    /**
     * Platform date-dialog variant of the birth-date picker. It opens on today's date, blocks
     * future days and accepts only ages of at least 18.
     */
    private fun showDatePicker() {
        // Get Current Date
        val c = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)


        val datePickerDialog = DatePickerDialog(
            activity,
            object : DatePickerDialog.OnDateSetListener {

                override fun onDateSet(
                    view: DatePicker,
                    year: Int,
                    monthOfYear: Int,
                    dayOfMonth: Int
                ) {
                    // adultCutoff becomes now minus 18 years, current time of day included, while
                    // birthDate is midnight of the picked day. A pick exactly 18 years back is
                    // midnight of the cutoff day, which is earlier than the cutoff, so before is
                    // false and the pick is accepted. The next day is rejected.
                    val birthDate = GregorianCalendar(year, monthOfYear, dayOfMonth)

                    // Prep for Min
                    val adultCutoff = GregorianCalendar()


                    // Age Checker
                    adultCutoff.add(Calendar.YEAR, -18)


                    if (adultCutoff.before(birthDate)) {
                        // Age is below 18
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            "Min 18 year required!"
                        )
                    } else {
                        // Age is above 18
                        user_dob.text = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    }
                }
            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()
        // Set after show, but the limit still applies to the open dialog and blocks any day after
        // now.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()

    }

    /**
     * Wheel-based birth-date picker. Years run from 100 years back to 17 years back, and the wheel
     * opens 18 years back on today's month and day. The pick is written only when the age check
     * passes.
     */
    fun openDatePickerDialog(view: View) {

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val date = java.util.Date()
        sdf.format(date)

        // Current year, month and day as strings. The "MM" pattern gives a one-based, zero-padded
        // month.
        val currentYear = SimpleDateFormat("yyyy", Locale.US).format(java.util.Date())
        val currentMonth = SimpleDateFormat("MM", Locale.US).format(java.util.Date())
        val currentDay = SimpleDateFormat("dd", Locale.US).format(java.util.Date())

        // Example: with a current year Y, the wheel spans Y-100 to Y-17, and dateChosed is Y-18
        // with today's month and day.
        val minYear = currentYear.toInt() - 100
        val maxYear = currentYear.toInt() - 17
        val dateChosed = (maxYear - 1).toString() + "-" + currentMonth + "-" + currentDay
        // The chosen date goes through HelperClass.convertDateIntoMills and back through sdf, so
        // dateChose receives it in the same yyyy-MM-dd pattern.
        val chosednewdate = sdf.format(
            java.util.Date(
                HelperClass.convertDateIntoMills(dateChosed, "yyyy-MM-dd")
            )
        )

        Log.d(TAG, "" + (maxYear - 1))
        Log.d(TAG, "" + currentMonth)
        Log.d(TAG, "" + currentDay)
        Log.d(TAG, "" + chosednewdate)



        val pickerPopWin = DatePickerPopWin.Builder(activity, object : DatePickerPopWin.OnDatePickedListener {
            override fun onDatePickCompleted(
                year: Int,
                month: Int,
                dayOfMonth: Int,
                dateDesc: String?
            ) {
                // The cutoff is built from the integers parsed from currentYear, currentMonth and
                // currentDay, then moved back 18 years. A pick later than the cutoff is rejected
                // with a snackbar and leaves user_dob unchanged.
                val birthDate = GregorianCalendar(year, month, dayOfMonth)

                // Prep for Min
                val adultCutoff = GregorianCalendar(
                    java.lang.Integer.parseInt(currentYear),
                    Integer.parseInt(currentMonth),
                    Integer.parseInt(currentDay)
                )

                // Age Checker
                adultCutoff.add(Calendar.YEAR, -18)

                if (adultCutoff.before(birthDate)) {
                    // Age is below 18
                    HelperClass.snackbar(activity, main_layout, "Minimum 18 years age required!")
                } else {
                    // Age is above 18
                    user_dob.setText("$year-$month-$dayOfMonth".toString())
                }
            }
        }).textConfirm("CONFIRM") //text of confirm button
            .textCancel("CANCEL") //text of cancel button
            .btnTextSize(12) // button text size
            .viewTextSize(25) // pick view text size
            .colorCancel(Color.parseColor("#999999")) //color of cancel button
            .colorConfirm(Color.parseColor("#009900"))//color of confirm button
            .minYear(minYear) //min year in loop
            .maxYear(maxYear) // max year in loop
            .dateChose(chosednewdate) // date chose when init popwindow
            .build()

        // The popup attaches to this activity; the result arrives later in onDatePickCompleted.
        pickerPopWin.showPopWin(activity)


    }

    /**
     * OPEN CAMERA
     */
    private fun openCamera() {

        // On API 23 and above the three permissions are checked at run time. When all are held, an
        // empty MediaStore entry is inserted and its URI passed as EXTRA_OUTPUT. The camera app
        // then writes the full-size photo there, and onActivityResult reads it through imageUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (EasyPermissions.hasPermissions(
                    activity,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // Have camera permission do your work here
                val values = ContentValues()
                values.put(MediaStore.Images.Media.TITLE, "Voxo Picture")
                values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera")
                imageUri =
                    activity.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )

                // Camera.
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                // The photo returns to onActivityResult with CAMERA_REQUEST. If the permissions
                // were missing instead, the request below with RC_CAMERA_APP_PERM leads back here
                // through onRequestPermissionsResult once all are granted.
                startActivityForResult(cameraIntent, CAMERA_REQUEST)

            } else {
                // Else, ask for permission one more time
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), RC_CAMERA_APP_PERM
                )
            }

        } else {

            // Below API 23 no output URI is given, so the camera returns only a thumbnail in the
            // result intent's "data" extra. The CAMERA_REQUEST branch falls back to that thumbnail
            // when imageUri is null.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST)

        }

    }

    /**
     * OPEN GALLERY
     */
    private fun openGallery() {

        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT, null)
        galleryIntent.type = "image/*"
        galleryIntent.putExtra("return_data", true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // EasyPermissions shows the gallery_permission rationale when the platform requires
            // one before asking. The result still arrives in this activity's
            // onRequestPermissionsResult under RC_GALLERY_APP_PERM.
            if (EasyPermissions.hasPermissions(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                startActivityForResult(galleryIntent, GALLERY_REQUEST)
            } else {
                // Else, ask for permission one more time
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.gallery_permission),
                    RC_GALLERY_APP_PERM,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }

        } else {

            startActivityForResult(galleryIntent, GALLERY_REQUEST)

        }
    }


    /**
     * Picks the largest power of two that keeps both halved dimensions above the request. Example:
     * a 4000 wide by 3000 high image with 1000 by 1000 gives halves 2000 and 1500. Both exceed
     * 1000, so the size doubles to 2; then 1500/2 is 750, not above 1000, and 2 is returned,
     * decoding at 2000 by 1500. A 1200 by 800 image enters the branch, but 600 is not above 1000,
     * so 1 is returned.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Looks up the file path behind a MediaStore content URI through its DATA column. A null
     * cursor or a missing column throws. The finally block closes the cursor on every path,
     * including those throws.
     */
    private fun getRealPathFromUri(tempUri: Uri): String {
        var cursor: Cursor? = null
        try {
            val proj =
                arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver.query(tempUri, proj, null, null, null)
            val column_index = cursor!!
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } finally {
            cursor?.close()
        }
    }

    // first save to bitmap image then get uri
    private fun getImageUri(inContext: Activity, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 20, bytes)
        val path =
            MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * A null transformation shows plain text, and PasswordTransformationMethod masks it. Each
     * switch moves the cursor back to the end and sets the toggle to match the new state.
     */
    private fun changePasswordVisibility() {
        if (isShownPassword) {
            isShownPassword = false
            password.setTransformationMethod(null)
            password.setSelection(password.text.toString().length)
            password_visibility_toggle_button.setChecked(false)
        } else {
            isShownPassword = true
            password.setTransformationMethod(PasswordTransformationMethod() as TransformationMethod?)
            password.setSelection(password.text.toString().length)
            password_visibility_toggle_button.setChecked(true)
        }
    }

    /**
     * Same switch as changePasswordVisibility, for the confirm field. It has its own flag, so the
     * two fields toggle independently.
     */
    private fun changeConfirmPasswordVisibility() {
        if (isConfirmShownPassword) {
            isConfirmShownPassword = false
            confirm_password.setTransformationMethod(null)
            confirm_password.setSelection(confirm_password.text.toString().length)
            confirm_password_visibility_toggle_button.setChecked(false)
        } else {
            isConfirmShownPassword = true
            confirm_password.setTransformationMethod(PasswordTransformationMethod() as TransformationMethod?)
            confirm_password.setSelection(confirm_password.text.toString().length)
            confirm_password_visibility_toggle_button.setChecked(true)
        }
    }

    /**
     * Both permission request codes retry the matching action only when every requested
     * permission was granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which the platform can deliver when the request is interrupted,
        // counts as not granted. So does any single denial: for example, camera granted but
        // storage denied leaves openCamera uncalled.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (requestCode == RC_CAMERA_APP_PERM && granted) {
            openCamera()
        } else if (requestCode == RC_GALLERY_APP_PERM && granted) {
            openGallery()
        }
    }

    /**
     * One chain handles every result this screen starts. Camera and gallery results go to the
     * cropper, and the crop result is turned into image_register and the preview. Request codes
     * that match no branch are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        /*If Gallery Permission Request Code Is Returned*/
        if (requestCode == GALLERY_PERMISSION_REQUEST) {
            openGallery()
        }
        /*If Camera Permission Request Code Is Returned*/
        else if (requestCode == CAMERA_PERMISSION_REQUEST) {
            openCamera()
        }
        /*If Gallery Request Code Is Returned*/
        else if (requestCode == GALLERY_REQUEST) {
            // Only RESULT_OK with data reaches the cropper. OK without data shows a toast and
            // RESULT_CANCELED shows a top alert; both leave image_register unchanged.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The gallery URI goes straight to the cropper with a fixed aspect ratio, and
                    // the cropped result returns here with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(data.data)
                        .setFixAspectRatio(true)
                        .start(this)

                } else {
                    Toast.makeText(applicationContext, "Cancelled", Toast.LENGTH_SHORT).show()
                }
            } else if (resultCode == RESULT_CANCELED) {
                HelperClass.showTopAlert(activity, getString(R.string.canceled), "", android.R.drawable.stat_notify_error)
            }
        }
        /*If Camera Request Code Is Returned*/
        else if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    // The full photo is read from the URI reserved in openCamera; only without
                    // one is the result intent's thumbnail used. The result intent carries no
                    // image when EXTRA_OUTPUT was given.
                    val bitmap: Bitmap =
                        if (imageUri != null) MediaStore.Images.Media.getBitmap(activity.contentResolver, imageUri)
                        else data?.extras?.get("data") as? Bitmap ?: throw java.io.IOException("No image")
                    // The bitmap is saved to MediaStore first because the cropper is started from
                    // a URI. Only IOException is caught, including the one thrown when no image is
                    // available.
                    val tempUri = getImageUri(activity, bitmap)
                    CropImage.activity(tempUri)
                        .setFixAspectRatio(true)
                        .start(this)

                } catch (e: java.io.IOException) {
                    e.printStackTrace()
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
                }

            } else if (resultCode == RESULT_CANCELED) {
                HelperClass.showTopAlert(activity, getString(R.string.canceled), "", android.R.drawable.stat_notify_error)
            }
        }
        /*For Crop Image*/
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val result = CropImage.getActivityResult(data)
                val resultUri = result.uri

                // Two-pass decode. The first pass, with inJustDecodeBounds true, reads only the
                // size; calculateInSampleSize picks the factor for 1000 by 1000; the second pass
                // decodes at that factor. A 4000 by 3000 crop is thus held as a 2000 by 1500
                // bitmap. Each pass opens its own stream, which use closes.
                val options = BitmapFactory.Options()
                // First decode with inJustDecodeBounds=true to check dimensions
                options.inJustDecodeBounds = true

                try {
                    contentResolver.openInputStream(resultUri)?.use {
                        BitmapFactory.decodeStream(it, null, options)
                    }

                    // Calculate inSampleSize
                    options.inSampleSize =
                        calculateInSampleSize(options, 1000, 1000)
                    // Decode bitmap with the calculated inSampleSize to display in an imageView
                    options.inJustDecodeBounds = false
                    val mBitmap = contentResolver.openInputStream(resultUri)?.use {
                        BitmapFactory.decodeStream(it, null, options)
                    }

                    val tempUri = getImageUri(activity, mBitmap!!)
                    val f = File(getRealPathFromUri(tempUri))
                    val requestFile = RequestBody.create(MediaType.parse("image/*"), f)
                    image_register =
                        MultipartBody.Part.createFormData("profile_pic", f.name, requestFile)
                    imagePath = getRealPathFromUri(tempUri)
                    user_image.setImageBitmap(mBitmap)

                } catch (e: FileNotFoundException) {
                    // A missing crop file is only logged, leaving image_register and the preview
                    // as they were.
                    e.printStackTrace()
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error shows the try-again snackbar; image_register keeps any earlier
                // picture.
                val error = CropImage.getActivityResult(data).error
                HelperClass.snackbar(
                    activity,
                    main_layout,
                    getString(R.string.try_again)
                )
            }
        }
    }

    override fun onSelectCountry(
        country_name: String?,
        counter_iso_code: String?,
        country_code: String?,
        country_flag_image: Int
    ) {
        // Within this method the bare name country_code is the parameter, so this.country_code is
        // needed to reach the view. The chosen code is also stored through
        // HelperClass.setDialCountryCode before the dialog is closed.
        this.country_code.text = country_code
        HelperClass.setDialCountryCode(country_code, activity)
        countryPicker.dismiss()
    }

    override fun onBackPressed() {
        // The default back handling runs first. The branch then opens LogInOptionsScreen for the
        // mobile, Google and Facebook sources and LogInWithEmailScreen otherwise, with no
        // transition animation. The back icon calls this method, so it follows the same routing.
        super.onBackPressed()

        when(from){
            "LOGIN_WITH_MOBILE_SCREEN" ->{
                startActivity(Intent(activity, LogInOptionsScreen::class.java))
                overridePendingTransition(0, 0)
                finish()
            }
            "LOGIN_WITH_GOOGLE_SCREEN" ->{
                startActivity(Intent(activity, LogInOptionsScreen::class.java))
                overridePendingTransition(0, 0)
                finish()
            }
            "LOGIN_WITH_FACEBOOK_SCREEN" ->{
                startActivity(Intent(activity, LogInOptionsScreen::class.java))
                overridePendingTransition(0, 0)
                finish()
            }
            else ->{
                startActivity(Intent(activity, LogInWithEmailScreen::class.java))
                overridePendingTransition(0, 0)
                finish()
            }
        }

    }

    /**
     * Member extension on Context, so it can be called only inside SignUpScreen. It reads the
     * image at imageUri and rotates it with rotatedBy; a read failure escapes as IOException, as
     * the annotation declares.
     */
    @Throws(IOException::class)
    fun Context.rotateImage(
        imageUri: Uri,
        angle: Float
    ) {
        val bitmap = MediaStore.Images.Media
            .getBitmap(contentResolver, imageUri)
        val rotatedBitmap = bitmap.rotatedBy(angle = angle)

        try {
            val os = contentResolver.openOutputStream(imageUri)

        } catch (e: IOException) {
        }
    }

    /**
     * Rotates around the origin with a Matrix, and createBitmap sizes the result to the rotated
     * bounds with filtering on. For example, a 400 by 300 bitmap turned by 90 degrees comes out
     * 300 by 400.
     */
    fun Bitmap.rotatedBy(angle: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(angle) }
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }
}
