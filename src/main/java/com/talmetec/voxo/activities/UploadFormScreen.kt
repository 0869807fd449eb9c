/*
 * Collects a title, description, category and optional country for a picked media file, then hands
 * the upload off as a broadcast. onCreate checks permissions, and init then sorts the file into
 * image or video by its path. Images are sent through CropImage and videos can be previewed with
 * ExoPlayer. init also wires the form's click handlers. Categories are fetched over Retrofit into
 * parallel name and id arrays that the picker dialog reads. Validation opens MyChannelsDialog, and
 * startUploading, given a channel id, packs the form into an UPLOAD_POST or UPLOAD_TALENT
 * broadcast and closes the screen. videoHeight and videoWidth are shared state set from intent
 * extras, the player's size callback or the cropped bitmap's orientation.
 */
package com.talmetec.voxo.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomButton
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.dialog.MyChannelsDialog
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.categories_model.CategoriesModel
import com.talmetec.voxo.model.categories_model.Result
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.video.VideoListener
import com.mukesh.countrypicker.fragments.CountryPicker
import com.mukesh.countrypicker.interfaces.CountryPickerListener
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File

import kotlin.math.roundToInt

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadFormScreen : AppBaseActivity(), CountryPickerListener {
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * screen's permission request.
     */
    private val RC_REQUIRED_APP_PERM = 123
    private val activity = this
    private val TAG = "UploadFormScreenTag"
    /**
     * Set in init from the FILE_ABSOLUTE_PATH extra, and replaced by the cropped file's path in
     * onActivityResult; startUploading sends whichever value it holds last.
     */
    private lateinit var absolutePath: String
    /**
     * Assigned "image" for image files, or "video" or "talent" from the POST_TYPE extra for video
     * files; startUploading picks the broadcast action from it.
     */
    private lateinit var postType: String
    private lateinit var countryPicker: CountryPicker
    /**
     * categories and categoriesId are parallel: the name at index i belongs to the id at index i.
     * Both are rebuilt on every successful category response.
     */
    private lateinit var categories: Array<String>
    private lateinit var categoriesId: Array<String>
    private lateinit var allCategories: ArrayList<com.talmetec.voxo.model.categories_model.Result>
    /**
     * Assigned only when the user picks an entry in showCategories, at the same moment the visible
     * category text is set.
     */
    private lateinit var selectedCategoryId: String
    private var player: SimpleExoPlayer? = null
    /**
     * Upload dimensions, sent as strings. They stay 0 until an intent extra, the player's size
     * callback or the crop result sets them.
     */
    var videoHeight = 0
    var videoWidth = 0

    /**
     * Kept as a field so startUploading can dismiss the channel dialog that validateData opened.
     */
    private var myChannelsDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_form_screen)
        // All setup waits on permissions: init runs here only when they are already held,
        // otherwise from onRequestPermissionsResult.
        checkPermission()
    }


    private fun checkPermission() {
        // Runtime permissions exist from API 23; below that they are granted at install time, so
        // init runs straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            if (EasyPermissions.hasPermissions(activity, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                init()
            } else {
                // The user's answer arrives in onRequestPermissionsResult under
                // RC_REQUIRED_APP_PERM.
                requestPermissions(
                        arrayOf(
                                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        RC_REQUIRED_APP_PERM
                )
            }
        } else {
            init()
        }
    }

    private fun init() {
        if (intent != null) {
            // The !! makes a missing FILE_ABSOLUTE_PATH extra throw here, before any view is set
            // up.
            absolutePath = intent.getStringExtra("FILE_ABSOLUTE_PATH")!!
        }
        countryPicker = CountryPicker.newInstance(activity.getString(R.string.select_country_code))
        countryPicker.setListener(activity)
        // Quiet prefetch: with false there is no loader and no failure snackbar, because the user
        // did not ask for the list yet.
        getAllCategories(false)



        // The image check runs first, so a path that both helpers accept is handled as an image.
        if (HelperClass.isImageFile(absolutePath)) {
            findViewById<LinearLayout>(R.id.preparingForUpload).visibility = View.GONE
            findViewById<CustomButton>(R.id.upload).visibility = View.VISIBLE
            findViewById<CustomTextViewMedium>(R.id.screen_heading).text =
                    getString(R.string.upload_image)
            // Opens the crop screen. Its outcome returns in onActivityResult under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE, where the cropped file replaces absolutePath.
            CropImage.activity(Uri.fromFile(File(absolutePath)))
                .start(this)
            findViewById<ImageView>(R.id.image_view).visibility = View.VISIBLE
            findViewById<SimpleExoPlayerView>(R.id.video_view).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.play_icon).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.audio_icon).visibility = View.INVISIBLE
            postType = "image"


        } else if (HelperClass.isVideoFile(absolutePath)) {
            findViewById<CustomTextViewMedium>(R.id.screen_heading).text =
                    getString(R.string.upload_video)
            findViewById<ImageView>(R.id.image_view).visibility = View.INVISIBLE
            findViewById<SimpleExoPlayerView>(R.id.video_view).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.play_icon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.audio_icon).visibility = View.VISIBLE

            // With SHOW_VIDEO set to "YES", the player reports the size through
            // onVideoSizeChanged. Otherwise the preview frame is hidden and the size comes from
            // the VIDEO_HEIGHT and VIDEO_WIDTH extras, which default to 0.
            if (intent.getStringExtra("SHOW_VIDEO") == "YES") {
                initializePlayer(absolutePath)
            } else {
                findViewById<FrameLayout>(R.id.frameLayout).visibility = View.GONE
                videoHeight = intent.getIntExtra("VIDEO_HEIGHT", 0)
                videoWidth = intent.getIntExtra("VIDEO_WIDTH", 0)
            }

            // Any other POST_TYPE value leaves postType unassigned.
            if (intent.getStringExtra("POST_TYPE") == "video") {
                postType = "video"
            } else if (intent.getStringExtra("POST_TYPE") == "talent") postType = "talent"

            findViewById<LinearLayout>(R.id.preparingForUpload).visibility = View.GONE
            findViewById<CustomButton>(R.id.upload).visibility = View.VISIBLE

        } else {
            // Neither an image nor a video: only a snackbar is shown, and postType is not
            // assigned.
            HelperClass.snackbar(
                    activity,
                    findViewById<NestedScrollView>(R.id.main_layout),
                    "Video path not found"
            )
        }

        findViewById<CustomButton>(R.id.upload).setOnClickListener {
            validateData(
                    absolutePath,
                    postType
            )
        }

        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener {
            onBackPressed()
        }

        // Uses the cached list when the background fetch returned entries. Otherwise it refetches
        // with the loader and error messages on. A successful refetch only fills the arrays, so a
        // second tap opens the list.
        findViewById<LinearLayout>(R.id.category_layout).setOnClickListener {
            if (::categories.isInitialized && categories.isNotEmpty())
                showCategories()
            else getAllCategories(true)
        }

        findViewById<RelativeLayout>(R.id.select_category).setOnClickListener {
            // Forwards the tap so both views share the category handler above.
            findViewById<LinearLayout>(R.id.category_layout).performClick()
        }

        // Both location views open the same picker, and onSelectCountry receives the choice.
        findViewById<LinearLayout>(R.id.location_layout).setOnClickListener {
            countryPicker.show(activity.supportFragmentManager, "COUNTRY_PICKER")
        }
        findViewById<RelativeLayout>(R.id.select_location).setOnClickListener {
            countryPicker.show(activity.supportFragmentManager, "COUNTRY_PICKER")
        }
    }










    /** validating fields*/
    private fun validateData(path: String, fileType: String) {
        // The checks run in order and stop at the first blank field, so only one alert shows at a
        // time. The category is checked by its displayed text, which showCategories sets together
        // with selectedCategoryId.
        if (findViewById<CustomEditTextRegular>(R.id.post_title).text.toString().isBlank()) {
            HelperClass.showTopAlert(activity, getString(R.string.enter_title),
                "", android.R.drawable.ic_dialog_alert)
        } else if (findViewById<CustomEditTextRegular>(R.id.description).text.toString().isBlank()) {
            HelperClass.showTopAlert(activity, getString(R.string.enter_description),
                "", android.R.drawable.ic_dialog_alert)
        } else if (findViewById<CustomTextViewRegular>(R.id.category).text.toString().isBlank()) {
            HelperClass.showTopAlert(activity, getString(R.string.select_category),
                "", android.R.drawable.ic_dialog_alert)
        }else{
            // The user picks a channel in this dialog, and the flow continues in startUploading
            // with that channel's id.
            myChannelsDialog = MyChannelsDialog(activity)
            myChannelsDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            myChannelsDialog!!.show()
        }
    }

    fun startUploading(channelId: String){
        // The !! relies on validateData having created the dialog before this call.
        myChannelsDialog!!.dismiss()
        val bundle = Bundle()
        // Reassigns the activity's intent property to the outgoing broadcast. Talent posts use
        // UPLOAD_TALENT, and every other type uses UPLOAD_POST.
        if (postType == "talent") intent = Intent("UPLOAD_TALENT")
        else intent = Intent("UPLOAD_POST")
        // Numbers travel as strings. For example, a portrait crop sends "720" as height and "360"
        // as width.
        bundle.putString("VIDEO_HEIGHT", videoHeight.toString())
        bundle.putString("VIDEO_WIDTH", videoWidth.toString())
        // Filled by showCategories at the same moment as the category text that validateData
        // requires.
        bundle.putString("category_id", selectedCategoryId)
        bundle.putString("POST_TYPE", postType)
        bundle.putString("FILE_ABSOLUTE_PATH", absolutePath)
        bundle.putString("POST_TITLE", findViewById<CustomEditTextRegular>(R.id.post_title).text.toString().trim())
        bundle.putString("POST_DESCRIPTION", findViewById<CustomEditTextRegular>(R.id.description).text.toString().trim())
        bundle.putString("POST_CHANNEL_ID", channelId)
        bundle.putString("POST_LOCATION", findViewById<CustomTextViewRegular>(R.id.location).text.toString().trim())
        // Latitude and longitude are sent empty; the only location sent is the country name text.
        bundle.putString("POST_LAT", "")
        bundle.putString("POST_LNG", "")
        intent.putExtras(bundle)
        // The upload itself is left to whichever receiver handles this action, and the screen
        // closes right after sending.
        sendBroadcast(intent)
        finish()
    }



    /** logs*/
    private fun getDropboxIMGSize(uri: Uri) {
        // With inJustDecodeBounds set, decodeFile reads only the image header and fills outHeight
        // and outWidth without loading pixels; the sizes are then just logged.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(File(uri.path).absolutePath, options)
        val imageHeight = options.outHeight
        val imageWidth = options.outWidth
        Log.d(TAG, "Height: $imageHeight")
        Log.d(TAG, "Width: $imageWidth")
    }











    /** get categories*/
    private fun getAllCategories(isClickable: Boolean){
        // Without a network nothing is fetched, and this snackbar appears even during the quiet
        // prefetch.
        if (HelperClass.getNetworkInfo(activity)){
            if (isClickable){
                // The loader shows only for user-triggered fetches, but both callbacks call
                // hideLoader either way.
                HelperClass.showLoader(activity)
            }
            val ai = ApiServices.apiService().create(ApiInterface::class.java)
            ai.getAllCategories().enqueue(object : Callback<CategoriesModel>{
                override fun onResponse(call: Call<CategoriesModel>, response: Response<CategoriesModel>) {
                    HelperClass.hideLoader()
                    // A 401 logs the user out instead of reading the body.
                    if (response.code() == 401){
                        HelperClass.logOutDueToUnauthorization(activity)
                    }else{
                        try {
                            // A null body or status throws inside the try, and the catch handles
                            // it like a false status.
                            if (response.body()!!.status!!) {
                                allCategories = ArrayList<Result>()
                                allCategories.addAll(response.body()!!.result)
                                // The arrays are sized to the result list and filled index by
                                // index. For example, three results give three names and three ids
                                // at matching positions.
                                categories = Array<String>(allCategories.size) { "" }
                                categoriesId = Array<String>(allCategories.size) { "" }
                                for (i in 0 until allCategories.size) {
                                    categories[i] = allCategories[i].name
                                    categoriesId[i] = allCategories[i]._id
                                }
                            }else{
                                if (isClickable){
                                    HelperClass.snackbar(activity, findViewById<NestedScrollView>(R.id.main_layout), getString(R.string.try_again))
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            if (isClickable){
                                HelperClass.snackbar(activity, findViewById<NestedScrollView>(R.id.main_layout), getString(R.string.try_again))
                            }
                        }
                    }
                }
                // A network or parsing failure only shows the retry snackbar when the user asked
                // for the list.
                override fun onFailure(call: Call<CategoriesModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    if (isClickable){
                        HelperClass.snackbar(activity, findViewById<NestedScrollView>(R.id.main_layout), getString(R.string.try_again))
                    }
                    t.printStackTrace()
                }
            })
        }else{
            HelperClass.snackbar(activity, findViewById<NestedScrollView>(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }










    private fun showCategories() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.select_category))
        // The clicked index selects from both parallel arrays, so the shown name and the stored id
        // stay paired.
        builder.setItems(categories) { dialog, id ->
            findViewById<CustomTextViewRegular>(R.id.category).text = categories[id]
            selectedCategoryId = categoriesId[id].toString()
        }

        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Only crop results are handled here; any other request code is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                // The cropped output is a separate file, and its path becomes the file to upload.
                absolutePath = resultUri.path!!
                val bm = BitmapFactory.decodeFile(absolutePath)
                findViewById<ImageView>(R.id.image_view).setImageBitmap(bm)
                // upload dimensions follow the cropped image's orientation
                if (bm.height > bm.width) {
                    // Worked case: a 1080-wide by 1920-high crop is taller than wide, so it gives
                    // 720 high by 360 wide. A 1920 by 1080 crop gives 360 by 720, and a square
                    // gives 360 by 360.
                    videoHeight = 720
                    videoWidth = 360
                }
                else if (bm.height < bm.width) {
                    videoHeight = 360
                    videoWidth = 720
                }
                else if (bm.height == bm.width) {
                    videoHeight = 360
                    videoWidth = 360
                }
                Log.d(TAG, "Height: ${bm.height}")
                Log.d(TAG, "Width: ${bm.width}")
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                // On a crop error absolutePath still points to the original file, and the user
                // only sees a retry snackbar.
                HelperClass.snackbar(
                        activity,
                        findViewById<NestedScrollView>(R.id.main_layout),
                        getString(R.string.try_again)
                )
            } else {
                // Any other result, such as leaving the crop screen without confirming, returns to
                // UploadContentScreen on fragment 0 with OPENED_AGAIN set, then closes this
                // screen.
                val mainIntent = Intent(activity, UploadContentScreen::class.java)
                val bundle = Bundle()
                bundle.putInt("SELECTED_FRAGMENT_NUMBER", 0)
                bundle.putBoolean("OPENED_AGAIN", true)
                mainIntent.putExtras(bundle)
                startActivity(mainIntent)
                finish()
            }
        }



    }

    private fun initializePlayer(videoUrl: String) {
        player = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector()
                , DefaultLoadControl())
        findViewById<SimpleExoPlayerView>(R.id.video_view).player = player
        // Loops the single item. playWhenReady is false, so preparing loads the video without
        // starting it.
        player!!.repeatMode = Player.REPEAT_MODE_ONE
        player!!.playWhenReady = false
        // Positions playback one second (1000 ms) into window 0.
        player!!.seekTo(0, 1000)
        val uri = Uri.parse(videoUrl)
        val mediaSource = buildMediaSource(uri)
        // Prepared up front so onVideoSizeChanged can report the dimensions even if the user never
        // presses play.
        player!!.prepare(mediaSource)
        player!!.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
            }

            override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                Log.d(TAG, "" + height)
                Log.d(TAG, "" + width)
                // Overwrites the shared dimensions with the size the decoder reports, and does so
                // again whenever that size changes.
                videoHeight = height
                videoWidth = width
            }
        })

        // Local flag captured by the click handler. stop() resets the player, so each play tap
        // prepares the same source again before starting.
        var isPlaying = false
        findViewById<ImageView>(R.id.play_icon).setOnClickListener {
            if (isPlaying) {
                player!!.stop()
                isPlaying = false
                findViewById<ImageView>(R.id.play_icon).setImageDrawable(getDrawable(R.drawable.exo_controls_play))
            } else {
                player!!.prepare(mediaSource)
                player!!.playWhenReady = true
                isPlaying = true
                findViewById<ImageView>(R.id.play_icon).setImageDrawable(getDrawable(R.drawable.exo_controls_pause))
            }
        }

        var isMute = false
        findViewById<ImageView>(R.id.audio_icon).setImageDrawable(getDrawable(R.drawable.ic_unmute))
        // The volume is read once before any muting, so unmuting always restores the starting
        // level.
        val currentVolume = player!!.volume
        findViewById<ImageView>(R.id.audio_icon).setOnClickListener {
            if (isMute) {
                isMute = false
                player!!.volume = currentVolume
                findViewById<ImageView>(R.id.audio_icon).setImageDrawable(getDrawable(R.drawable.ic_unmute))
            } else {
                isMute = true
                player!!.volume = 0f
                findViewById<ImageView>(R.id.audio_icon).setImageDrawable(getDrawable(R.drawable.ic_mute))
            }
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RC_REQUIRED_APP_PERM) {
            // The toast shows for every answer to this request code, granted or not.
            Toast.makeText(activity, "Permission Result", Toast.LENGTH_SHORT).show()
            // Re-checks after the user answers. init() runs only once all three permissions are
            // granted; otherwise the screen closes.
            if (EasyPermissions.hasPermissions(activity, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                init()
            } else {
                finish()
            }
        }
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // The extractor source reads the local file through DefaultDataSourceFactory, with
        // "Exoplayer-local" passed as the user agent.
        return ExtractorMediaSource.Factory(
            DefaultDataSourceFactory(
                this,
                "Exoplayer-local"
            )
        ).createMediaSource(uri)
    }

    private fun askToCancelUploading() {
        // A new dialog is built on every back press. setCancelable(false) means only the yes or no
        // button closes it.
        val askToCancelUploading = Dialog(activity)
        askToCancelUploading.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        askToCancelUploading.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        askToCancelUploading.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        askToCancelUploading.setCancelable(false)
        // Converts 70dp to pixels for the current screen density. For example, density 3.0 gives
        // 70 × 3.0 = 210 px, applied to both height and width.
        askToCancelUploading.findViewById<ImageView>(R.id.dialog_icon).layoutParams.height =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics).roundToInt()
        askToCancelUploading.findViewById<ImageView>(R.id.dialog_icon).layoutParams.width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics).roundToInt()
        askToCancelUploading.findViewById<ImageView>(R.id.dialog_icon).requestLayout()
        askToCancelUploading.findViewById<ImageView>(R.id.dialog_icon).setImageResource(R.drawable.ic_cancel)
        HelperClass.setImageTintPrimary(askToCancelUploading.findViewById(R.id.dialog_icon))
        askToCancelUploading.findViewById<TextView>(R.id.dialog_title).text =
            getString(R.string.do_you_want_cancle_uploading)
        val submitButton = askToCancelUploading.findViewById<Button>(R.id.yes)
        val cancelButton = askToCancelUploading.findViewById<Button>(R.id.cancel)
        cancelButton.text = getString(R.string.no)

        submitButton.setOnClickListener {
            // Yes broadcasts CANCEL_TALENT_UPLOADING whatever the post type, then closes the
            // dialog and the screen.
            val intent = Intent("CANCEL_TALENT_UPLOADING")
            sendBroadcast(intent)
            askToCancelUploading.dismiss()
            finish()
        }

        cancelButton.setOnClickListener {
            askToCancelUploading.dismiss()
        }

        askToCancelUploading.show()
    }










    /** country picker*/
    override fun onSelectCountry(
        country_name: String?,
        counter_iso_code: String?,
        country_code: String?,
        country_flag_image: Int
    ) {
        // Only the country name is kept, and startUploading later sends it as POST_LOCATION; the
        // ISO code, dial code and flag are ignored.
        HelperClass.hideKeyboard(activity)
        countryPicker.dismiss()
        findViewById<CustomTextViewRegular>(R.id.location).text = country_name
    }













    override fun onBackPressed() {
        // Back never closes the screen directly; it always goes through the cancel confirmation.
        askToCancelUploading()
    }
    override fun onDestroy() {
        super.onDestroy()
        // player exists only when the video preview was set up, and release frees its resources.
        if (player != null){
            player!!.release()
        }
    }
}
