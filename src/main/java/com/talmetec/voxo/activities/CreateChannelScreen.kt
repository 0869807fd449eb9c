/*
 * Collects a new channel's name, category, description, location and optional cover image, then
 * posts them to the server. Categories are fetched when the screen opens and stored in two
 * parallel arrays, which the category dialog indexes together. The location comes from the country
 * picker or from a place autocomplete result, and the coordinates come only from the autocomplete
 * result. A cover image goes from the camera or gallery to the cropper, is downsampled and saved
 * back to MediaStore, and then becomes a multipart part. On submit, the presence of that part
 * chooses between the multipart and plain-string overloads of createChannel, which share the same
 * response handling.
 */
package com.talmetec.voxo.activities

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.categories_model.CategoriesModel
import com.talmetec.voxo.model.create_channel.CreateChannelModel
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.mukesh.countrypicker.fragments.CountryPicker
import com.mukesh.countrypicker.interfaces.CountryPickerListener
import com.theartofdev.edmodo.cropper.CropImage

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Arrays

import kotlinx.android.synthetic.main.activity_create_channel_screen.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements CountryPickerListener so that the picker built in init reports the chosen country
 * back through onSelectCountry.
 */
class CreateChannelScreen : AppBaseActivity(), CountryPickerListener {
    val activity: CreateChannelScreen = this@CreateChannelScreen
    private var absolutePath: String? = null
    /**
     * Matched in onActivityResult to recognise the result from the place autocomplete screen
     * started by openPlacePicker.
     */
    private val AUTOCOMPLETE_REQUEST_CODE = 742
    private lateinit var countryPicker: CountryPicker
    private val CAMERA_REQUEST = 11             //Camera Request Code
    private val GALLERY_REQUEST = 22           //Gallery Request Code
    private val RC_CAMERA_APP_PERM = 33       //Camera Read Write Request Code
    private val RC_GALLERY_APP_PERM = 44     //Gallery Read Write Request Code
    private val GALLERY_PERMISSION_REQUEST = 55  //Gallery Request Code
    private val CAMERA_PERMISSION_REQUEST = 66  //Camera Request Code
    /**
     * Set by openCamera to an empty MediaStore row that the camera writes into, and read back in
     * the CAMERA_REQUEST branch of onActivityResult, so it must keep its value between those two
     * calls.
     */
    private var imageUri: Uri? = null //URI
    /**
     * Stays null until a cropped image has been processed; createChannel checks it to choose
     * between the plain-string and multipart request overloads.
     */
    private var image_register: MultipartBody.Part? = null //Register Image RequestBody
    private var imagePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_channel_screen)
        init()
    }

    private fun init() {
        back_icon.setOnClickListener {
            onBackPressed()
        }
        // The request runs asynchronously, so the category dialog can be opened before the arrays
        // exist; showCategories handles that case.
        getAllCategories()
        category_layout.setOnClickListener {
            showCategories()
        }
        select_category.setOnClickListener {
            showCategories()
        }
        location_layout.setOnClickListener {
            countryPicker.show(supportFragmentManager, "COUNTRY_PICKER")
        }
        select_location.setOnClickListener {
            location_layout.performClick()
        }
        channel_cover_image_layout.setOnClickListener {
            chooseImageDialogue()
        }
        create_channel.setOnClickListener {
            createChannel()
        }
        // Assigned after the location click listener that uses it is registered; this works
        // because that listener only runs on a later tap, after init has returned.
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country_code))
        countryPicker.setListener(this)
    }
    /**
     * Validates in order: name, then category; the description and location are optional. A name
     * of only spaces counts as blank and stops here with a snackbar.
     */
    private fun createChannel() {
        if(channel_name.text.toString().isBlank()) {
            HelperClass.snackbar(activity, main_layout, getString(R.string.enter_channel_name))
        } else if(category.text.toString().isBlank()) {
            HelperClass.snackbar(activity, main_layout, getString(R.string.select_category))
        } else {
            if(image_register == null) {
                // The cover goes as an empty string, and location, lat and lng go as the empty
                // defaults when nothing was picked. The category dialog sets the category text and
                // selectedCategoryId together, so a non-blank category means the id is normally
                // set.
                createChannel(HelperClass.getUserID(activity),channel_name.text.toString(),HelperClass.getUserMobileNumber(activity),HelperClass.getUserEmail(activity),"",channel_description.text.toString(),selectedCategoryId,channel_location,channel_lat,channel_lng)
            } else {
                // Each text field is wrapped as a RequestBody by HelperClass.createRequestBody,
                // and the prepared image part is passed unchanged.
                createChannel(HelperClass.createRequestBody(HelperClass.getUserID(activity)),HelperClass.createRequestBody(channel_name.text.toString()),HelperClass.createRequestBody(HelperClass.getUserMobileNumber(activity)),HelperClass.createRequestBody(HelperClass.getUserEmail(activity)),image_register!!,HelperClass.createRequestBody(channel_description.text.toString()),HelperClass.createRequestBody(selectedCategoryId),HelperClass.createRequestBody(channel_location),HelperClass.createRequestBody(channel_lat),HelperClass.createRequestBody(channel_lng))
            }
        }
    }
    /**
     * Multipart variant: it checks connectivity, shows the loader and sends the request
     * asynchronously with the stored auth token. The response handling below is duplicated in the
     * string overload, so any change must be made in both.
     */
    private fun createChannel(userId: RequestBody,channelName: RequestBody,mobileNumber: RequestBody,email: RequestBody,channelCover: MultipartBody.Part,description: RequestBody,category_id: RequestBody,state: RequestBody,lat: RequestBody,lng: RequestBody) {
        if(HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val anInterface = ApiServices.apiService().create(ApiInterface::class.java)
            anInterface.createChannel(HelperClass.getAuthToken(activity),userId, channelName, mobileNumber, email,channelCover, description, category_id, state, lat, lng).enqueue(object : Callback<CreateChannelModel> {
                override fun onResponse(call: Call<CreateChannelModel?>, response: Response<CreateChannelModel?>) {
                    // Hidden before any branching so that every response outcome dismisses the
                    // loader.
                    HelperClass.hideLoader()
                    // Checked before the body because Retrofit leaves body null for error codes;
                    // otherwise an expired session would only show "try again".
                    if(response.code() == 401) {
                        HelperClass.logOutDueToUnauthorization(activity)
                    } else if(response.body() == null) {
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
                    } else {
                        // A body with status false carries the server's message, which is shown
                        // as-is in a snackbar.
                        val status = response.body()!!.status
                        if(status) {
                            HelperClass.showSimpleAlertDialog(activity,response.body()!!.message,true)
                        } else {
                            HelperClass.snackbar(activity,main_layout,response.body()!!.message)
                        }
                    }
                }
                // Reached on network or conversion errors, when no HTTP response is available; the
                // loader must still be hidden here.
                override fun onFailure(call: Call<CreateChannelModel>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.hideLoader()
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
                }
            })
        } else {
            // When offline, no loader is shown and no request is made.
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection))
        }
    }
    /**
     * Plain-string variant used when no cover image was chosen. It sends the same fields with the
     * same auth token and handles responses identically to the multipart overload.
     */
    private fun createChannel(userId: String,channelName: String,mobileNumber: String,email: String,channelCover: String,description: String,category_id: String,state: String,lat: String,lng: String) {
        if(HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val anInterface = ApiServices.apiService().create(ApiInterface::class.java)
            anInterface.createChannel(HelperClass.getAuthToken(activity),userId, channelName, mobileNumber, email,channelCover, description, category_id, state, lat, lng).enqueue(object : Callback<CreateChannelModel> {
                override fun onResponse(call: Call<CreateChannelModel?>, response: Response<CreateChannelModel?>) {
                    HelperClass.hideLoader()
                    if(response.code() == 401) {
                        HelperClass.logOutDueToUnauthorization(activity)
                    } else if(response.body() == null) {
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
                    } else {
                        val status = response.body()!!.status
                        if(status) {
                            HelperClass.showSimpleAlertDialog(activity,response.body()!!.message,true)
                        } else {
                            HelperClass.snackbar(activity,main_layout,response.body()!!.message)
                        }
                    }
                }
                override fun onFailure(call: Call<CreateChannelModel>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.hideLoader()
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
                }
            })
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection))
        }
    }
    /**
     * Parallel to categoriesId: index i names the category whose id is categoriesId[i]. Both stay
     * uninitialized until a response succeeds.
     */
    private lateinit var categories : Array<String>
    private lateinit var categoriesId : Array<String>
    private lateinit var selectedCategoryId : String
    private lateinit var allCategories : ArrayList<com.talmetec.voxo.model.categories_model.Result>
    /**
     * Loads categories without a loader. A 401 logs the user out; other failures are only printed,
     * and the next tap on the category field retries.
     */
    private fun getAllCategories() {
        if (HelperClass.getNetworkInfo(activity)) {
            val anInterface =
                ApiServices.apiService().create(ApiInterface::class.java)
            val call = anInterface.allCategories
            call.enqueue(object : Callback<CategoriesModel> {
                override fun onResponse(
                    call: Call<CategoriesModel?>,
                    response: Response<CategoriesModel?>
                ) {
                    if (response.code() == 401) {
                        HelperClass.logOutDueToUnauthorization(activity)
                    } else {
                        // The try block absorbs the exception thrown by body()!! when a non-401
                        // error leaves the body null.
                        try {
                            // A false status leaves the arrays unset, or keeps the contents of an
                            // earlier successful call.
                            if (response.body()!!.status) {
                                // A fresh list is built on each call, so a retry replaces the
                                // categories instead of appending duplicates.
                                allCategories = ArrayList()
                                allCategories.addAll(response.body()!!.result)
                                // With 3 results, both arrays get size 3 and are filled in the
                                // loop. An empty result gives zero-length arrays, which count as
                                // initialized, so showCategories then opens an empty dialog
                                // instead of retrying.
                                categories = Array(allCategories.size) { "" }
                                categoriesId = Array(allCategories.size) { "" }
                                for(i in 0 until allCategories.size) {
                                    categories[i] = allCategories[i].name
                                    categoriesId[i] = allCategories[i]._id
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Only logged; the user gets no message unless they open the category dialog
                // later.
                override fun onFailure(call: Call<CategoriesModel?>, t: Throwable) {
                    t.printStackTrace()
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
    /**
     * Before a successful getAllCategories response, asks to try again and requests the
     * categories again. The index chosen in the dialog addresses both arrays.
     */
    private fun showCategories() {
        if (!::categories.isInitialized) {
            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
            getAllCategories()
            return
        }
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.select_category))
        // Tapping an item dismisses the dialog and copies the name and id at the same index.
        builder.setItems(categories) { _, i ->
            category.text = categories[i]
            selectedCategoryId = categoriesId[i]
        }
        builder.show()
    }
    /**
     * These stay empty strings, and are sent that way, until a place or country is chosen. The
     * country picker sets only channel_location, while lat and lng come only from the autocomplete
     * result.
     */
    private var channel_lat = ""
    private var channel_lng = ""
    private var channel_location = ""
    /**
     * Initializes the Places SDK once per process, then opens the full-screen autocomplete.
     * LAT_LNG and ADDRESS must stay in the field list because onActivityResult reads both.
     */
    private fun openPlacePicker() {
        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, getString(R.string.GOOGLE_API_KEY))
        }
        val fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN,fields).build(this)
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE)
    }
    /**
     * The positive button opens the gallery and the negative button opens the camera.
     */
    private fun chooseImageDialogue() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.upload_image))
        builder.setMessage(getString(R.string.this_image_will_be_your_profile_picture))
        builder.setPositiveButton(getString(R.string.gallery)) { dialog, _ ->
            openGallery()
        }
        builder.setNegativeButton(getString(R.string.camera)) { dialog, _ ->
            openCamera()
        }
        builder.show()
    }
    /**
     * On Android M and later, all three permissions must already be granted. Otherwise they are
     * requested under RC_CAMERA_APP_PERM, and onRequestPermissionsResult calls this method again.
     */
    private fun openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(
                    activity, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.TITLE, "NIMIDAM Picture")
                values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera")
                // Creates an empty MediaStore row whose Uri is passed as EXTRA_OUTPUT, so the
                // camera saves the full-size photo there instead of returning a thumbnail.
                imageUri = activity.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
                //camera intent
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                startActivityForResult(intent, CAMERA_REQUEST)
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), RC_CAMERA_APP_PERM
                )
            }
        } else {
            // Below Android M, permissions are granted at install time, so the camera opens
            // directly.
            imageUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
            val intent2 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            startActivityForResult(intent2, CAMERA_REQUEST)
        }
    }

    /**
     * Picks any image through ACTION_GET_CONTENT. On M and later, missing storage permissions are
     * requested with a rationale under RC_GALLERY_APP_PERM, and the grant comes back through
     * onRequestPermissionsResult.
     */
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
                //gallery intent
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
     * Returns a power of two of at least 1. It reads outHeight and outWidth, so options must come
     * from a bounds-only decode. Example: 4000x3000 with 1000x1000 requested gives halves of
     * 2000x1500; at 1, both exceed 1000 so the value doubles to 2; at 2, 1000 is not above 1000,
     * so it stops at 2 and decodes to 2000x1500. An 800x600 image returns 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Double the sample size while both halved dimensions stay above the requested size
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
    /**
     * Looks up the file path in the DATA column of a MediaStore content Uri. A null cursor makes
     * the !! throw, and the finally block closes the cursor on every path.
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
     * Every call stores the bitmap as a new MediaStore image and returns its content Uri. The
     * camera path calls it once before cropping and the crop path calls it again.
     */
    private fun getImageUri(activity: Activity, photo: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 20, bytes)
        val path = MediaStore.Images.Media.insertImage(activity.contentResolver, photo, "Title", null)
        return Uri.parse(path)
    }
    /**
     * Dispatch is mainly by request code. The crop-error branch tests only the result code, so it
     * can match any request that returns that code before the later branches are reached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                Log.i("TAG", "Place: " + place.name + ", " + place.id)
                // The !! relies on LAT_LNG being requested in openPlacePicker; these coordinates
                // are sent with the channel.
                channel_lat = "${place.latLng!!.latitude}"
                channel_lng = "${place.latLng!!.longitude}"
                channel_location = "${place.address}"
                location.text = channel_location
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                val status =
                    Autocomplete.getStatusFromIntent(data!!)
                Log.i("TAG", status.statusMessage)
            } else if (resultCode == RESULT_CANCELED) {
                // The user canceled the operation.
                HelperClass.snackbar(activity,main_layout,getString(R.string.canceled))
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // Reached after cropping a gallery or camera image; result.uri points at the cropped
            // file.
            val result = CropImage.getActivityResult(data)
            val resultUri = result.uri

            //Crop
            val options =
                BitmapFactory.Options()
            // The first pass reads only the dimensions without allocating pixels, so
            // calculateInSampleSize can size the real decode.
            options.inJustDecodeBounds = true
            try {
                // The stream is opened again for the second pass because the first decode has
                // consumed it.
                contentResolver.openInputStream(resultUri)?.use {
                    BitmapFactory.decodeStream(it, null, options)
                }

                // Calculate inSampleSize
                options.inSampleSize =
                    calculateInSampleSize(options, 1000, 1000)

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false
                val bitmap =
                    contentResolver.openInputStream(resultUri)?.use {
                        BitmapFactory.decodeStream(it, null, options)
                    }
                // The downsampled bitmap is saved to MediaStore and its file path resolved,
                // because the RequestBody is built from a File.
                val uri = getImageUri(activity, bitmap!!)
                val file = File(getRealPathFromUri(uri))

                val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
                // Uploaded under the form field name profile_pic with the stored file's name.
                // Setting this switches createChannel to the multipart overload.
                image_register = MultipartBody.Part.createFormData("profile_pic", file.name, requestFile)
                imagePath = getRealPathFromUri(uri)
                channel_cover_image.setImageBitmap(bitmap)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            val result = CropImage.getActivityResult(data)
            val error = result.error
            HelperClass.snackbar(activity,main_layout,getString(R.string.try_again))
        } else if (requestCode == GALLERY_PERMISSION_REQUEST) {
            openGallery()
        } else if (requestCode == CAMERA_PERMISSION_REQUEST) {
            openCamera()
        } else if (requestCode == GALLERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The picked Uri goes to the cropper, whose result returns with
                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(data.data).start(this)
                } else {
                    HelperClass.snackbar(activity,main_layout,"Cancelled")
                }
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                HelperClass.showTopAlert(activity, getString(R.string.canceled),"",android.R.drawable.stat_notify_error)
            }
        } else if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    // Reads the full photo the camera wrote to imageUri; if imageUri did not
                    // survive, the catch below takes the exception.
                    val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, imageUri)

                    // The photo is saved again through getImageUri, and that new Uri is cropped.
                    CropImage.activity(getImageUri(activity, bitmap!!)).start(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                HelperClass.showTopAlert(
                    activity,
                    getString(R.string.canceled),
                    "",
                    android.R.drawable.stat_notify_error
                )
            }
        }
    }

    /**
     * Sets only the location name; lat and lng keep any values from an earlier autocomplete
     * result.
     */
    override fun onSelectCountry(countryName: String?, counterIsoCode: String?, countryCode: String?, countryFlagImage: Int) {
        countryPicker.dismiss()
        channel_location = countryName.toString()
        location.text = countryName.toString()
    }

    /**
     * The open call is repeated after the dialog only when every permission was granted, so it
     * launches the camera or gallery.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is empty when the permission request is interrupted, which is treated like
        // a denial.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        if (requestCode == RC_CAMERA_APP_PERM) {
            openCamera()
        } else if (requestCode == RC_GALLERY_APP_PERM) {
            openGallery()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The back icon also routes here, so the keyboard is hidden on both exits.
        HelperClass.hideKeyboard(activity)
        finish()
    }
}
