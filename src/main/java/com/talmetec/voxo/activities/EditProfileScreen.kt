/*
 * Lets a signed-in user view and edit their profile. It fills the form from values stored through
 * HelperClass and shows, hides or locks fields according to the stored login method. It validates
 * the form, then sends it to the edit-profile endpoint in one of two shapes. If no new picture was
 * chosen, it sends a url-encoded form carrying the stored image value; otherwise it sends a
 * multipart request. A new picture comes from the camera or the gallery, goes through CropImage,
 * is downsampled and saved to MediaStore, and ends as a multipart part in image_register. That
 * field is the only thing that decides which updateUser overload runs, and a successful response
 * writes the returned profile back into storage.
 */
package com.talmetec.voxo.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.talmetec.voxo.DateTimeWheel.DateWheel.DatePickerPopWin
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.edit_profile_model.EditProfileModel
import com.theartofdev.edmodo.cropper.CropImage

import kotlinx.android.synthetic.main.activity_edit_profile_screen.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileScreen : AppBaseActivity() {

    /**
     * Context alias used everywhere, including inside anonymous callbacks where this would mean
     * the callback object.
     */
    val activity = this@EditProfileScreen

    /**
     * Only showDatePicker writes these, as the initial date of the system dialog;
     * openDatePickerDialog derives its dates locally instead.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    /**
     * Set by openCamera to an empty MediaStore row that the camera app writes into, then read in
     * the CAMERA_REQUEST branch of onActivityResult. Below API 23 it is never set, so that branch
     * falls back to the thumbnail in the result extras.
     */
    private var imageUri: Uri? = null
    /**
     * Request codes: the first two tag startActivityForResult, the RC_ pair tags permission
     * requests and is matched in onRequestPermissionsResult, and the last two are matched only in
     * onActivityResult. onActivityResult tests its codes in order before CropImage's code, so a
     * collision would send a result to the wrong branch.
     */
    private val CAMERA_REQUEST = 10
    private val GALLERY_REQUEST = 20
    private val RC_CAMERA_APP_PERM = 30
    private val RC_GALLERY_APP_PERM = 40
    private val GALLERY_PERMISSION_REQUEST = 50
    private val CAMERA_PERMISSION_REQUEST = 60
    private val TAG = "EditProfileScreenTAG"

    /**
     * Null until a crop succeeds. Once set, it switches performValidations to the multipart
     * overload, and nothing clears it, so every later save on this screen resends the same picture
     * part.
     */
    private var image_register: MultipartBody.Part? = null
    private var imagePath = ""
    /**
     * Numeric login code sent as registered_type: MOBILE 0, EMAIL 1, FACEBOOK 2, GOOGLE 3. An
     * unrecognised login string leaves the default 0.
     */
    private var loginType = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile_screen)
        init()
    }

    /**
     * Wires the click handlers and fills the form, then maps the stored login method to loginType.
     * The date field opens the wheel picker, not the system dialog.
     */
    private fun init() {

        back_icon.setOnClickListener {
            onBackPressed()
        }

        user_image.setOnClickListener {
            chooseImageDialogue()
        }
        user_dob.setOnClickListener {
            openDatePickerDialog(user_dob)
        }
        user_password.setOnClickListener {
            startActivity(Intent(activity, ChangePasswordScreen::class.java))
        }
        update.setOnClickListener {
            performValidations()
        }

        screen_heading.text = getString(R.string.edit_profile)

        // setUserData runs before the login checks below. Both only hide views, so for FACEBOOK
        // the repeated hiding of the mobile and password rows gives the same result whichever runs
        // first.
        setUserData()

        if (HelperClass.getLoggedInWith(activity) == "FACEBOOK") {
            loginType = 2
            mobilenumbertxt.visibility = View.GONE
            user_mobile_layout.visibility = View.GONE
            passwordtxt.visibility = View.GONE
            user_password.visibility = View.GONE
        } else if (HelperClass.getLoggedInWith(activity) == "GOOGLE") {
            loginType = 3
        } else if (HelperClass.getLoggedInWith(activity) == "EMAIL") {
            loginType = 1
        } else if (HelperClass.getLoggedInWith(activity) == "MOBILE") {
            loginType = 0
        }
    }

    /**
     * Copies stored profile values into the form, then locks the identity that belongs to the
     * login method. For EMAIL, FACEBOOK and GOOGLE the email is read-only and the mobile row is
     * hidden. For MOBILE the number is read-only and the email row is hidden.
     */
    private fun setUserData() {
        HelperClass.setImage(HelperClass.getUserImage(activity), user_image, activity)
        user_name.setText(HelperClass.getUserName(activity))
        user_email.setText(HelperClass.getUserEmail(activity))

        user_mobile_number.setText(HelperClass.getUserMobileNumber(activity))
        country_code.setText(HelperClass.getCountryDialCode(activity))

        user_dob.setText(HelperClass.getUserDob(activity))
        // Only EMAIL accounts see the password row. Any other login hides it.
        if (HelperClass.getLoggedInWith(activity) != "EMAIL") {
            passwordtxt.visibility = View.GONE
            user_password.visibility = View.GONE
        } else {
            // A fixed mask, never the real password. Tapping the field opens ChangePasswordScreen
            // and does not edit text here.
            user_password.text = "******"
        }
        if (HelperClass.getLoggedInWith(activity) == "EMAIL" || HelperClass.getLoggedInWith(activity) == "FACEBOOK" || HelperClass.getLoggedInWith(
                activity
            ) == "GOOGLE"
        ) {
            // Removing the key listener stops keyboard input while the email still shows, so the
            // account identity can't be changed from this form.
            user_email.keyListener = null
            mobilenumbertxt.visibility = View.GONE
            user_mobile_layout.visibility = View.GONE
        } else if (HelperClass.getLoggedInWith(activity) == "MOBILE") {
            user_mobile_number.keyListener = null
            emailtxt.visibility = View.GONE
            user_email.visibility = View.GONE
        }
    }

    /**
     * Checks name, then mobile, then date of birth, and stops at the first failure with a top
     * alert. A blank name together with a bad number shows only the name alert. Only when all
     * three pass does it call one of the updateUser overloads.
     */
    private fun performValidations() {
        if (user_name.text.toString().isBlank()) {
            HelperClass.showTopAlert(
                activity,
                getString(R.string.name),
                getString(R.string.please_enter_your_name),
                R.drawable.ic_pencil_icon
            )
            user_name.requestFocus()
        } else if (user_mobile_number.text.toString().isNotBlank() && !HelperClass.isValidMobile(
                user_mobile_number.text.toString()
            )
        ) {
            HelperClass.showTopAlert(
                activity,
                getString(R.string.mobile_number),
                getString(R.string.please_fill_valid_mobile_number),
                R.drawable.ic_app_logo
            )
            user_mobile_number.requestFocus()
        }
        else if (user_dob.text.toString().isBlank()) {
            HelperClass.showTopAlert(
                activity,
                getString(R.string.dob),
                getString(R.string.please_selcted_your_dob),
                android.R.drawable.ic_menu_my_calendar
            )
        } else {
            // With no new picture, the url-encoded overload resends the stored image value as
            // profile_pic, and all text goes as typed, untrimmed.
            if (image_register == null) {
                updateUser(
                    HelperClass.getUserID(activity),
                    HelperClass.getUserImage(activity),
                    user_name.text.toString(),
                    user_email.text.toString(),
                    country_code.text.toString(),
                    user_mobile_number.text.toString(),
                    user_dob.text.toString(),
                    loginType.toString()
                )
            } else {
                // With a picture, each text field is wrapped as a text/plain RequestBody. Name,
                // email and date of birth are trimmed here, but country code and mobile number are
                // not.
                updateUser(
                    RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUserID(activity)),
                    image_register!!,
                    RequestBody.create(MediaType.parse("text/plain"), user_name.text.toString().trim()),
                    RequestBody.create(MediaType.parse("text/plain"), user_email.text.toString().trim()),
                    RequestBody.create(MediaType.parse("text/plain"), country_code.text.toString()),
                    RequestBody.create(MediaType.parse("text/plain"), user_mobile_number.text.toString()),
                    RequestBody.create(MediaType.parse("text/plain"), user_dob.text.toString().trim()),
                    RequestBody.create(MediaType.parse("text/plain"), loginType.toString())
                )
            }
        }
    }

    //    Update User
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
        // Connectivity is checked before the loader appears. When offline, only a snackbar shows
        // and no request is made.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            // A fresh ApiInterface is created for each call. The first argument is the
            // content-type string that this form-encoded variant of editProfile expects.
            ApiServices.apiService().create(ApiInterface::class.java)
                .editProfile(
                    "application/x-www-form-urlencoded",
                    user_id,
                    profile_pic,
                    name,
                    email,
                    country_code,
                    mobile_number,
                    dob,
                    registered_type
                ).enqueue(object : Callback<EditProfileModel> {
                    @SuppressLint("WrongConstant")
                    override fun onResponse(call: Call<EditProfileModel>, response: Response<EditProfileModel>) {
                        // The loader is hidden before any parsing, so it closes on every response,
                        // including ones that throw below.
                        HelperClass.hideLoader()
                        try {
                            // A null body, for example on a non-2xx response, makes body()!!
                            // throw. The catch below turns that into the generic try-again
                            // snackbar.
                            if (response.body()!!.status) {
                                // On success every returned field is written back to storage,
                                // including the auth token and the default channel id, so other
                                // screens read the new values. The form itself is not refilled and
                                // keeps what the user typed.
                                HelperClass.setUsername(response.body()!!.result.name, activity)
                                HelperClass.setUserEmail(response.body()!!.result.email, activity)
                                HelperClass.setUserImage(response.body()!!.result.profilePic, activity)
                                HelperClass.setUserMobileNumber(response.body()!!.result.mobileNumber, activity)
                                HelperClass.setUserDob(response.body()!!.result.dob, activity)
                                HelperClass.setRegistered(response.body()!!.result.registered, activity)
                                HelperClass.setRegisterType(response.body()!!.result.registeredType, activity)
                                HelperClass.setAuthToken(response.body()!!.result.authToken, activity)
                                HelperClass.setUserDefaultChannelId(response.body()!!.result.channel_id, activity)
                                HelperClass.snackbar(
                                    activity,
                                    findViewById(R.id.nested_scroll_view),
                                    response.body()!!.message
                                )
                            } else {
                                HelperClass.snackbar(
                                    activity,
                                    findViewById(R.id.nested_scroll_view),
                                    response.body()!!.message
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                findViewById(R.id.nested_scroll_view),
                                getString(R.string.try_again)
                            )
                        }
                    }

                    // Reached on transport or conversion failure. No stored value changes.
                    override fun onFailure(call: Call<EditProfileModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(activity, findViewById(R.id.nested_scroll_view), getString(R.string.try_again))
                    }
                })
        } else {
            HelperClass.snackbar(activity, findViewById(R.id.nested_scroll_view), getString(R.string.check_internet_connection))
        }
    }

    /**
     * Multipart twin of the overload above, used when image_register is set. Its response handling
     * is identical line for line, so a change to one copy's write-back or messages has to be
     * repeated in the other.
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
            // Unlike the url-encoded call, no content-type string is passed. The picture travels
            // as the profile_pic part built in onActivityResult.
            ApiServices.apiService().create(ApiInterface::class.java)
                .editProfile(
                    user_id,
                    profile_pic,
                    name,
                    email,
                    country_code,
                    mobile_number,
                    dob,
                    registered_type
                ).enqueue(object : Callback<EditProfileModel> {
                    @SuppressLint("WrongConstant")
                    override fun onResponse(call: Call<EditProfileModel>, response: Response<EditProfileModel>) {
                        HelperClass.hideLoader()
                        try {
                            // Same write-back as the url-encoded overload. The stored image value
                            // becomes whatever profilePic the server returns for the uploaded
                            // file.
                            if (response.body()!!.status) {
                                HelperClass.setUsername(response.body()!!.result.name, activity)
                                HelperClass.setUserEmail(response.body()!!.result.email, activity)
                                HelperClass.setUserImage(response.body()!!.result.profilePic, activity)
                                HelperClass.setUserMobileNumber(response.body()!!.result.mobileNumber, activity)
                                HelperClass.setUserDob(response.body()!!.result.dob, activity)
                                HelperClass.setRegistered(response.body()!!.result.registered, activity)
                                HelperClass.setRegisterType(response.body()!!.result.registeredType, activity)
                                HelperClass.setAuthToken(response.body()!!.result.authToken, activity)
                                HelperClass.setUserDefaultChannelId(response.body()!!.result.channel_id, activity)
                                HelperClass.snackbar(
                                    activity,
                                    findViewById(R.id.nested_scroll_view),
                                    response.body()!!.message
                                )
                            } else {
                                HelperClass.snackbar(
                                    activity,
                                    findViewById(R.id.nested_scroll_view),
                                    response.body()!!.message
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                findViewById(R.id.nested_scroll_view),
                                getString(R.string.try_again)
                            )
                        }
                    }

                    override fun onFailure(call: Call<EditProfileModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(activity, findViewById(R.id.nested_scroll_view), getString(R.string.try_again))
                    }
                })
        } else {
            HelperClass.snackbar(activity, findViewById(R.id.nested_scroll_view), getString(R.string.check_internet_connection))
        }
    }



    /**
     * The positive button opens the gallery and the negative button opens the camera. Either one
     * dismisses the dialog before the picker starts.
     */
    @SuppressLint("SetTextI18n")
    private fun chooseImageDialogue() {

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.upload_image))
        builder.setMessage(getString(R.string.this_image_will_be_your_profile_picture))
        builder.setPositiveButton(getString(R.string.gallery))
        { dialogInterface, i ->
            openGallery()
        }
        builder.setNegativeButton(getString(R.string.camera))
        { dialogInterface, i ->
            openCamera()
        }
        builder.show()
    }

    /**
     * Opens the system date dialog on today, with today as the latest selectable date. Inside the
     * listener, c is today minus 18 years; if c is still before the picked date, the person is
     * under 18 and the date is rejected.
     */
    private fun showDatePicker() {
        val c: Calendar = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            activity,
            DatePickerDialog.OnDateSetListener { view, year, month, day_of_month ->
                var dob: GregorianCalendar = GregorianCalendar(year, month, day_of_month)
                var c: Calendar = GregorianCalendar()
                c.add(Calendar.YEAR, - 18)
                if (c.before(dob)) {
                    HelperClass.snackbar(
                        activity,
                        findViewById(R.id.nested_scroll_view),
                        "Min 18 year required!"
                    )

                } else {
                    // DatePickerDialog months are zero-based, hence month + 1. Parts are not
                    // zero-padded, so year 2000, month index 0, day 5 gives "2000-1-5".
                    user_dob.text = "" + year + "-" + (month + 1) + "-" + day_of_month
                }
            },
            mYear,
            mMonth,
            mDay
        )
        datePickerDialog.show()
        var datePicker = datePickerDialog.getDatePicker()
        datePicker.setMaxDate(System.currentTimeMillis())

    }

    /**
     * Shows the wheel date picker limited to years minYear..maxYear and preselects a date 18 years
     * back. With current year Y, the range is Y-100 to Y-17 and sets is Y-18. The preselected date
     * is built from sets plus today's MM and dd strings. It is then parsed to millis by
     * HelperClass.convertDateIntoMills and formatted back with yyyy-MM-dd before being handed to
     * dateChose.
     */
    fun openDatePickerDialog(view: View) {
        val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val currentDate = df.format(Date())
        val y: SimpleDateFormat = SimpleDateFormat("yyyy", Locale.US)
        val currentYear = y.format(Date());
        val m: SimpleDateFormat = SimpleDateFormat("MM", Locale.US)
        val currentMonth = m.format(Date());
        val d: SimpleDateFormat = SimpleDateFormat("dd", Locale.US)
        val currentDay = d.format(Date());
        val startCurrentYear = currentYear.toInt()
        val minYear: Int = startCurrentYear - 100
        val maxYear: Int = startCurrentYear - 17
        val sets: Int = maxYear - 1

        val setsCalenderCurrent = "" + sets + "-" + currentMonth + "" + "-" + currentDay;
        val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val millis: Long = HelperClass.convertDateIntoMills(setsCalenderCurrent, "yyyy-MM-dd")
        val dateCalculate = Date(millis);
        val result = formatter.format(dateCalculate);
        // Debug logging of the preselected date parts and their formatted result.
        Log.d(TAG, "" + sets);
        Log.d(TAG, "" + currentMonth);
        Log.d(TAG, "" + currentDay);
        Log.d(TAG, "" + result);

        val pickerPopWin = DatePickerPopWin.Builder(activity, object : DatePickerPopWin.OnDatePickedListener {
            override fun onDatePickCompleted(year: Int, month: Int, day: Int, dateDesc: String) {

                // Age check: c is built from today's year, month and day strings, moved back 18
                // years, then compared with the picked date. c.before(dob) means the picked date
                // is less than 18 years ago, and the date is rejected.
                var dob: GregorianCalendar = GregorianCalendar(year, month, day)
                var c: Calendar =
                    GregorianCalendar(currentYear.toInt(), currentMonth.toInt(), currentDay.toInt())
                c.add(Calendar.YEAR, - 18)
                if (c.before(dob)) {
                    HelperClass.snackbar(
                        activity,
                        findViewById(R.id.nested_scroll_view),
                        "Minimum 18 years age required!"
                    )

                } else {
                    // Stores the picker's year, month and day joined by dashes exactly as
                    // received, without padding. performValidations only checks that this text is
                    // not blank.
                    user_dob.text = "" + year + "-" + month + "-" + day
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
            .dateChose(result) // date chose when init popwindow
            .build();

        // The popup needs the activity to attach to, so this must run while the activity is
        // showing.
        pickerPopWin.showPopWin(this);

    }

    /**
     * On API 23 and later, taking a photo needs camera plus both storage permissions. When
     * granted, an empty MediaStore row is created and its URI is passed as EXTRA_OUTPUT, so the
     * camera saves a full-size photo there. Below API 23, no output URI is passed, so the result
     * carries only the thumbnail extra.
     */
    @SuppressLint("NewApi", "WrongConstant")
    private fun openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(
                    activity,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // Metadata for the new MediaStore row that the camera fills.
                val values = ContentValues()
                values.put(MediaStore.Images.Media.TITLE, "VOXO Picture")
                values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera")
                values.put(MediaStore.Images.Media.ORIENTATION, "portrait")
                // Kept in a field because the photo is read back later in onActivityResult, not
                // here.
                imageUri =
                    activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                startActivityForResult(intent, CAMERA_REQUEST)
            } else {
                // The result comes back in onRequestPermissionsResult, which calls openCamera
                // again only when every requested permission was granted.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), RC_CAMERA_APP_PERM
                )
            }
        } else {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, CAMERA_REQUEST)
        }
    }

    /**
     * Opens a content chooser for any image type. On API 23 and later it first needs both storage
     * permissions. If they are missing, EasyPermissions shows the gallery_permission rationale and
     * requests them under RC_GALLERY_APP_PERM, and onRequestPermissionsResult calls this again
     * only when all of them are granted.
     */
    @SuppressLint("WrongConstant")
    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT, null)
        intent.type = "image/*"
        intent.putExtra("return_data", true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                startActivityForResult(intent, GALLERY_REQUEST)
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.gallery_permission),
                    RC_GALLERY_APP_PERM,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        } else {
            startActivityForResult(intent, GALLERY_REQUEST)
        }
    }

    /**
     * Returns the largest power of two that still leaves half the image larger than the target on
     * both sides. A 4000x3000 bound with a 1000x1000 target gives halves of 2000x1500: 2000/1 and
     * 1500/1 both exceed 1000, so the size becomes 2; then 2000/2 = 1000 is not greater, so the
     * loop stops at 2 and the image decodes at 2000x1500. An image already within the target
     * returns 1.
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
            while (halfWidth / inSampleSize > reqWidth && halfHeight / inSampleSize > reqHeight) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Resolves a MediaStore content URI to its file path through the DATA column. A null cursor
     * throws at the !!, and an empty cursor throws at getString. In every case the finally block
     * closes any cursor that was opened.
     */
    private fun getRealPathFromUri(tempUri: Uri): String {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver.query(tempUri, proj, null, null, null)
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } finally {
            cursor?.close()
        }
    }

    /**
     * insertImage saves the bitmap as a new gallery image and returns its content URI as a string.
     * That URI is what CropImage and getRealPathFromUri need.
     */
    private fun getImageUri(activity: Activity, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 20, bytes)
        val path = MediaStore.Images.Media.insertImage(
            activity.contentResolver,
            inImage,
            "Title",
            null
        )
        return Uri.parse(path)
    }

    /**
     * Both codes reopen the matching picker only when every requested permission was granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The permission counts as granted only when the result array is non-empty and every entry
        // is granted. An interrupted request returns an empty array, which counts as a denial.
        // Granting the camera but denying storage reopens nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (requestCode == RC_CAMERA_APP_PERM && granted) {
            openCamera()
        } else if (requestCode == RC_GALLERY_APP_PERM && granted) {
            openGallery()
        }
    }

    /**
     * Routes results by request code. The gallery and camera results both lead into CropImage. The
     * crop result is downsampled, saved, turned into a file and stored as the multipart
     * image_register used by the next save.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // These two codes reopen the matching picker whatever the resultCode is.
        if (requestCode == GALLERY_PERMISSION_REQUEST) {
            openGallery()
        } else if (requestCode == CAMERA_PERMISSION_REQUEST) {
            openCamera()
        } else if (requestCode == GALLERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // data.data is the chosen image URI. Cropping is locked to a fixed aspect
                    // ratio, and the output returns under CropImage's request code.
                    CropImage.activity(data.data)
                        .setFixAspectRatio(true)
                        .start(this)
                } else {
                    Toast.makeText(applicationContext, "Cancelled", Toast.LENGTH_SHORT).show()
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {

                HelperClass.showTopAlert(activity, getString(R.string.canceled), "", android.R.drawable.stat_notify_error)

            }
        } else if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Any failure while loading or saving the photo, including a missing bitmap, ends
                // in the try-again snackbar. The camera photo is cropped without the fixed aspect
                // ratio used for gallery images.
                try {
                    // Reads the full photo the camera wrote to imageUri (or the returned thumbnail
                    // when there is none), then saves a copy so CropImage gets a content URI.
                    var bitmap = imageUri?.let { MediaStore.Images.Media.getBitmap(activity.contentResolver, it) } ?: data?.extras?.get("data") as Bitmap?
                    CropImage.activity(getImageUri(activity, bitmap!!))
                        .start(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                    HelperClass.snackbar(activity, findViewById(R.id.nested_scroll_view), getString(R.string.try_again))
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                HelperClass.showTopAlert(activity, getString(R.string.canceled), "", android.R.drawable.stat_notify_error)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // result.uri points at the cropped image file written by CropImage.
                val result = CropImage.getActivityResult(data)
                var resultUri: Uri? = null
                resultUri = result.uri

                val options = BitmapFactory.Options()
                // First pass: with inJustDecodeBounds only the dimensions are read into options,
                // and decodeStream returns no bitmap.
                options.inJustDecodeBounds = true
                var bitmap: Bitmap?

                try {
                    bitmap = activity.contentResolver.openInputStream(resultUri!!).use { BitmapFactory.decodeStream(it, null, options) }
                    // Aims for about 1000x1000 pixels. The stream is reopened because the first
                    // pass consumed it.
                    options.inSampleSize = calculateInSampleSize(options, 1000, 1000)
                    options.inJustDecodeBounds = false
                    bitmap = activity.contentResolver.openInputStream(resultUri).use { BitmapFactory.decodeStream(it, null, options) }
                    var uri = getImageUri(activity, bitmap!!)
                    val file = File(getRealPathFromUri(uri))
                    val image_user_profile = RequestBody.create(MediaType.parse("image/*"), file)
                    image_register =
                        MultipartBody.Part.createFormData("profile_pic", file.name, image_user_profile)
                    imagePath = getRealPathFromUri(uri)
                    // Previews the picture now, though it is uploaded only when the user presses
                    // update.
                    user_image.setImageBitmap(bitmap)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val result = CropImage.getActivityResult(data)
                var error = result.error
                Log.d(TAG, "" + error.toString());

                HelperClass.snackbar(activity, findViewById(R.id.nested_scroll_view), getString(R.string.try_again))
            }
        }
    }

    /**
     * The back icon also calls this, so both ways of leaving close the screen the same way.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
