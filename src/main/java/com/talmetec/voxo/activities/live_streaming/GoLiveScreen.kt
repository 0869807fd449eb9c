/*
 * Runs a live-broadcast screen. It starts and binds a LiveVideoBroadcaster service for the camera
 * preview, asks the backend to create a stream record, then pushes video to the RTMP base URL plus
 * the stream name the backend returned. Once broadcasting succeeds, a one-second timer updates the
 * on-screen duration and checks the connection, REST polling refreshes the viewer count, and a
 * socket.io listener keyed by the stream name prepends new comments to the list. The shared state
 * is streamName (blank until the backend answers, blank again after a successful stop) and
 * mIsRecording, which picks start or stop in toggleBroadcasting, the back button and the stop
 * dialog. Stopping tears down local broadcasting first, then tells the backend and, if asked,
 * finishes the screen.
 */
package com.talmetec.voxo.activities.live_streaming

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.StreamCommentsListAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.generate_stream_thumb_model.GenerateLiveStreamThumbModel
import com.talmetec.voxo.model.get_stream_comments.GetStreamCommentsModel
import com.talmetec.voxo.model.get_stream_comments.Result
import com.talmetec.voxo.model.get_streaming_views_model.GetStreamingViewsModel
import com.talmetec.voxo.model.start_streaming_model.StartStreamingModel
import com.talmetec.voxo.model.stop_streaming_model.StopStreamingModel
import com.github.nkzawa.emitter.Emitter
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.android.material.snackbar.Snackbar

import io.antmedia.android.broadcaster.ILiveVideoBroadcaster
import io.antmedia.android.broadcaster.LiveVideoBroadcaster

import java.net.URISyntaxException
import java.util.ArrayDeque
import java.util.Date
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_go_live_screen.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GoLiveScreen : AppBaseActivity() {

    /**
     * Seconds counted by the timer task since the last startTimer. It is incremented on the Timer
     * thread, read on the UI thread to format the live label, and reset to zero by both startTimer
     * and stopTimer.
     */
    private var mElapsedTime: Long = 0

    /**
     * One intent serves both startService in onCreate and bindService in onStart, so the bind
     * attaches to the service that was already started.
     */
    private lateinit var mLiveVideoBroadcasterServiceIntent: Intent

    /**
     * Null when no schedule is running. stopTimer cancels and nulls it because a cancelled
     * java.util.Timer accepts no new tasks, so the next startTimer builds a fresh one.
     */
    private var mTimer: Timer? = null
    /**
     * Created in init on the main thread. A no-argument Handler binds to the creating thread's
     * looper, so messages sent from the Timer thread are handled on the UI thread.
     */
    private lateinit var mTimerHandler: TimerHandler

    /**
     * Created in init, but only connected after the backend returns a stream name, at which point
     * a listener for an event named after that stream is attached.
     */
    private var socket: Socket? = null

    /**
     * Set from the service binder the first time the connection comes up and cleared on
     * disconnect. Most callers dereference it with !!, so they expect the service to be bound by
     * then.
     */
    internal var mLiveVideoBroadcaster: ILiveVideoBroadcaster? = null

    /**
     * Becomes true only when startBroadcasting reports success, and is cleared by
     * triggerStopRecording. It decides whether toggleBroadcasting starts or stops, and whether the
     * back button asks for confirmation.
     */
    internal var mIsRecording: Boolean = false

    /**
     * Alias for the activity, used in HelperClass calls and inside callback objects where this
     * would refer to the callback.
     */
    val activity = this

    /**
     * Binding callbacks for the broadcaster service. onStop unbinds and onStart binds again, so
     * onServiceConnected can run many times during one screen's life.
     */
    private val mConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as LiveVideoBroadcaster.LocalBinder

            // The GL view and adaptive streaming are set up only on the first connection. The back
            // camera is reopened on every connection, because each rebind after onStart needs the
            // preview again.
            if (mLiveVideoBroadcaster == null) {
                mLiveVideoBroadcaster = binder.service
                mLiveVideoBroadcaster!!.init(this@GoLiveScreen,mGLView)
                mLiveVideoBroadcaster!!.setAdaptiveStreaming(true);

            }
            mLiveVideoBroadcaster!!.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        }

        // After a disconnect every null check in this class treats the broadcaster as unavailable
        // until the next connection sets it again.
        override fun onServiceDisconnected(arg0: ComponentName) {
            mLiveVideoBroadcaster = null
        }
    }

    val RTMP_BASE_URL = System.getProperty("voxo.rtmp.url", "rtmp://127.0.0.1/live/")

    /**
     * Blank means no backend stream exists yet. toggleBroadcasting then creates one instead of
     * broadcasting, and the polling wrappers do nothing.
     */
    internal var streamName = ""

    internal var TAG = "GoLiveScreenTj"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for the whole screen, since a broadcast runs without touch
        // input.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mLiveVideoBroadcasterServiceIntent = Intent(this, LiveVideoBroadcaster::class.java)
        // Started explicitly, because the later bindService call passes flags 0, which does not
        // create the service.
        startService(mLiveVideoBroadcasterServiceIntent)

        // init uses the synthetic view references from this layout, so it has to run after
        // setContentView.
        setContentView(R.layout.activity_go_live_screen)

        init()
    }

    private fun init() {

        try {
            // The socket URL comes from a system property with a local fallback. If the URI cannot
            // be parsed, the exception is only printed and socket stays null.
            socket = IO.socket(System.getProperty("voxo.socket.url", "http://127.0.0.1:9092/"))
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        mTimerHandler = TimerHandler()

        // Asks for an OpenGL ES 2 context. This runs in onCreate, before the broadcaster's init
        // receives the view in onServiceConnected.
        if (mGLView != null) {
            mGLView.setEGLContextClientVersion(2)
        }

        allcommentsList = ArrayList()
        val commentsLayoutManager = LinearLayoutManager(this)
        commentsLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // With reverseLayout and stackFromEnd, index 0 is drawn at the bottom. Comments inserted
        // at index 0 therefore appear at the bottom, and scrollToPosition(0) shows them.
        commentsLayoutManager.reverseLayout = true;
        commentsLayoutManager.stackFromEnd = true;
        recycler_all_comments.layoutManager = commentsLayoutManager
        recycler_all_comments.isNestedScrollingEnabled = false
        // The adapter holds this same list instance. Later add and addAll calls followed by
        // notifyDataSetChanged update it in place.
        recycler_all_comments.adapter =
            StreamCommentsListAdapter(
                this,
                allcommentsList
            )


        // The stop button forwards to the control button's click, so both buttons share a single
        // handler.
        stopLiveStreaming.setOnClickListener {
            mBroadcastControlButton.performClick()
        }

        // Routes through onBackPressed, so an active broadcast asks for confirmation before the
        // screen closes.
        close_icon.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Does nothing while the service is unbound.
     */
    fun changeCamera(v: View) {
        if (mLiveVideoBroadcaster != null) {
            mLiveVideoBroadcaster!!.changeCamera()
        }
    }

    override fun onStart() {
        super.onStart()
        // Flags 0 means this bind does not create the service. The connection arrives because
        // onCreate already started it.
        bindService(mLiveVideoBroadcasterServiceIntent, mConnection, 0)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 8954 is handled. If permission is granted, the back camera opens. If
        // Android says a rationale should be shown for the camera or microphone, the broadcaster
        // asks again. Otherwise the user has denied without a rationale, and a dialog offers the
        // system settings.
        when (requestCode) {
            8954 -> {
                if (mLiveVideoBroadcaster!!.isPermissionGranted) {
                    mLiveVideoBroadcaster!!.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this@GoLiveScreen, Manifest.permission.CAMERA
                    ) || ActivityCompat.shouldShowRequestPermissionRationale(
                        this@GoLiveScreen,
                        Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    mLiveVideoBroadcaster!!.requestPermission()
                } else {
                    AlertDialog.Builder(this).setTitle(R.string.permission)
                        .setMessage(getString(R.string.app_doesnot_work_without_permissions))
                        .setPositiveButton(
                            android.R.string.yes,
                            object : DialogInterface.OnClickListener {

                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    // Tries the app's own details page first, and falls back to
                                    // the general apps list if no activity handles that intent.
                                    try {
                                        //Open the specific App Info page:
                                        val intent =
                                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.data =
                                            Uri.parse("package:" + getApplicationContext().getPackageName());
                                        startActivity(intent);
                                    } catch (e: ActivityNotFoundException) {
                                        //Open the generic Apps page:
                                        val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(intent);
                                    }

                                }
                            }
                        ).show()
                }
                return
            }
        }
    }

    public override fun onPause() {
        super.onPause()

        // Safe call, because the activity can pause before the service has connected or after it
        // has disconnected.
        mLiveVideoBroadcaster?.pause();
    }


    override fun onStop() {
        super.onStop()
        // Matches the bindService in onStart. The service keeps running after unbinding because it
        // was started explicitly.
        unbindService(mConnection)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only landscape and portrait changes update the preview orientation. Other orientation
        // values are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLiveVideoBroadcaster!!.setDisplayOrientation()
        }
    }

    /**
     * View-click overload. It passes false, so the screen stays open after a stop.
     */
    fun toggleBroadcasting(v: View) {
        toggleBroadcasting(v, false)
    }

    /**
     * Chooses one of five paths. Not recording with no broadcaster shows an error. Not recording
     * but already connected warns that streaming is not finished. Not recording with a blank
     * streamName asks the backend for a stream, and the success callback calls back here with the
     * name set. Not recording with a name starts the RTMP push. Recording stops locally first,
     * then queues the backend stop.
     */
    fun toggleBroadcasting(v: View, finishScreen: Boolean) {
        if (!mIsRecording) {

            if (mLiveVideoBroadcaster == null) {
                Snackbar.make(mRootView, R.string.oopps_shouldnt_happen, Snackbar.LENGTH_LONG)
                    .show();
                return
            }

            if (!mLiveVideoBroadcaster!!.isConnected) {

                // A non-blank name means the backend stream exists, and the AsyncTask receives
                // RTMP_BASE_URL + streamName as url[0]. Otherwise a request name is built from the
                // user ID followed by the current epoch milliseconds, for example "42" and 1000
                // give "421000". The backend's liveStreamingId then replaces it.
                if (!streamName.isBlank()) {
                    // startBroadcasting runs on a background thread. The loader is shown in
                    // onPreExecute and hidden in both onPostExecute and the cancellation
                    // callbacks.
                    object :
                        AsyncTask<String, String, Boolean>() {
                        override fun onPreExecute() {
                            HelperClass.showLoader(this@GoLiveScreen)
                        }

                        override fun doInBackground(vararg url: String?): Boolean? {
                            return mLiveVideoBroadcaster!!.startBroadcasting(url[0])
                        }

                        override fun onCancelled() {
                            HelperClass.hideLoader()
                        }

                        override fun onCancelled(result: Boolean?) {
                            HelperClass.hideLoader()
                            Log.d(TAG, "Unable to start broadcasting: " + result)
                        }

                        override fun onPostExecute(result: Boolean?) {
                            HelperClass.hideLoader()
                            // The flag is set from the broadcaster's result before any UI changes,
                            // so the timer and the back button see the new state.
                            mIsRecording = result!!
                            if (mIsRecording) {
                                mStreamLiveStatus.visibility = View.VISIBLE
                                mBroadcastControlButton.visibility = View.INVISIBLE
                                stopLiveStreaming.visibility = View.VISIBLE
                                // The timer starts only after a successful connection. Its ticks
                                // also detect a lost connection.
                                startTimer() //start the recording duration if it is connected to server successfully

                                //Get stream viewers count
                                UIJobScheduler.submitJob {
                                    // Starts the viewer-count loop, which polls every 5 s. This
                                    // job, the comment fetch and the thumb scheduling go through
                                    // UIJobScheduler, which runs them in order on the main thread
                                    // within its per-frame time budget.
                                    getStreamViewersCount()
                                }

                                //Get stream comments
                                UIJobScheduler.submitJob {
                                    getStreamComments(streamName)
                                }

                                //Generate stream thumb
                                UIJobScheduler.submitJob {
                                    // The thumb request is delayed 15 s.
                                    // generateLiveStreamingThumb checks streamName again at that
                                    // point, so a stop that the backend already confirmed skips
                                    // the request.
                                    Handler().postDelayed(Runnable {
                                        generateLiveStreamingThumb()
                                    }, 15000)
                                }

                            } else {
                                HelperClass.snackbar(
                                    this@GoLiveScreen,
                                    mRootView,
                                    getString(R.string.stream_not_started)
                                )
                                triggerStopRecording()
                            }
                        }
                    }.execute(RTMP_BASE_URL + streamName)
                } else {
                    //create stream for user on server
                    startLiveStraming("${HelperClass.getUserID(activity)}${Date().time}")
                }

            } else {
                // Reached when the broadcaster is connected but mIsRecording is false, so a new
                // start is refused.
                Snackbar.make(mRootView, R.string.streaming_not_finished, Snackbar.LENGTH_LONG)
                    .show();
            }
        } else {
            //stop recording
            triggerStopRecording()

            // The backend stop is queued after the local teardown. finishScreen is passed through,
            // so the screen closes only after the backend confirms.
            UIJobScheduler.submitJob {
                stopLiveStraming(finishScreen)
            }
        }
    }

    /**
     * Restores the start UI and stops the timer and broadcaster only while recording, but always
     * clears the flag. A second call therefore skips the teardown.
     */
    fun triggerStopRecording() {
        if (mIsRecording) {
            mBroadcastControlButton.visibility = View.VISIBLE
            stopLiveStreaming.visibility = View.INVISIBLE

            mStreamLiveStatus.visibility = View.GONE
            mStreamLiveStatus.text = getString(R.string.live_indicator)

            stopTimer()
            // The timer is stopped before broadcasting stops, so no new tick sees the closed
            // connection and sends CONNECTION_LOST.
            mLiveVideoBroadcaster!!.stopBroadcasting()
        }
        mIsRecording = false
    }


    /**
     * Fixed rate, no initial delay, one-second period. The first tick runs at once and raises the
     * count to 1, so the label shows "00 : 01" right away.
     */
    fun startTimer() {

        if (mTimer == null) {
            mTimer = Timer()
        }

        mElapsedTime = 0
        mTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {

                // The count is incremented on the Timer thread. Only the message to the handler
                // touches the UI.
                mElapsedTime++
                //use a handler to update the elapsed time and report a lost connection on the UI thread
                mTimerHandler.obtainMessage(mTimerHandler.INCREASE_TIMER).sendToTarget()
                // The then-branch is empty. Only the else branch acts, posting CONNECTION_LOST on
                // each tick where the broadcaster is null or disconnected.
                if (mLiveVideoBroadcaster != null && mLiveVideoBroadcaster!!.isConnected) {
                } else {
                    mTimerHandler.obtainMessage(mTimerHandler.CONNECTION_LOST).sendToTarget()
                }
            }
        }, 0, 1000)
    }

    fun stopTimer() {

        if (mTimer != null) {
            mTimer!!.cancel()
        }

        mTimer = null
        mElapsedTime = 0
    }

    /**
     * Runs timer messages on the main thread. INCREASE_TIMER refreshes the label, and
     * CONNECTION_LOST stops locally and shows a dialog.
     */
    private inner class TimerHandler : Handler() {

        internal val CONNECTION_LOST = 2
        internal val INCREASE_TIMER = 1

        override fun handleMessage(msg: Message) {
            if (msg.what == INCREASE_TIMER) {
                // Formats the current count. startTimer posts this message on every tick.
                mStreamLiveStatus.text = getDurationString(mElapsedTime.toInt())
            } else if (msg.what == CONNECTION_LOST) {
                // Stops only the local broadcast. The backend stop is not requested here, so
                // streamName keeps its value.
                triggerStopRecording()
                val alertDialogBuilder = AlertDialog.Builder(this@GoLiveScreen)
                alertDialogBuilder.setMessage(R.string.broadcast_connection_lost)
                    .setPositiveButton(android.R.string.yes, null).show()
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, and leaves out hours when they are zero. For
     * example, 3725 gives "01 : 02 : 05", 125 gives "02 : 05", and -1 or 2000001 gives "00 : 00".
     */
    fun getDurationString(seconds: Int): String {

        var seconds = seconds
        if (seconds < 0 || seconds > 2000000)//out-of-range durations are shown as zero
            seconds = 0
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        seconds = seconds % 60

        return if (hours == 0) twoDigitString(minutes) + " : " + twoDigitString(seconds) else twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(
            seconds
        )

    }

    /**
     * Pads to two digits by checking whether number / 10 is zero. For example, 7 gives "07", 42
     * gives "42" and 0 gives "00". A negative single digit such as -5 would give "0-5", but
     * getDurationString never passes one.
     */
    fun twoDigitString(number: Int): String {

        if (number == 0) {
            return "00"
        }

        return if (number / 10 == 0) {
            "0$number"
        } else number.toString()

    }

    /**
     * Creates the backend stream. On a true status it stores liveStreamingId as streamName,
     * registers the comment listener under that name, connects the socket, then calls
     * toggleBroadcasting again, which now takes the RTMP branch. A 401 logs the user out. Any
     * exception, including a null body hit by !!, shows a try-again snackbar.
     */
    private fun startLiveStraming(streamingName: String) {
        Log.d(TAG,"Stream created with name: "+streamingName)
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            ApiServices.apiService()
                .create(ApiInterface::class.java)
                .startStreaming(
                    "application/x-www-form-urlencoded",
                    "Bearer ${HelperClass.getAuthToken(activity)}",
                    streamingName,
                    HelperClass.getUserID(activity)

                ).enqueue(object : Callback<StartStreamingModel> {
                    override fun onResponse(
                        call: Call<StartStreamingModel>,
                        response: Response<StartStreamingModel>
                    ) {
                        try {
                            HelperClass.hideLoader()
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // A false status only leaves the loader hidden. Nothing else
                                // happens, and the user has to tap again.
                                if (response.body()!!.status) {
                                    Log.d(TAG, response.body()!!.result.id)
                                    streamName = response.body()!!.result.liveStreamingId
                                    // The listener is registered before connect, so comment events
                                    // that arrive right after connecting are handled.
                                    socket!!.on(streamName, onNewComment);
                                    socket!!.connect();
                                    toggleBroadcasting(mBroadcastControlButton)
                                }
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "Execption in API: " + e.toString())
                            e.printStackTrace()
                            HelperClass.snackbar(activity, mRootView, getString(R.string.try_again))
                        }
                    }

                    override fun onFailure(call: Call<StartStreamingModel>, t: Throwable) {
                        t.printStackTrace()
                        Log.d(TAG, "onFailure in API: " + t.toString())
                        HelperClass.hideLoader()
                        HelperClass.snackbar(activity, mRootView, getString(R.string.try_again))
                    }
                })
        } else {
            HelperClass.snackbar(
                activity,
                mRootView,
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Does nothing while no backend stream exists. It is also used for the delayed thumb request.
     */
    internal fun generateLiveStreamingThumb() {
        if (!streamName.isBlank()) {
            generateLiveStreamingThumb(streamName)
        }
    }

    /**
     * Requests a thumb from the backend. Apart from a 401 logout, the response changes nothing on
     * screen, and errors are only printed.
     */
    private fun generateLiveStreamingThumb(streamingName: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService()
                .create(ApiInterface::class.java)
                .generateLiveStreamingThumb(
                    "application/x-www-form-urlencoded",
                    "Bearer ${HelperClass.getAuthToken(activity)}",
                    streamingName

                ).enqueue(object : Callback<GenerateLiveStreamThumbModel> {
                    override fun onResponse(
                        call: Call<GenerateLiveStreamThumbModel>,
                        response: Response<GenerateLiveStreamThumbModel>
                    ) {
                        try {
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                if (response.body()!!.status) {
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<GenerateLiveStreamThumbModel>, t: Throwable) {
                        t.printStackTrace()
                    }
                })
        } else {
            HelperClass.snackbar(
                activity,
                mRootView,
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Tells the backend to stop the current streamName. On a true status it blanks the name, which
     * ends the polling loops and makes the next start create a new stream, and it finishes the
     * screen only if asked. Failures leave the screen open with a try-again message.
     */
    private fun stopLiveStraming(finishScreen: Boolean) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            ApiServices.apiService()
                .create(ApiInterface::class.java)
                .stopStreaming(
                    "application/x-www-form-urlencoded",
                    "Bearer ${HelperClass.getAuthToken(activity)}",
                    streamName
                ).enqueue(object : Callback<StopStreamingModel> {
                    override fun onResponse(
                        call: Call<StopStreamingModel>,
                        response: Response<StopStreamingModel>
                    ) {
                        try {
                            HelperClass.hideLoader()
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                if (response.body()!!.status) {
                                    // Cleared only after the backend confirms, so a failed stop
                                    // keeps the name for another attempt.
                                    streamName = ""
                                    if (finishScreen) {
                                        finish()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(activity, mRootView, getString(R.string.try_again))
                        }
                    }

                    override fun onFailure(call: Call<StopStreamingModel>, t: Throwable) {
                        t.printStackTrace()
                        HelperClass.hideLoader()
                        HelperClass.snackbar(activity, mRootView, getString(R.string.try_again))
                    }
                })
        } else {
            HelperClass.snackbar(
                activity,
                mRootView,
                getString(R.string.check_internet_connection)
            )
        }
    }


    //GET STREAM VIEWS
    internal fun getStreamViewersCount() {
        // A blank name ends the 5 s loop, because the rescheduled call returns here without any
        // request.
        if (!streamName.isBlank()) {
            getStreamViewersCount(streamName)
        }
    }

    /**
     * Fetches the viewer count once. A true status shows it and schedules the next poll.
     */
    private fun getStreamViewersCount(streamId: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService()
                .create(ApiInterface::class.java)
                .getStreamViews(
                    "application/x-www-form-urlencoded",
                    "Bearer ${HelperClass.getAuthToken(activity)}",
                    streamId
                ).enqueue(object : Callback<GetStreamingViewsModel> {
                    override fun onResponse(
                        call: Call<GetStreamingViewsModel>,
                        response: Response<GetStreamingViewsModel>
                    ) {
                        try {
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                if (response.body()!!.status) {
                                    // The count is converted to Int before display.
                                    watchingPersonCount.text =
                                        response.body()!!.result.count.toInt().toString()
                                    // Polls again in 5 s. The loop ends on a false status, an
                                    // exception, a failed call, once streamName is blank, or once
                                    // the screen is finishing.
                                    Handler().postDelayed(Runnable {
                                        if (!isFinishing) {
                                            getStreamViewersCount()
                                        }
                                    }, 5000
                                    )
                                } else {
                                    // A false status shows the server's message and schedules no
                                    // further poll.
                                    HelperClass.snackbar(
                                        activity,
                                        mRootView,
                                        response.body()!!.message
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                mRootView,
                                getString(R.string.try_again)
                            )
                        }

                    }

                    override fun onFailure(call: Call<GetStreamingViewsModel>, t: Throwable) {
                        t.printStackTrace()
                        HelperClass.hideLoader()
                        HelperClass.snackbar(activity, mRootView, getString(R.string.try_again))
                    }

                })
        } else {
            HelperClass.snackbar(
                activity,
                mRootView,
                activity.getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Newest comments sit at index 0: socket events and new-comment checks insert there, and the
     * reversed layout draws index 0 at the bottom.
     */
    var allcommentsList: ArrayList<Result> = ArrayList()

    //GET STREAM COMMENTS
    internal fun getStreamComments(streamId: String) {
        // One-shot fetch of existing comments, sending the device time zone ID such as "UTC".
        // Results are appended after the current entries, which puts them above the newer ones in
        // the reversed view.
        if (HelperClass.getNetworkInfo(activity)) {

            ApiServices.apiService()
                .create(ApiInterface::class.java)
                .getStreamComments(
                    "application/x-www-form-urlencoded",
                    "Bearer ${HelperClass.getAuthToken(activity)}",
                    streamId, TimeZone.getDefault().id

                ).enqueue(object : Callback<GetStreamCommentsModel> {
                    override fun onResponse(
                        call: Call<GetStreamCommentsModel>,
                        response: Response<GetStreamCommentsModel>
                    ) {
                        try {
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                if (response.body()!!.status) {
                                    allcommentsList.addAll(response.body()!!.result)
                                    recycler_all_comments.adapter!!.notifyDataSetChanged()
                                    recycler_all_comments.scrollToPosition(0)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                mRootView,
                                activity.getString(R.string.try_again)
                            )
                        }

                    }

                    override fun onFailure(call: Call<GetStreamCommentsModel>, t: Throwable) {
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            mRootView,
                            activity.getString(R.string.try_again)
                        )
                    }

                })
        } else {
            HelperClass.snackbar(
                activity,
                mRootView,
                activity.getString(R.string.check_internet_connection)
            )
        }
    }

    //Check New StreamComments
    internal fun checkNewStreamComments() {
        // Polling wrapper that stops once streamName is blank.
        if (!streamName.isBlank()) {
            checkNewStreamComments(streamName)
        }
    }

    /**
     * Sends the user ID, stream ID and device time zone, and prepends any returned comments.
     */
    private fun checkNewStreamComments(streamId: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService()
                .create(ApiInterface::class.java)
                .checkNewStreamComments(
                    "application/x-www-form-urlencoded",
                    "Bearer ${HelperClass.getAuthToken(activity)}",
                    HelperClass.getUserID(activity),
                    streamId, TimeZone.getDefault().id

                ).enqueue(object : Callback<GetStreamCommentsModel> {
                    override fun onResponse(
                        call: Call<GetStreamCommentsModel>,
                        response: Response<GetStreamCommentsModel>
                    ) {
                        try {
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                if (response.body()!!.status) {
                                    // Inserting the batch at index 0 keeps the server's order
                                    // within the batch, ahead of older entries.
                                    allcommentsList.addAll(0,response.body()!!.result)
                                    recycler_all_comments.adapter!!.notifyDataSetChanged()
                                    recycler_all_comments.scrollToPosition(0)
                                }

                                // The next poll in 5 s is scheduled whatever the status, unlike
                                // the viewer-count loop, which stops on a false status. Exceptions
                                // and failed calls end the loop.
                                Handler().postDelayed(Runnable {
                                    checkNewStreamComments()
                                }, 5000
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                mRootView,
                                activity.getString(R.string.try_again)
                            )
                        }

                    }

                    override fun onFailure(call: Call<GetStreamCommentsModel>, t: Throwable) {
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            mRootView,
                            activity.getString(R.string.try_again)
                        )
                    }

                })
        } else {
            HelperClass.snackbar(
                activity,
                mRootView,
                activity.getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * socket.io calls listeners off the main thread, so the list and adapter are changed inside
     * runOnUiThread. The first argument must be a JSONObject with message, user_id, username,
     * user_pic and updated_at. A missing key throws JSONException, which is logged, and the
     * comment is dropped.
     */
    private val onNewComment = Emitter.Listener {

        runOnUiThread(object : Runnable {
            override fun run() {
                val args = it[0] as JSONObject
                Log.d(TAG, args.toString())
                try {
                    val result = Result()
                    result.message = args.getString("message")
                    result.user_id = args.getString("user_id")
                    result.name = args.getString("username")
                    result.userPicture = args.getString("user_pic")
                    result.updatedAt = args.getString("updated_at")

                    // Inserting at index 0 places the comment at the bottom of the reversed list,
                    // where scrollToPosition(0) brings it into view.
                    allcommentsList.add(0, result)
                    recycler_all_comments.adapter!!.notifyDataSetChanged()
                    recycler_all_comments.scrollToPosition(0)

                } catch (e: JSONException) {
                    Log.d(TAG, e.toString())
                }

            }
        })
    }

    /**
     * Singleton FIFO of UI jobs that spreads work across frames. processJobs runs queued jobs
     * until the queue is empty or more than 4 ms has been used. The rest then waits for the next
     * Choreographer frame with the counter reset. Its Handler binds to the looper of the thread
     * that first touches this object.
     */
    object UIJobScheduler {
        private val jobQueue = ArrayDeque<() -> Unit>()
        private val handler = Handler()
        /**
         * The budget is compared in nanoseconds, so 4 ms becomes 4,000,000 ns inside
         * isOverMaxTime.
         */
        private const val MAX_JOB_TIME_MS = 4

        /**
         * Total nanoseconds spent on jobs in the current batch. It is reset when the queue drains,
         * or before the next frame's batch.
         */
        internal var elapsed: Long = 0

        private fun isOverMaxTime(): Boolean {
            return elapsed > TimeUnit.MILLISECONDS.toNanos(MAX_JOB_TIME_MS.toLong())
        }

        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            // A drain is posted only when the queue goes from empty to one job, because a pending
            // or deferred drain will also handle later additions. For example, the three submitJob
            // calls after a successful start post one drain, which runs all three.
            if (jobQueue.size == 1) {
                handler.post { processJobs() }
            }
        }

        internal fun processJobs() {
            // The budget is checked before each job, so one slow job can go past 4 ms. The check
            // only holds back the jobs after it.
            while (!jobQueue.isEmpty() && !isOverMaxTime()) {
                val start = System.nanoTime()
                val job: () -> Unit = jobQueue.poll()
                job.invoke()
                elapsed += System.nanoTime() - start
            }

            when {
                // When neither case applies the queue is empty, so the two branches cover every
                // exit from the loop.
                jobQueue.isEmpty() -> elapsed = 0
                isOverMaxTime() -> onNextFrame { elapsed = 0;processJobs() }
            }
        }

        /**
         * Runs the callback on the next display frame, giving the frame's drawing a chance before
         * the remaining jobs.
         */
        private fun onNextFrame(callback: () -> Unit) {
            Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    callback()
                }
            })
        }
    }


    /**
     * Disconnects the socket and removes the comment listener registered under the current
     * streamName.
     */
    override fun onDestroy() {
        super.onDestroy()
        socket!!.disconnect()
        socket!!.off(streamName, onNewComment);
    }


    /**
     * Shows a non-cancelable confirmation, so only Yes or No closes it. Yes calls
     * toggleBroadcasting with finishScreen true. While recording, that stops locally, asks the
     * backend to stop, and closes the screen once the backend confirms.
     */
    private fun askToStopStreaming() {
        val askToCancelUploading = Dialog(activity)
        askToCancelUploading.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        askToCancelUploading.window!!.attributes.windowAnimations =
            R.style.CustomAnimation_slide_bottom
        askToCancelUploading.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        askToCancelUploading.setCancelable(false)
        val dialogIcon = askToCancelUploading.findViewById<ImageView>(R.id.dialog_icon)
        // Converts 70 dp to pixels for the icon size. For example, at density 2.0 this is 140 px,
        // and roundToInt gives whole pixels.
        val pxs = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            70f, resources.displayMetrics
        )
        dialogIcon.layoutParams.height = pxs.roundToInt()
        dialogIcon.layoutParams.width = pxs.roundToInt()
        dialogIcon.requestLayout()
        dialogIcon.setImageResource(R.drawable.ic_go_live_button)
        HelperClass.setImageTintPrimary(dialogIcon)
        val dialogTitle = askToCancelUploading.findViewById<TextView>(R.id.dialog_title)
        dialogTitle.text = getString(R.string.do_you_want_stop_streaming)
        val yesBtn = askToCancelUploading.findViewById<Button>(R.id.yes)
        val cancelBtn = askToCancelUploading.findViewById<Button>(R.id.cancel)
        cancelBtn.text = getString(R.string.no)
        yesBtn.setOnClickListener {
            askToCancelUploading.dismiss()
            toggleBroadcasting(mBroadcastControlButton, true)
        }
        cancelBtn.setOnClickListener { askToCancelUploading.dismiss() }
        askToCancelUploading.show()
    }

    /**
     * While recording, back asks for confirmation instead of leaving. Otherwise the screen
     * finishes at once with no backend call.
     */
    override fun onBackPressed() {
        if (mIsRecording) {
            askToStopStreaming()
        } else {
            finish()
        }
    }

}
