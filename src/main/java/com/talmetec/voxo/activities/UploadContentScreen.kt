/*
 * Runs a full-screen camera screen that takes a photo, records a video or records a "Talent" clip
 * against a chosen audio track, or takes a picture or video from the gallery, then passes the
 * resulting file on to preview and upload screens. The preview surface's callbacks open and
 * release the shared camera, and a mode list calls onDataReceived to switch between modes by
 * setting selectedMode and the visibility of the controls. Captures are written to storage and
 * sent on with startActivityForResult, and onActivityResult routes the answers by request code (4,
 * 127 to 130, and result code 27) to broadcasts and the upload form. The camera, the recorder
 * mrec, selectedMode and the talent audio fields are state shared across these steps. The camera
 * must be open (after surfaceCreated) before flash, zoom, mode or recording code runs, and talent
 * mixing needs an audio track picked first through request 127.
 */
package com.talmetec.voxo.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.add_sound.AudioCategoriesScreen
import com.talmetec.voxo.activities.add_sound.PreviewTalentScreen
import com.talmetec.voxo.adapters.CameraModesAdapter
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.ImageUtils
import com.talmetec.voxo.classes.MyPlayer
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.InformationListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_upload_content_screen.*

import pub.devrel.easypermissions.EasyPermissions

/**
 * The three callback interfaces tie the camera's life to the preview surface, receive the JPEG
 * from takePicture, and receive mode names through onDataReceived.
 */
class UploadContentScreen : AppBaseActivity(), SurfaceHolder.Callback, Camera.PictureCallback, InformationListener {

    private val TAG = "UploadContentScreenTag"

    /**
     * These are camera ids passed straight to Camera.open and Camera.getCameraInfo: 0 for the back
     * camera and 1 for the front camera.
     */
    private var backCamera = 0
    private var frontCamera = 1
    /**
     * Holds the id of the camera that is currently open. init sets it to backCamera before the
     * surface is created, because surfaceCreated reads it with !!.
     */
    private var opendCamera: Int? = null

    private lateinit var cameraInfo: Camera.CameraInfo
    private var surfaceView: SurfaceView? = null
    private var surfaceHolder: SurfaceHolder? = null

    var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * The camera lives in the companion object so that the nested MyOnScaleGestureListener, which
     * has no outer instance, can reach it. It is one slot shared by every instance of this screen,
     * and releaseCamera sets it back to null.
     */
    companion object {
        var camera: Camera? = null
    }

    private val activity = this
    /**
     * The request code for the gallery picker. Every other request code used in onActivityResult
     * (127 to 130) is written as a literal.
     */
    private val OPEN_MEDIA_PICKER = 4
    private val cameraModesList = ArrayList<String>()
    /**
     * Holds "Image", "Video" or "Talent" once onDataReceived has switched modes, and is null
     * before that. A null mode takes the non-Talent, non-Image branches, so openGallery asks for
     * videos.
     */
    var selectedMode: String? = null
    var selectedItem: Int? = null

    /**
     * Set to true in onStart and to false in onPause. startTimer stops re-posting itself once this
     * is false.
     */
    private var activityAlive = false
    /**
     * Becomes true once playExoplayer has prepared a player, and is never reset. From then on,
     * playAudio releases the old player before it builds a new one.
     */
    private var audioPlaying = false

    private var exoplayer: SimpleExoPlayer? = null

    /**
     * Maps a mode name to its UI switch. "29" only shows a snackbar, and any other string is
     * ignored.
     */
    override fun onDataReceived(data: String) {
        if (data == "Image") {
            imageModeSelected()
        } else if (data == "Video") {
            videoModeSelected()
        } else if (data == "29") {
            HelperClass.snackbar(
                activity,
                main_layout,
                "Can't switch to video mode!"
            )
        } else if (data == "Talent") {
            talentModeSelected()
        }
    }

    /**
     * Built in init before the surface exists. startCamera enables it and onPictureTaken disables
     * it, so the rotation stops following the device after a photo until the camera is reopened.
     */
    private lateinit var mOrientationListener: OrientationEventListener

    /**
     * isRecording covers plain video and isTalentRecording covers talent clips, and onBackPressed
     * uses them to decide whether to confirm. Both paths share the single recorder mrec.
     */
    private var isRecording = false
    private var mrec: MediaRecorder? = null
    private var video_file: File? = null
    private var isTalentRecording = false
    private var talent_file: File? = null

    /**
     * orientation is the preview display rotation, set to 0 or 90 by onConfigurationChanged.
     * recordingOrientation is the rotation given to JPEGs and recordings, and the orientation
     * listener keeps it up to date.
     */
    private var orientation: Int = 90
    private var recordingOrientation: Int = 90

    /**
     * These are filled from the audio picker's result (request 127) at the same time as
     * talentAudioPath. Reading the lateinit fields before an audio track is chosen throws, so
     * every reader checks talentAudioPath first.
     */
    private lateinit var talentAudioName: String
    private lateinit var talentAudioLength: String
    private lateinit var talentAudioImageUrl: String
    private var talentAudioPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_upload_content_screen)
        init()
    }

    private fun init() {

        close_icon.setOnClickListener {
            onBackPressed()
        }

        scaleGestureDetector = ScaleGestureDetector(activity, MyOnScaleGestureListener())

        // Inside this listener, `orientation` is the sensor angle parameter and not the field. The
        // angle is mapped to a rotation: 260 to 280 gives 0, 80 to 100 gives 180, and exactly 0,
        // 180 or anything else gives 270 for the front camera or 90 for the back camera. For
        // example, 95 gives 180, and 45 gives 90 on the back camera. The unknown value -1 also
        // falls into the last branch.
        mOrientationListener = object : OrientationEventListener(applicationContext) {
            override fun onOrientationChanged(orientation: Int) {

                Log.d("OrientationEvenLis", "triggered")

                if (orientation == 0 || orientation == 180) {

                    Log.d("OrientationEvenLis", "Portrait")

                    if (camera != null) {
                        if (opendCamera == null || opendCamera != backCamera) {
                            val parameters = camera!!.parameters
                            parameters.setRotation(270)
                            recordingOrientation = 270
                            camera!!.parameters = parameters
                        } else {
                            val parameters = camera!!.parameters
                            parameters.setRotation(90)
                            recordingOrientation = 90
                            camera!!.parameters = parameters
                        }
                    }

                } else if (260 <= orientation && 280 >= orientation) {

                    Log.d("OrientationEvenLis", "Landscape Left side")

                    if (camera != null) {
                        val parameters = camera!!.parameters
                        parameters.setRotation(0)
                        recordingOrientation = 0
                        camera!!.parameters = parameters
                    }

                } else if (80 <= orientation && 100 >= orientation) {
                    Log.d("OrientationEvenLis", "Landscape Right side")
                    if (camera != null) {
                        val parameters = camera!!.parameters
                        parameters.setRotation(180)
                        recordingOrientation = 180
                        camera!!.parameters = parameters
                    }
                } else {
                    // Only this fallback branch writes the raw sensor angle into orientation_text.
                    orientation_text.text = "" + orientation
                    if (camera != null) {
                        if (opendCamera == null || opendCamera != backCamera) {
                            val parameters = camera!!.parameters
                            parameters.setRotation(270)
                            recordingOrientation = 270
                            camera!!.parameters = parameters
                        } else {
                            val parameters = camera!!.parameters
                            parameters.setRotation(90)
                            recordingOrientation = 90
                            camera!!.parameters = parameters
                        }
                    }
                }
            }
        }

        // This has to be set before setupSurfaceHolder registers the callback, because
        // surfaceCreated opens opendCamera!!.
        opendCamera = backCamera
        surfaceView = findViewById(R.id.surfaceView)
        setupSurfaceHolder()

        // Fragment number 1 offers only the Talent mode. Any other value, including a missing
        // extra (which defaults to 0), offers Image and Video.
        val fragmentNumber = intent.getIntExtra("SELECTED_FRAGMENT_NUMBER", 0)

        if (fragmentNumber == 1) {
            cameraModesList.add("Talent")
        } else {
            cameraModesList.add("Image")
            cameraModesList.add("Video")
        }

        val cameraModesLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        camera_mode.layoutManager = cameraModesLayoutManager
        camera_mode.adapter = CameraModesAdapter(activity, cameraModesList)

        // selectMiddleItem runs on every scroll step and every change of scroll state, so it runs
        // many times during a single fling.
        camera_mode.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                selectMiddleItem(cameraModesLayoutManager)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                selectMiddleItem(cameraModesLayoutManager)
            }
        })

        getRecentImage()

        recordVideo.setOnClickListener {
            startRecording()
        }

        // When an audio track has been chosen, only the player starts here. The recording itself
        // starts when the player reports STATE_READY in playExoplayer's listener. Without audio,
        // the user is first asked whether to add a song.
        recordTalent.setOnClickListener {

            if (talentAudioPath != null) {
                playAudio(talentAudioPath!!)
            } else {
                askToStartTalentRecordingWithoutAudio()
            }
        }

        // In Talent mode with no audio track, or an empty path, the user is offered the sound
        // picker before the gallery opens.
        gallery_image.setOnClickListener {

            if (selectedMode == "Talent") {
                if (talentAudioPath == null || talentAudioPath!!.isEmpty()) {
                    askToAddSongBeforeOpeningGallery()
                } else {
                    openGallery()
                }
            } else {
                openGallery()
            }
        }

        // Works only on the back camera. The current flash mode is read back from whichever
        // drawable the icon shows, so the icon is the only record of the state. In photo mode,
        // taps cycle on → auto → off → on.
        flash_icon_layout.setOnClickListener {

            if (HelperClass.isFlashAvailable(activity)) {
                if (opendCamera == null || opendCamera != backCamera) return@setOnClickListener

                if (clickImage.visibility == View.VISIBLE) {
                    if (flash_icon.drawable.constantState == resources.getDrawable(R.drawable.ic_flash).constantState) {
                        val mParameters = camera!!.parameters
                        mParameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                        camera!!.parameters = mParameters
                        flash_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_flash_auto))
                        flash_mode_text.text = getString(R.string.auto)
                    } else if (flash_icon.drawable.constantState == resources.getDrawable(R.drawable.ic_flash_auto).constantState) {
                        val mParameters = camera!!.parameters
                        mParameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                        camera!!.parameters = mParameters
                        flash_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_flash_off))
                        flash_mode_text.text = getString(R.string.off)
                    } else if (flash_icon.drawable.constantState == resources.getDrawable(R.drawable.ic_flash_off).constantState) {
                        val mParameters = camera!!.parameters
                        mParameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                        camera!!.parameters = mParameters
                        flash_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_flash))
                        flash_mode_text.text = getString(R.string.on)
                    }
                } else {

                    // While a video or talent can be recorded the flash toggles between torch and off
                    if (recordVideo.visibility == View.VISIBLE || recordTalent.visibility == View.VISIBLE) {
                        // While the video or talent button is showing, taps switch between off and
                        // torch, because a recording needs steady light rather than a flash at
                        // capture time.
                        if (flash_icon.drawable.constantState == resources.getDrawable(R.drawable.ic_flash).constantState) {
                            val mParameters = camera!!.parameters
                            mParameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                            camera!!.parameters = mParameters
                            flash_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_flash_off))
                            flash_mode_text.text = getString(R.string.off)
                        } else if (flash_icon.drawable.constantState == resources.getDrawable(R.drawable.ic_flash_off).constantState) {
                            val mParameters = camera!!.parameters
                            mParameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                            camera!!.parameters = mParameters
                            flash_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_flash))
                            flash_mode_text.text = getString(R.string.on)
                        }
                    }else Log.d(TAG, "Flash button clicked!")
                }
            } else {
                HelperClass.showSimpleAlertDialog(
                    this,
                    "Flash not available in this device..."
                )
            }
        }

        // The old camera is released before the other one opens, because both cannot be held at
        // once. Any id that is not the back camera, including null, switches to the back camera.
        // The flash control is hidden for the front camera.
        camera_flip_icon_layout.setOnClickListener {
            releaseCamera()
            if (opendCamera == null || opendCamera != backCamera) {
                opendCamera = backCamera
                startCamera(opendCamera!!)
                flash_icon_layout.visibility = View.VISIBLE
            } else {
                opendCamera = frontCamera
                startCamera(opendCamera!!)
                flash_icon_layout.visibility = View.INVISIBLE
            }
        }

        // Request 127 returns the chosen audio track's image, name, path and length to
        // onActivityResult.
        add_sound_layout.setOnClickListener {
            val intent = Intent(activity, AudioCategoriesScreen::class.java)
            startActivityForResult(intent, 127)
        }
    }

    /**
     * Queries images sorted newest first and decodes the first row's file path into the gallery
     * thumbnail. getString(1) depends on DATA being second in the projection. An empty result
     * leaves the thumbnail as it was.
     */
    private fun getRecentImage() {
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE
        )

        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_TAKEN + " DESC"
        )

        if (cursor!!.moveToFirst()) {
            val myBitmap = BitmapFactory.decodeFile(cursor.getString(1))
            gallery_image.setImageBitmap(myBitmap)
        }
        cursor.close()
    }

    private fun setViewVisibility(i: Int, visibility: Int) {
        val mView = findViewById<View>(i)
        mView.visibility = visibility
    }

    /**
     * Registering this activity as the holder's callback is what makes surfaceCreated,
     * surfaceChanged and surfaceDestroyed open, restart and release the camera.
     */
    private fun setupSurfaceHolder() {
        setViewVisibility(R.id.clickImage, View.VISIBLE)
        setViewVisibility(R.id.surfaceView, View.VISIBLE)
        surfaceHolder = this.surfaceView!!.holder
        surfaceHolder!!.addCallback(activity)
        setBtnClick()
    }

    private fun setBtnClick() {
        clickImage.setOnClickListener { captureImage() }
    }

    /**
     * Only the JPEG callback is passed, so onPictureTaken receives the compressed bytes. When no
     * camera is open the tap does nothing.
     */
    private fun captureImage() {
        camera?.takePicture(null, null, this)
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        startCamera(opendCamera!!)
    }

    /**
     * Fills cameraInfo, which onConfigurationChanged later reads, and opens the camera. It then
     * sets JPEG at quality 100 and continuous video focus when the camera supports it. Flash
     * defaults are set only for id 0: off in Talent mode, and auto otherwise, with the icon left
     * unchanged in Video mode.
     */
    private fun startCamera(cameraNumber: Int) {
        cameraInfo = Camera.CameraInfo()
        Camera.getCameraInfo(cameraNumber, cameraInfo)
        camera = Camera.open(cameraNumber)

        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable()
        }
        val parameters = camera!!.parameters
        parameters.setPictureFormat(ImageFormat.JPEG)
        parameters.jpegQuality = 100

        if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        }

        if (cameraNumber == 0) {
            if (selectedMode == "Talent") {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                flash_mode_text.text = getString(R.string.off)
                flash_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_flash_off, theme))
            } else {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                flash_mode_text.text = getString(R.string.auto)
                if (selectedMode != "Video") flash_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_flash_auto, theme))
            }
        }
        // The preview uses the field orientation (90 until a configuration change), not the
        // sensor-driven recordingOrientation.
        camera!!.setDisplayOrientation(orientation)
        camera!!.parameters = parameters
        try {
            camera!!.setPreviewDisplay(surfaceHolder)
            camera!!.startPreview()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {
        resetCamera()
    }

    private fun resetCamera() {
        // When the holder has no surface yet, the preview cannot be attached, so the method
        // returns early. The preview also stops after a picture is taken, which is why
        // onPictureTaken calls this method.
        if (surfaceHolder!!.surface == null) return
        camera!!.stopPreview()

        try {
            camera!!.setPreviewDisplay(surfaceHolder)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        camera!!.startPreview()
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        releaseCamera()
    }

    /**
     * Clearing the companion reference lets later code, such as the camera-null checks in the
     * orientation listener, see that no camera is held.
     */
    private fun releaseCamera() {
        camera!!.stopPreview()
        camera!!.release()
        camera = null
    }

    /**
     * The camera parameter hides the companion camera inside this method. The photo is saved
     * before the preview restarts.
     */
    override fun onPictureTaken(bytes: ByteArray, camera: Camera) {
        mOrientationListener.disable()

        saveImage(bytes)
        resetCamera()
    }

    /**
     * Writes the bytes to the root of external storage under a name built from the current time in
     * milliseconds; use closes the stream even when the write fails. If an IOException is thrown,
     * only the stack trace is printed and the screen stays open.
     */
    private fun saveImage(bytes: ByteArray) {
        try {
            val fileName = "VOXO_IMAGE" + System.currentTimeMillis() + ".jpg"
            val imagePath = File(Environment.getExternalStorageDirectory(), fileName)
            val outputStream = FileOutputStream(imagePath)
            outputStream.use { it.write(bytes) }

            // This assigns the activity's own intent property. The new intent carries the path,
            // POST_TYPE "image" and SHOW_VIDEO "YES" to the upload form, and this screen then
            // finishes.
            intent = Intent(activity, UploadFormScreen::class.java)
            val bundle = Bundle()
            bundle.putString("FILE_ABSOLUTE_PATH", imagePath.absolutePath)
            bundle.putString("POST_TYPE", "image")
            bundle.putString("SHOW_VIDEO", "YES")
            intent.putExtras(bundle)
            startActivity(intent)
            finish()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun selectMiddleItem(layoutManager: LinearLayoutManager) {

        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        for (i in firstVisibleItem..lastVisibleItem) {

            val holder = camera_mode.findViewHolderForLayoutPosition(i) ?: continue

            val location = IntArray(2)
            holder.itemView.getLocationOnScreen(location)

            // An item is tested by taking its left edge on screen plus and minus half its width,
            // and checking whether that span covers half the system display height. For example,
            // left edge 400 and width 200 give 300 to 500, which does not hold 800 for a display
            // height of 1600.
            if (location[0] - holder.itemView.width * 0.5 <= Resources.getSystem().displayMetrics.heightPixels * 0.5 &&
                location[0] + holder.itemView.width * 0.5 >= Resources.getSystem().displayMetrics.heightPixels * 0.5
            ) {
                break
            }
        }
    }

    /**
     * Hides every control except the stop button. The camera is unlocked so the recorder can use
     * it. The sources are set before setProfile, because the profile fixes the output format and
     * encoders, and it has to precede setOutputFile and prepare.
     */
    private fun startRecording() {
        camera_mode.visibility = View.INVISIBLE
        clickImage.visibility = View.INVISIBLE
        recordVideo.visibility = View.INVISIBLE
        camera_flip_icon_layout.visibility = View.INVISIBLE
        flash_icon_layout.visibility = View.INVISIBLE
        gallery_layout.visibility = View.INVISIBLE
        stopVideoRecording.visibility = View.VISIBLE
        stopVideoRecording.setOnClickListener {
            stopRecording()
        }

        camera!!.unlock()
        mrec = MediaRecorder()
        mrec!!.setCamera(camera)
        mrec!!.setPreviewDisplay(this.surfaceHolder!!.surface)

        mrec!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mrec!!.setVideoSource(MediaRecorder.VideoSource.CAMERA)

        mrec!!.setVideoEncodingBitRate(6000)

        mrec!!.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P))

        mrec!!.setOrientationHint(recordingOrientation)
        mrec!!.setPreviewDisplay(this.surfaceHolder!!.surface)

        val fileName = "VOXO_VIDEO" + System.currentTimeMillis() + ".mp4"
        video_file =
            File(Environment.getExternalStorageDirectory(), fileName)
        mrec!!.setOutputFile(video_file!!.path)

        mrec!!.prepare()
        mrec!!.start()

        isRecording = true

        // Resets the timer fields, then starts updateTimerThread from the current uptime, so the
        // label counts from 00:00.
        startHTime = 0
        timeInMilliseconds = 0
        timeSwapBuff = 0
        updatedTime = 0

        startHTime = SystemClock.uptimeMillis()
        customHandler.postDelayed(updateTimerThread, 0)
    }

    private fun stopRecording() {

        stopVideoRecording.visibility = View.INVISIBLE

        recordVideo.visibility = View.VISIBLE

        // The order matters: stop finalises the file, reset returns the recorder to its initial
        // state, and release frees it. After that mrec is nulled so that onDestroy and the cancel
        // paths see no recorder.
        mrec!!.stop()
        mrec!!.reset()
        mrec!!.release()
        mrec = null

        isRecording = false

        timeSwapBuff += timeInMilliseconds
        customHandler.removeCallbacks(updateTimerThread)

        val previewIntent = Intent(activity, PreviewTalentScreen::class.java)
        val bundle = Bundle()
        bundle.putString("FILE_ABSOLUTE_PATH", video_file!!.absolutePath)
        bundle.putString("MIXING_REQUIRED", "NO")
        previewIntent.putExtras(bundle)
        // Request 130 returns to onActivityResult, which broadcasts the clip and opens the upload
        // form, or restores the controls if the preview was cancelled.
        startActivityForResult(previewIntent, 130)
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. The icon is sized to 70 dp
     * converted to pixels; for example, a density of 2.0 gives 140 px.
     */
    private fun askToCancelRecording() {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val icon = dialog.findViewById<View>(R.id.dialog_icon) as ImageView
        val resources = resources
        val width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
        icon.layoutParams.height = width.roundToInt()
        icon.layoutParams.width = width.roundToInt()
        icon.requestLayout()
        icon.setImageResource(R.drawable.ic_cancel)

        HelperClass.setImageTintPrimary(icon)

        val title = dialog.findViewById<View>(R.id.dialog_title) as TextView
        title.text = getString(R.string.do_you_want_cancel_recording)

        val yesBtn = dialog.findViewById<View>(R.id.yes) as Button
        val noBtn = dialog.findViewById<View>(R.id.cancel) as Button
        noBtn.text = getString(R.string.no)

        yesBtn.setOnClickListener {
            dialog.dismiss()
            cancelRecording()
        }

        noBtn.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Shares its layout with the other confirmation dialogs. "Yes" opens the sound picker by
     * clicking add_sound_layout, and "No" starts a talent recording with no audio track.
     */
    private fun askToStartTalentRecordingWithoutAudio() {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val icon = dialog.findViewById<View>(R.id.dialog_icon) as ImageView
        val resources = resources
        val width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
        icon.layoutParams.height = width.roundToInt()
        icon.layoutParams.width = width.roundToInt()
        icon.requestLayout()
        icon.setImageResource(R.drawable.ic_addsound)

        HelperClass.setImageTintPrimary(icon)

        val title = dialog.findViewById<View>(R.id.dialog_title) as TextView
        title.text = getString(R.string.do_you_want_add_a_song)

        val yesBtn = dialog.findViewById<View>(R.id.yes) as Button
        val noBtn = dialog.findViewById<View>(R.id.cancel) as Button
        noBtn.text = getString(R.string.no)

        yesBtn.setOnClickListener {
            dialog.dismiss()
            //here will open sound selection screen...
            add_sound_layout.performClick()
        }

        noBtn.setOnClickListener {
            dialog.dismiss()
            startTalentRecording()
        }

        dialog.show()
    }

    /**
     * The same prompt as the one before talent recording, but "No" opens the gallery without an
     * audio track.
     */
    private fun askToAddSongBeforeOpeningGallery() {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val icon = dialog.findViewById<View>(R.id.dialog_icon) as ImageView
        val resources = resources
        val width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
        icon.layoutParams.height = width.roundToInt()
        icon.layoutParams.width = width.roundToInt()
        icon.requestLayout()
        icon.setImageResource(R.drawable.ic_addsound)

        HelperClass.setImageTintPrimary(icon)

        val title = dialog.findViewById<View>(R.id.dialog_title) as TextView
        title.text = getString(R.string.do_you_want_add_a_song)

        val yesBtn = dialog.findViewById<View>(R.id.yes) as Button
        val noBtn = dialog.findViewById<View>(R.id.cancel) as Button
        noBtn.text = getString(R.string.no)

        yesBtn.setOnClickListener {
            dialog.dismiss()
            //here will open sound selection screen...
            add_sound_layout.performClick()
        }

        noBtn.setOnClickListener {
            dialog.dismiss()
            openGallery()
        }

        dialog.show()
    }

    /**
     * After stopping the recorder, three deletions are tried in turn until the file is gone: the
     * plain path, the canonical path, and an app-private file with the same name. The screen then
     * finishes.
     */
    private fun cancelRecording() {
        stopVideoRecording.visibility = View.INVISIBLE

        recordVideo.visibility = View.VISIBLE

        mrec!!.stop()
        mrec!!.reset()
        mrec!!.release()
        mrec = null

        isRecording = false

        timeSwapBuff += timeInMilliseconds
        customHandler.removeCallbacks(updateTimerThread)

        video_file!!.delete()

        if (video_file!!.exists()) {
            video_file!!.canonicalFile.delete()
            if (video_file!!.exists()) {
                applicationContext.deleteFile(video_file!!.name)
            }
        }

        finish()
    }

    /**
     * The early return matters because the player's listener can report STATE_READY again after
     * this method has made it play. The visible stop button marks a recording that is already
     * running, so no second recorder starts.
     */
    private fun startTalentRecording() {

        if (stopTalentRecording.visibility == View.VISIBLE) return

        camera_mode.visibility = View.INVISIBLE
        clickImage.visibility = View.INVISIBLE
        recordVideo.visibility = View.INVISIBLE
        camera_flip_icon_layout.visibility = View.INVISIBLE
        flash_icon_layout.visibility = View.INVISIBLE
        stopVideoRecording.visibility = View.INVISIBLE
        gallery_layout.visibility = View.INVISIBLE
        add_sound_layout.visibility = View.INVISIBLE

        stopTalentRecording.visibility = View.VISIBLE
        stopTalentRecording.setOnClickListener {
            video_progress.visibility = View.INVISIBLE
            stopTelentRecording()
        }

        camera!!.unlock()
        mrec = MediaRecorder()
        mrec!!.setCamera(camera)
        mrec!!.setPreviewDisplay(this.surfaceHolder!!.surface)

        // Audio comes from the UNPROCESSED source, whereas plain video uses MIC.
        mrec!!.setAudioSource(MediaRecorder.AudioSource.UNPROCESSED)
        mrec!!.setVideoSource(MediaRecorder.VideoSource.CAMERA)

        mrec!!.setVideoEncodingBitRate(1000)

        mrec!!.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P))

        mrec!!.setOrientationHint(recordingOrientation)
        mrec!!.setPreviewDisplay(this.surfaceHolder!!.surface)

        talent_file = HelperClass.getAbsoluteFile(
            "VOXO_TALENT_VIDEO" + System.currentTimeMillis() + ".mp4",
            activity
        )
        mrec!!.setOutputFile(talent_file!!.path)

        mrec!!.prepare()
        mrec!!.start()

        // Without an audio track, a 15-second progress bar runs instead of the song's progress.
        if (talentAudioPath == null) startTalentRecordingWithoutAudioProgress(true)

        // Recording has started by this point, so starting the prepared song here lines its start
        // up with the clip.
        if (exoplayer != null) {
            exoplayer!!.playWhenReady = true
        }

        isTalentRecording = true

        // The file reference is captured so that this 15-second auto-stop acts only on the same
        // recording. A recording started later creates a new File object, so a stale callback
        // finds no match and does nothing.
        if (talentAudioPath == null) {
            val recordingFile = talent_file
            Handler().postDelayed({
                if (isTalentRecording && talent_file == recordingFile) {
                    talentRecordingWithoutAudioProgressBar.visibility = View.GONE
                    stopTalentRecording.performClick()
                }
            }, 15000)
        }
    }

    /**
     * Counts elapsed seconds for the bar when there is no audio, with max as the 15-second limit.
     * The progress is seconds × 100 / 15 in integer arithmetic, so 2 gives 13 and 15 gives 100.
     */
    var talentRecordingPercentage = 1
    val max = 15

    /**
     * Runs a tick every second and re-posts itself while the same talent recording is running. A
     * fresh start sets the count to 2, so the first tick, after one second, shows 13 and the count
     * then goes to 3.
     */
    private fun startTalentRecordingWithoutAudioProgress(startFromZero: Boolean) {

        if (isTalentRecording) {
            talentRecordingWithoutAudioProgressBar.visibility = View.VISIBLE
        }

        if (startFromZero) talentRecordingPercentage = 2

        val recordingFile = talent_file
        Handler().postDelayed({

            if (isTalentRecording && talent_file == recordingFile) {
                talentRecordingWithoutAudioProgressBar.progress =
                    (talentRecordingPercentage * 100) / max

                talentRecordingPercentage++
                startTalentRecordingWithoutAudioProgress(false)
            }

        }, 1000)
    }

    /**
     * Stops and releases the recorder. With an audio track, the clip and the audio fields go to
     * the preview with MIXING_REQUIRED "YES" under request 128; without one, they go with "NO"
     * under request 129.
     */
    private fun stopTelentRecording() {

        stopTalentRecording.visibility = View.INVISIBLE
        add_sound_layout.visibility = View.VISIBLE
        recordTalent.visibility = View.VISIBLE

        mrec!!.stop()
        mrec!!.reset()
        mrec!!.release()
        mrec = null

        isTalentRecording = false

        talentRecordingWithoutAudioProgressBar.visibility = View.GONE

        if (talentAudioPath != null) {
            val previewIntent = Intent(activity, PreviewTalentScreen::class.java)
            val bundle = Bundle()
            bundle.putString("FILE_ABSOLUTE_PATH", talent_file!!.absolutePath)
            bundle.putString("AUDIO_PATH", talentAudioPath!!)
            bundle.putString("AUDIO_LENGTH", talentAudioLength)
            bundle.putString("AUDIO_IMAGE", talentAudioImageUrl)
            bundle.putString("AUDIO_NAME", talentAudioName)
            bundle.putString("MIXING_REQUIRED", "YES")
            previewIntent.putExtras(bundle)

            startActivityForResult(previewIntent, 128)
        } else {
            val previewIntent = Intent(activity, PreviewTalentScreen::class.java)
            val bundle = Bundle()
            bundle.putString("FILE_ABSOLUTE_PATH", talent_file!!.absolutePath)
            bundle.putString("MIXING_REQUIRED", "NO")
            previewIntent.putExtras(bundle)

            startActivityForResult(previewIntent, 129)
        }
    }

    private fun askToCancelTalentRecording() {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val icon = dialog.findViewById<View>(R.id.dialog_icon) as ImageView
        val resources = resources
        val width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
        icon.layoutParams.height = width.roundToInt()
        icon.layoutParams.width = width.roundToInt()
        icon.requestLayout()
        icon.setImageResource(R.drawable.ic_cancel)

        HelperClass.setImageTintPrimary(icon)

        val title = dialog.findViewById<View>(R.id.dialog_title) as TextView
        title.text = getString(R.string.do_you_want_cancel_recording)

        val yesBtn = dialog.findViewById<View>(R.id.yes) as Button
        val noBtn = dialog.findViewById<View>(R.id.cancel) as Button
        noBtn.text = getString(R.string.no)

        yesBtn.setOnClickListener {
            dialog.dismiss()
            cancelTalentRecording()
        }

        noBtn.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    private fun cancelTalentRecording() {
        stopVideoRecording.visibility = View.INVISIBLE
        recordVideo.visibility = View.VISIBLE

        // The null check lets a cancel go through even when no recorder is held at that moment.
        if (mrec != null) {
            mrec!!.stop()
            mrec!!.reset()
            mrec!!.release()
            mrec = null
        }

        isTalentRecording = false

        talentRecordingWithoutAudioProgressBar.visibility = View.GONE

        talent_file!!.delete()

        if (talent_file!!.exists()) {
            talent_file!!.canonicalFile.delete()
            if (talent_file!!.exists()) {
                applicationContext.deleteFile(talent_file!!.name)
            }
        }

        finish()
    }

    /**
     * Sets the picture rotation from the sensor's mounting angle minus the display rotation, and
     * the preview to 0 in landscape or 90 in portrait. Any active recorder also receives the new
     * orientation hint.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val windowManager = this.windowManager
        val display = windowManager.defaultDisplay
        val rotation = display.rotation

        val degrees: Int = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        // For example, a sensor at 90 with the display at ROTATION_270 gives (90 − 270 + 360) %
        // 360 = 180. ROTATION_0 gives 90.
        var camOrientation = (cameraInfo.orientation - degrees + 360) % 360

        val parameters = camera!!.parameters
        parameters.setRotation(camOrientation)
        camera!!.parameters = parameters

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 0
            if (mrec != null) mrec!!.setOrientationHint(orientation)
            (camera!!)?.setDisplayOrientation(orientation)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 90
            if (mrec != null) mrec!!.setOrientationHint(orientation)
            (camera!!)?.setDisplayOrientation(orientation)
        }
    }

    /**
     * Calls MyPlayer.releaseMyPlayer(true) first. When a player has already been prepared, it is
     * released before playExoplayer builds a new one.
     */
    fun playAudio(url: String) {
        MyPlayer.releaseMyPlayer(true)
        if (audioPlaying) {
            exoplayer!!.release()
            playExoplayer(url)
        } else {
            playExoplayer(url)
        }
    }

    private fun playExoplayer(songUrl: String) {
        val trackSelector = DefaultTrackSelector()
        exoplayer = ExoPlayerFactory.newSimpleInstance(baseContext, trackSelector)
        // Starting with playWhenReady false lets the source buffer without playing.
        // startTalentRecording turns playback on only after the recorder has started.
        exoplayer!!.playWhenReady = false
        val extractorsFactory = DefaultExtractorsFactory()
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            "exoPlayer"
        )
        val videoSource = ExtractorMediaSource(
            Uri.parse(songUrl),
            dataSourceFactory,
            extractorsFactory, null, null
        )
        exoplayer!!.prepare(videoSource)
        audioPlaying = true

        exoplayer!!.addListener(object : Player.EventListener {
            override fun onTimelineChanged(
                timeline: Timeline?,
                manifest: Any?,
                reason: Int
            ) {
                Log.d(TAG, "onTimelineChanged")
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                Log.d(TAG, "onShuffleModeEnabledChanged")
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                Log.d(TAG, "onRepeatModeChanged")
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                Log.d(TAG, "onLoadingChanged")
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
                Log.d(TAG, "onTracksChanged")
            }

            override fun onPositionDiscontinuity(reason: Int) {
                Log.d(TAG, "onPositionDiscontinuity")
            }

            override fun onSeekProcessed() {
                Log.d(TAG, "onSeekProcessed")
            }

            // This listener sets the clip length from the song. STATE_READY starts the recording,
            // the progress bar and the timer, and STATE_ENDED stops the recording and opens the
            // preview.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                if (playbackState == Player.STATE_READY) {
                    startTalentRecording()
                    video_progress.visibility = View.VISIBLE
                    startTimer()
                } else if (playbackState == Player.STATE_ENDED) {
                    video_progress.visibility = View.INVISIBLE
                    stopTelentRecording()
                }
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                Log.d(TAG, "onPlaybackParametersChanged")
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                Log.d(TAG, "onPlayerError")
            }
        })
    }

    /**
     * Every 50 ms, the song position is turned into a percentage for the bar. For example, 7,500
     * ms out of 30,000 gives 25.
     */
    private fun startTimer() {
        Handler().postDelayed({
            if (exoplayer != null) {
                val playedSeconds =
                    HelperClass.convertSecondsIntoHours(
                        TimeUnit.MILLISECONDS.toSeconds(exoplayer!!.currentPosition).toInt()
                    )
                val totalSeconds =
                    HelperClass.convertSecondsIntoHours(
                        TimeUnit.MILLISECONDS.toSeconds(exoplayer!!.duration).toInt()
                    )

                video_progress.progress =
                    ((exoplayer!!.currentPosition * 100) / exoplayer!!.duration).toInt()

                Log.d("songTiming", "$playedSeconds : $totalSeconds")

                // The formatted played and total times are compared, so polling stops once they
                // match to the whole second, or once the activity is no longer alive.
                if (playedSeconds != totalSeconds && activityAlive)
                    startTimer()
            }
        }, 50)
    }

    /**
     * startHTime is the uptime when recording started, and timeInMilliseconds is the time elapsed
     * since then. timeSwapBuff adds earlier time, and updatedTime is the sum that gets shown.
     */
    private var startHTime = 0L
    internal var timeInMilliseconds = 0L
    internal var timeSwapBuff = 0L
    internal var updatedTime = 0L

    /**
     * Created while the activity is constructed on the main thread, so the timer runnable posts to
     * the main looper and can touch views.
     */
    private val customHandler = Handler()

    /**
     * Reposts itself with no delay, so the label refreshes as often as the main looper allows. It
     * stops only when stopRecording, cancelRecording or onDestroy removes the callback.
     */
    private val updateTimerThread = object : Runnable {

        override fun run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startHTime

            updatedTime = timeSwapBuff + timeInMilliseconds

            // For example, 75,300 ms gives 75 s, which splits into 1 minute and 15 seconds and
            // shows as "01:15".
            var secs = (updatedTime / 1000).toInt()
            val mins = secs / 60
            secs %= 60
            if (findViewById<CustomTextViewRegular>(R.id.videoRecordingTime) != null)
                findViewById<CustomTextViewRegular>(R.id.videoRecordingTime).text =
                    String.format("%02d", mins) + ":" + String.format("%02d", secs)
            customHandler.postDelayed(this, 0)
        }
    }

    /**
     * The gallery pick (4) is handled first. Result code 27 is tested before the request codes 127
     * to 130, so any of those that returns 27 takes that branch instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == OPEN_MEDIA_PICKER) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                Log.d("galleryResult", "onActivityResult: " + data)

                val imageUri = data.data
                val filePath = arrayOf(MediaStore.Images.Media.DATA)

                // The file path is read from the DATA column of the returned URI. A null URI or a
                // null cursor throws through the !! operators.
                val c = activity.contentResolver.query(imageUri!!, filePath, null, null, null)
                c!!.moveToFirst()

                var isTooHeavy = false

                val columnIndex = c.getColumnIndex(filePath[0])
                var picturePath = c.getString(columnIndex)
                Log.d(TAG, "File path: $picturePath")

                val file = File(picturePath!!)
                // The size is in whole kilobytes, rounded down; for example, 41,983 bytes gives
                // 40, which is not compressed.
                val file_size = java.lang.String.valueOf(file.length() / 1024).toInt()

                if (HelperClass.isImageFile(picturePath)) {

                    // Images larger than 40 KB are compressed before posting
                    if (file_size > 40) {
                        isTooHeavy = true
                    }

                    if (isTooHeavy) {
                        picturePath = ImageUtils.getInstant()
                            .getComperessedImagePath(picturePath, activity)
                    }

                    c.close()

                    val intent = Intent(activity, UploadFormScreen::class.java)
                    val bundle = Bundle()
                    bundle.putString("FILE_ABSOLUTE_PATH", picturePath)
                    bundle.putString("POST_TYPE", "image")
                    bundle.putString("SHOW_VIDEO", "YES")
                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()

                } else if (HelperClass.isVideoFile(picturePath)) {

                    c.close()

                    // In Talent mode, the clip's duration is read by creating a MediaPlayer, which
                    // is released right after. A null result means the file could not be opened.
                    if (selectedMode == "Talent") {
                        val videoDuration = MediaPlayer.create(
                            this,
                            Uri.parse(picturePath)
                        )?.run {
                            val playerDuration = duration
                            release()
                            playerDuration
                        }

                        // Clips under 16 seconds, after truncation to seconds (so 15,999 ms counts
                        // as 15), go straight to the preview, with mixing when a non-empty audio
                        // path is set. Longer clips go to the trim screen under request 27.
                        if (videoDuration == null) HelperClass.snackbar(
                            activity,
                            main_layout,
                            "Please select valid video!"
                        )
                        else if (TimeUnit.MILLISECONDS.toSeconds(videoDuration.toLong()) < 16) {
                            val previewIntent = Intent(activity, PreviewTalentScreen::class.java)
                            val bundle = Bundle()

                            if (talentAudioPath != null) {
                                if (talentAudioPath!!.isNotEmpty()) {
                                    bundle.putString("AUDIO_PATH", talentAudioPath!!)
                                    bundle.putString("AUDIO_LENGTH", talentAudioLength)
                                    bundle.putString("AUDIO_IMAGE", talentAudioImageUrl)
                                    bundle.putString("AUDIO_NAME", talentAudioName)
                                    bundle.putString("MIXING_REQUIRED", "YES")
                                } else bundle.putString("MIXING_REQUIRED", "NO")
                            } else bundle.putString("MIXING_REQUIRED", "NO")
                            bundle.putBoolean("VIDEO_FROM_GALLERY", true)
                            bundle.putString("FILE_ABSOLUTE_PATH", picturePath)
                            previewIntent.putExtras(bundle)
                            startActivityForResult(previewIntent, 130)
                        } else {
                            val previewIntent = Intent(activity, TrimVideoScreen::class.java)
                            val bundle = Bundle()
                            bundle.putString("FILE_ABSOLUTE_PATH", picturePath)
                            previewIntent.putExtras(bundle)
                            startActivityForResult(previewIntent, 27)
                        }
                    } else {
                        val previewIntent = Intent(activity, PreviewTalentScreen::class.java)
                        val bundle = Bundle()
                        bundle.putString("FILE_ABSOLUTE_PATH", picturePath)
                        bundle.putString("MIXING_REQUIRED", "NO")
                        bundle.putBoolean("VIDEO_FROM_GALLERY", true)
                        previewIntent.putExtras(bundle)

                        startActivityForResult(previewIntent, 130)
                    }
                } else c.close()
            }

        } else if (resultCode == 27) {
            // Receives the trimmed clip's path in the result data and sends it to the preview,
            // with mixing when an audio path is set.
            val previewIntent = Intent(activity, PreviewTalentScreen::class.java)
            val bundle = Bundle()
            bundle.putString("FILE_ABSOLUTE_PATH", data!!.getStringExtra("FILE_ABSOLUTE_PATH"))
            if (!talentAudioPath.isNullOrEmpty()) {
                bundle.putString("AUDIO_PATH", talentAudioPath!!)
                bundle.putString("AUDIO_LENGTH", talentAudioLength)
                bundle.putString("AUDIO_IMAGE", talentAudioImageUrl)
                bundle.putString("AUDIO_NAME", talentAudioName)
                bundle.putString("MIXING_REQUIRED", "YES")
            } else bundle.putString("MIXING_REQUIRED", "NO")
            previewIntent.putExtras(bundle)
            startActivityForResult(previewIntent, 130)
        } else if (requestCode == 127) {
            // Keeps the chosen track's image, name, path and length for later mixing, and shows
            // the gallery control again.
            if (resultCode == Activity.RESULT_OK) {

                talentAudioImageUrl = data!!.getStringExtra("AUDIO_IMAGE")
                HelperClass.setImage(
                    talentAudioImageUrl,
                    sound_icon,
                    R.drawable.ic_black_shape_placeholder
                )
                gallery_layout.visibility = View.VISIBLE

                talentAudioName = data.getStringExtra("AUDIO_NAME")
                audio_name.text = talentAudioName

                talentAudioPath = data.getStringExtra("AUDIO_PATH")
                talentAudioLength = data.getStringExtra("AUDIO_LENGTH")
            }
        } else if (requestCode == 128) {
            // A confirmed talent preview is both broadcast, with its dimensions as strings, and
            // opened in the upload form with SHOW_VIDEO "NO" and the dimensions as ints. A cancel
            // restores the hidden controls.
            if (resultCode == Activity.RESULT_OK) {
                val i = Intent("UPLOAD_TALENT_VIDEO_ONLY")
                val b = Bundle()
                b.putString("VIDEO_HEIGHT", data!!.getIntExtra("VIDEO_HEIGHT", 0).toString())
                b.putString("VIDEO_WIDTH", data.getIntExtra("VIDEO_WIDTH", 0).toString())
                b.putString("POST_TYPE", "talent")
                b.putString("FILE_ABSOLUTE_PATH", data.getStringExtra("FILE_ABSOLUTE_PATH"))
                i.putExtras(b)
                sendBroadcast(i)

                intent = Intent(activity, UploadFormScreen::class.java)
                val bundle = Bundle()
                bundle.putString("FILE_ABSOLUTE_PATH", data.getStringExtra("FILE_ABSOLUTE_PATH"))
                bundle.putString("POST_TYPE", "talent")
                bundle.putString("SHOW_VIDEO", "NO")
                bundle.putInt("VIDEO_HEIGHT", data.getIntExtra("VIDEO_HEIGHT", 0))
                bundle.putInt("VIDEO_WIDTH", data.getIntExtra("VIDEO_WIDTH", 0))
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            } else {
                camera_mode.visibility = View.VISIBLE
                camera_flip_icon_layout.visibility = View.VISIBLE
                flash_icon_layout.visibility = View.VISIBLE
                gallery_layout.visibility = View.VISIBLE
            }
        } else if (requestCode == 129) {
            if (resultCode == Activity.RESULT_OK) {
                val i = Intent("UPLOAD_TALENT_VIDEO_ONLY")
                val b = Bundle()
                b.putString("VIDEO_HEIGHT", data!!.getIntExtra("VIDEO_HEIGHT", 0).toString())
                b.putString("VIDEO_WIDTH", data.getIntExtra("VIDEO_WIDTH", 0).toString())
                b.putString("POST_TYPE", "talent")
                b.putString("FILE_ABSOLUTE_PATH", data.getStringExtra("FILE_ABSOLUTE_PATH"))
                i.putExtras(b)
                sendBroadcast(i)

                intent = Intent(activity, UploadFormScreen::class.java)
                val bundle = Bundle()
                bundle.putString("FILE_ABSOLUTE_PATH", data.getStringExtra("FILE_ABSOLUTE_PATH"))
                bundle.putString("POST_TYPE", "talent")
                bundle.putString("SHOW_VIDEO", "NO")
                bundle.putInt("VIDEO_HEIGHT", data.getIntExtra("VIDEO_HEIGHT", 0))
                bundle.putInt("VIDEO_WIDTH", data.getIntExtra("VIDEO_WIDTH", 0))
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            } else {
                camera_mode.visibility = View.VISIBLE
                camera_flip_icon_layout.visibility = View.VISIBLE
                flash_icon_layout.visibility = View.VISIBLE
                gallery_layout.visibility = View.VISIBLE
            }
        } else if (requestCode == 130) {
            // POST_TYPE and the broadcast action are "talent" and UPLOAD_TALENT_VIDEO_ONLY in
            // Talent mode, and "video" and UPLOAD_VIDEO_ONLY in any other mode. Missing dimension
            // extras default to 0.
            if (resultCode == Activity.RESULT_OK) {
                val i: Intent
                val b = Bundle()

                if (selectedMode == "Talent") {
                    i = Intent("UPLOAD_TALENT_VIDEO_ONLY")
                    b.putString("VIDEO_HEIGHT", data!!.getIntExtra("VIDEO_HEIGHT", 0).toString())
                    b.putString("VIDEO_WIDTH", data.getIntExtra("VIDEO_WIDTH", 0).toString())
                    b.putString("POST_TYPE", "talent")
                } else {
                    i = Intent("UPLOAD_VIDEO_ONLY")
                    b.putString("VIDEO_HEIGHT", data!!.getIntExtra("VIDEO_HEIGHT", 0).toString())
                    b.putString("VIDEO_WIDTH", data.getIntExtra("VIDEO_WIDTH", 0).toString())
                    b.putString("POST_TYPE", "video")
                }
                b.putString("FILE_ABSOLUTE_PATH", data.getStringExtra("FILE_ABSOLUTE_PATH"))
                i.putExtras(b)
                sendBroadcast(i)

                intent = Intent(activity, UploadFormScreen::class.java)
                val bundle = Bundle()
                bundle.putString("FILE_ABSOLUTE_PATH", data.getStringExtra("FILE_ABSOLUTE_PATH"))

                if (selectedMode == "Talent") {
                    bundle.putString("POST_TYPE", "talent")
                } else {
                    bundle.putString("POST_TYPE", "video")
                }
                bundle.putString("SHOW_VIDEO", "NO")
                bundle.putInt("VIDEO_HEIGHT", data.getIntExtra("VIDEO_HEIGHT", 0))
                bundle.putInt("VIDEO_WIDTH", data.getIntExtra("VIDEO_WIDTH", 0))
                intent.putExtras(bundle)
                startActivity(intent)
                finish()

            } else {
                videoRecordingTime.text = ""
                camera_mode.visibility = View.VISIBLE
                camera_flip_icon_layout.visibility = View.VISIBLE
                flash_icon_layout.visibility = View.VISIBLE
                gallery_layout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both branches pick from the images content URI and differ only in MIME type. Image mode asks
     * for images, and every other mode, including null, asks for videos.
     */
    private fun openGallery() {
        val intent: Intent

        if (selectedMode == "Image") {
            intent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
        } else {
            intent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "video/*"
        }

        // Above API 23, the picker opens only if both storage permissions are already granted.
        // Otherwise the tap does nothing.
        if (Build.VERSION.SDK_INT > 23) {
            val perms = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (EasyPermissions.hasPermissions(activity, *perms)) {
                startActivityForResult(intent, OPEN_MEDIA_PICKER)
            }
        } else {
            startActivityForResult(intent, OPEN_MEDIA_PICKER)
        }
    }

    /**
     * On the back camera, the flash is set back to auto with a matching icon, so that the
     * photo-mode cycle starts from a known state. This needs the camera to be open.
     */
    private fun imageModeSelected() {
        selectedMode = "Image"

        clickImage.visibility = View.VISIBLE
        recordVideo.visibility = View.INVISIBLE
        videoRecordingTime.visibility = View.INVISIBLE
        stopVideoRecording.visibility = View.INVISIBLE
        recordTalent.visibility = View.INVISIBLE
        add_sound_layout.visibility = View.INVISIBLE

        if (HelperClass.isFlashAvailable(activity)) {
            if (opendCamera != null && opendCamera == backCamera) {
                val mParameters = camera!!.parameters
                mParameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                camera!!.parameters = mParameters
                flash_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_flash_auto))
            }
        }
    }

    /**
     * Only the icon is set to off, which matches where the video-mode flash toggle reads its
     * starting state from.
     */
    private fun videoModeSelected() {
        selectedMode = "Video"
        recordVideo.visibility = View.VISIBLE
        videoRecordingTime.visibility = View.VISIBLE
        clickImage.visibility = View.INVISIBLE
        stopVideoRecording.visibility = View.INVISIBLE
        recordTalent.visibility = View.INVISIBLE
        add_sound_layout.visibility = View.INVISIBLE
        flash_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_flash_off, theme))
    }

    private fun talentModeSelected() {
        selectedMode = "Talent"
        recordTalent.visibility = View.VISIBLE
        add_sound_layout.visibility = View.VISIBLE
        clickImage.visibility = View.INVISIBLE
        stopVideoRecording.visibility = View.INVISIBLE

        recordVideo.visibility = View.INVISIBLE
        videoRecordingTime.visibility = View.INVISIBLE
        stopVideoRecording.visibility = View.INVISIBLE
    }

    override fun onStart() {
        super.onStart()
        activityAlive = true
    }

    /**
     * Releasing the player and clearing activityAlive also ends the 50 ms progress polling.
     */
    override fun onPause() {
        super.onPause()
        activityAlive = false
        if (exoplayer != null) exoplayer!!.release()
    }

    /**
     * A recording still running when the screen goes is released with it, and its timer and
     * talent steps end.
     */
    override fun onDestroy() {
        super.onDestroy()
        selectedItem = null
        mrec?.release()
        mrec = null
        isTalentRecording = false
        customHandler.removeCallbacks(updateTimerThread)
    }

    /**
     * A running recording asks for confirmation before being cancelled. With no recording, the
     * screen simply finishes.
     */
    override fun onBackPressed() {

        when {
            isRecording -> askToCancelRecording()
            isTalentRecording -> askToCancelTalentRecording()
            else -> finish()
        }
    }

    /**
     * Every touch goes to the scale detector, and all touches are reported as consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleGestureDetector!!.onTouchEvent(event)
        return true
    }

    /**
     * A nested class, not an inner one, so it reaches the camera through the companion object.
     * Each onScale callback moves the zoom by exactly one step, however large the pinch.
     */
    class MyOnScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scaleFactor: Float = detector.scaleFactor

            // A factor above 1 zooms in and anything else zooms out. The zoom stays within 0 to
            // maxZoom; for example, with maxZoom 30, a zoom already at 30 does not change.
            if (scaleFactor > 1) {
                Log.d("PinchEffect", "Zoom In")
                val parameters: Camera.Parameters = camera!!.parameters

                if (camera!!.parameters.zoom >= 0 &&
                    camera!!.parameters.zoom < camera!!.parameters.maxZoom) {
                    parameters.zoom = camera!!.parameters.zoom + 1
                    camera!!.parameters = parameters
                }
            } else {
                Log.d("PinchEffect", "Zoom Out")
                val parameters: Camera.Parameters = camera!!.parameters
                if (camera!!.parameters.zoom > 0) {
                    parameters.zoom = camera!!.parameters.zoom - 1
                    camera!!.parameters = parameters
                }
            }
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {}
    }
}
