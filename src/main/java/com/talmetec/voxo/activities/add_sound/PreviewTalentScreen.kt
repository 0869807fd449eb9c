/*
 * Shows a full-screen looping preview of a video and lets the user either keep it or retake it,
 * optionally first muxing a chosen audio track into the video with FFmpeg. init reads the intent
 * extras and takes one of two paths: mixing writes a new file and builds the player only once
 * FFmpeg reports success, while the other path plays the given file at once. Both paths set
 * outputMixedVideo, and the video listener fills videoHeight and videoWidth; proceed returns all
 * three to the caller with RESULT_OK. The activityAlive flag is shared by the FFmpeg callback and
 * the progress loop so that neither keeps working after onDestroy.
 */
package com.talmetec.voxo.activities.add_sound

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.video.VideoListener

import kotlinx.android.synthetic.main.activity_preview_talent_screen.*

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

class PreviewTalentScreen : AppBaseActivity() {
    private val TAG = "PreviewTalentScreenTag"
    private var ffmpeg: FFmpeg? = null
    private var outputWatermarkVideo: String? = null
    /**
     * Set true in init and false in onDestroy; the async FFmpeg callback and the 50 ms progress
     * loop both check it before touching views or rescheduling.
     */
    private var activityAlive= false
    private var player: SimpleExoPlayer? = null
    /**
     * When true, retake leaves the source file in place instead of deleting it.
     */
    private var videoFromGallery : Boolean= false

    private lateinit var absolutePath: String
    private lateinit var preparingVideoProgressBar: ProgressBar
    /**
     * Only assigned by showMergingPercentage; onBackPressed treats a null or hidden dialog as
     * permission to ask about retaking.
     */
    private var mixingPercentageDialog : Dialog? = null
    private lateinit var percentage: TextView
    /**
     * Path handed back on proceed: the new mixed file when mixing is requested, otherwise the
     * original absolutePath.
     */
    private lateinit var outputMixedVideo: String
    /**
     * Stays 0 unless the player reports a video size before proceed is pressed.
     */
    var videoHeight = 0
    var videoWidth = 0
    /**
     * Alias for this, used as the Context for the player, data source and dialogs.
     */
    val activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_preview_talent_screen)
        init()
    }

    private fun init() {
        activityAlive = true
        if (intent != null) {
            absolutePath = intent.getStringExtra("FILE_ABSOLUTE_PATH")
            videoFromGallery = intent.getBooleanExtra("VIDEO_FROM_GALLERY",false)
            // Only the exact string "YES" selects mixing; any other value falls through to plain
            // playback.
            if(intent.getStringExtra("MIXING_REQUIRED").equals("YES")){
                runMixingCommand()
                HelperClass.setImage(intent.getStringExtra("AUDIO_IMAGE"),sound_icon,R.drawable.ic_black_shape_placeholder)
                audio_name.text = intent.getStringExtra("AUDIO_NAME")
            }else {
                // Without mixing there is no audio to show, so the sound row is hidden and the
                // original file is previewed and returned unchanged.
                add_sound_layout.visibility = View.INVISIBLE
                outputMixedVideo = absolutePath
                initializePlayer(absolutePath)
            }
        }
        Log.d("ffmpeg","absolute path: $absolutePath")

        // The player is released before finishing, and the result carries whatever size
        // onVideoSizeChanged last stored.
        proceed.setOnClickListener {
            releaseExoPlayer()
            val intent_data = Intent()
            intent_data.putExtra("FILE_ABSOLUTE_PATH" , outputMixedVideo)
            intent_data.putExtra("VIDEO_HEIGHT" , videoHeight)
            intent_data.putExtra("VIDEO_WIDTH" , videoWidth)
            setResult(RESULT_OK , intent_data)
            finish()
        }

        retake.setOnClickListener {
            onBackPressed()
        }

        close_icon.setOnClickListener {
            onBackPressed()
        }

    }




    /**
     * Builds a timestamped output path, then runs FFmpeg asynchronously to put the audio from
     * AUDIO_PATH under the video from absolutePath.
     */
    private fun runMixingCommand(){
        val sdcard = Environment.getExternalStorageDirectory()
        val dir = File(sdcard, "/VOXO_MIXED_VIDEOS")
        // mkdirs is needed because FFmpeg will not create the parent folder of its output file.
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val dateTime = System.currentTimeMillis()
        // For example, a millis value of 1700 gives VOXO_MIXED_VIDEOS/mix_video1700.mp4, so each
        // run writes a distinct file.
        outputMixedVideo = dir.toString() + "/" + "mix_video" + dateTime + ".mp4"

        // Maps the first video stream of input 0 unchanged with copy and the first audio stream of
        // input 1 encoded as AAC, keeps the volume at 1.0, and uses -shortest so the output ends
        // with whichever input runs out first.
        val cmd = arrayOf("-i",
                absolutePath ,
                "-i",
                intent.getStringExtra("AUDIO_PATH") ,
                "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", "-map", "0:v:0", "-map", "1:a:0",
                "-filter:a", "volume=" + 1.0,
                "-shortest" , File(outputMixedVideo).absolutePath)




        // Returns early when the activity is finishing or destroyed so no player is built for a
        // screen that is gone; only the success code creates the player and reveals action_layout,
        // while cancel and failure just log and leave player null.
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (isFinishing || !activityAlive) return@executeAsync
            if (rc == RETURN_CODE_SUCCESS) {
                Log.i(TAG, "Async command execution completed successfully.")
                initializePlayer(File(outputMixedVideo).absolutePath)
                action_layout.visibility = View.VISIBLE
            } else if (rc == RETURN_CODE_CANCEL) {
                Log.i(TAG, "Async command execution cancelled by user.")
            } else {
                Log.i(TAG, String.format("Async command execution failed with rc=%d.", rc))
            }
        }

    }

    private fun initializePlayer(url: String) {
        // Each call creates a new player; the listeners below are attached to that instance only.
        player = ExoPlayerFactory.newSimpleInstance(activity, DefaultTrackSelector(), DefaultLoadControl())
        video_view.player = player
        player!!.repeatMode = Player.REPEAT_MODE_ALL
        player!!.playWhenReady = true
        // Seeks window 0 to 1000 ms, so playback starts one second into the clip and then loops
        // the whole file because of REPEAT_MODE_ALL.
        player!!.seekTo(0, 1000)

        val uri = Uri.parse(url)
        val mediaSource = buildMediaSource(uri)
        player!!.prepare(mediaSource)
        player!!.addListener(object : Player.EventListener {
            override fun onPositionDiscontinuity(reason: Int) {
                Log.d(TAG, "onPositionDiscontinuity")
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
                Log.d(TAG, "onPlaybackParametersChanged")
            }

            override fun onSeekProcessed() {
                Log.d(TAG, "onSeekProcessed")
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
                Log.d(TAG, "onTracksChanged")
            }

            override fun onPlayerError(error: ExoPlaybackException?) {
                Log.d(TAG, "onPlayerError")
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                Log.d(TAG, "onLoadingChanged")
            }

            // Reaching STATE_READY shows the progress bar and starts the 50 ms polling loop in
            // startProgress.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    video_progress.visibility = View.VISIBLE
                    startProgress()
                }else if (playbackState == Player.STATE_ENDED){
                    video_progress.visibility = View.INVISIBLE
                }
            }
            override fun onRepeatModeChanged(repeatMode: Int) {
                Log.d(TAG, "onRepeatModeChanged")
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                Log.d(TAG, "onShuffleModeEnabledChanged")
            }

            override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
                Log.d(TAG, "onTimelineChanged")
            }
        })

        player!!.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
            }

            // Stores the decoded frame size so proceed can pass it on; rotation and pixel aspect
            // ratio are not applied.
            override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                Log.d(TAG, height.toString() + "")
                Log.d(TAG, width.toString() + "")


                videoHeight = height
                videoWidth = width
            }
        })
    }


    @SuppressLint("SetTextI18n")
    private fun showMergingPercentage() {
        mixingPercentageDialog = Dialog(activity)
        mixingPercentageDialog!!.setContentView(R.layout.custom_loading_dialog)
        mixingPercentageDialog!!.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        mixingPercentageDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mixingPercentageDialog!!.setCancelable(false)
        percentage = mixingPercentageDialog!!.findViewById(R.id.percent)
        preparingVideoProgressBar = mixingPercentageDialog!!.findViewById(R.id.preparingVideoProgressBar)
        mixingPercentageDialog!!.show()
    }

    /**
     * Wraps the local file URI in an extractor source, which detects the container format from the
     * file contents.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(
            activity,
            "Exoplayer-local")
        return ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * While the mixing dialog is showing, back does nothing; otherwise it opens the retake
     * confirmation instead of closing directly.
     */
    override fun onBackPressed(){
        if (mixingPercentageDialog == null) {
            askToRetakeTalentRecording()
        } else {
            if (!mixingPercentageDialog!!.isShowing) {
                askToRetakeTalentRecording()
            }
        }
    }

    /**
     * Polls the player every 50 ms and sets the bar to position*100/duration, e.g. 3000 ms of a
     * 12000 ms clip gives 25.
     */
    private fun startProgress(){
        Handler().postDelayed({
            if (player != null) {
                //song timings update
                val txtcurrentTime = HelperClass.convertSecondsIntoHours(TimeUnit.MILLISECONDS.toSeconds(player!!.currentPosition).toInt())
                val txttotalDuration = HelperClass.convertSecondsIntoHours(TimeUnit.MILLISECONDS.toSeconds(player!!.duration).toInt())
                video_progress.progress = (player!!.currentPosition * 100 / player!!.duration).toInt()
                Log.d("songTiming" , "$txtcurrentTime : $txttotalDuration")
                // Rescheduling depends on activityAlive rather than on player state, because
                // releaseExoPlayer keeps the reference non-null and only onDestroy ends the loop.
                if (activityAlive) {
                    startProgress()
                }
            }

        }, 50)
    }


    /**
     * Shared by proceed, the retake confirmation and onDestroy. player keeps its reference after
     * release.
     */
    private fun releaseExoPlayer() {
        if (player != null) {
            player?.release()
        }
    }


    /**
     * Shows a confirmation dialog; yes releases the player, deletes a recorded source file and
     * finishes with RESULT_CANCELED, while cancel only dismisses it.
     */
    private fun askToRetakeTalentRecording() {
        val retakeDialog = Dialog(activity)
        retakeDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        retakeDialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        retakeDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        retakeDialog.setCancelable(false)
        val icon = retakeDialog.findViewById<ImageView>(R.id.dialog_icon)
        // Converts 70 dp to pixels for the current screen, e.g. 140 px at a density of 2.0, and
        // rounds it for the icon size.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
        icon.layoutParams.height = px.roundToInt()
        icon.layoutParams.width = px.roundToInt()
        icon.requestLayout()
        icon.setImageResource(R.drawable.ic_retake)
        HelperClass.setImageTintPrimary(icon)
        val title = retakeDialog.findViewById<TextView>(R.id.dialog_title)
        title.text = getString(R.string.do_you_want_retake)

        val yes = retakeDialog.findViewById<Button>(R.id.yes)
        val cancel = retakeDialog.findViewById<Button>(R.id.cancel)

        yes.setOnClickListener {
            releaseExoPlayer()
            retakeDialog.dismiss()
            // Deletion is tried in up to three steps: the path as given, then its canonical form,
            // then an app-private file with the same name, each step running only if the file
            // still exists.
            if(!videoFromGallery){
                File(absolutePath).delete()
                if (File(absolutePath).exists()) {
                    File(absolutePath).canonicalFile.delete()
                    if (File(absolutePath).exists()) {
                        applicationContext.deleteFile(File(absolutePath).name)
                    }
                }
            }
            val intent = Intent()
            // RESULT_CANCELED with an empty intent tells the caller to record again rather than
            // use this clip.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
        cancel.setOnClickListener { v -> retakeDialog.dismiss() }
        retakeDialog.show()
    }

    override fun onPause() {
        super.onPause()
        // The ?. call does nothing while mixing is still running and no player exists yet.
        player?.playWhenReady = false

    }

    override fun onResume() {
        super.onResume()
        // Resumes playback on return; as with onPause, it has no effect before the player is
        // created.
        player?.playWhenReady = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag before release stops the progress loop and makes a late FFmpeg
        // callback return without building a player.
        activityAlive = false
        releaseExoPlayer()
    }
}
