/*
 * Plays a live HLS stream while keeping its comment feed and viewer count current. Opening the
 * screen connects a socket.io client that listens on an event named after the stream id, then
 * calls the join API. Only a successful join sets streamJoined, builds the player, starts the
 * viewer-count polling and loads the existing comments. Comments from the socket, the HTTP
 * fallback and polling all go into the one shared list behind a reversed RecyclerView. The back
 * press and the close icon both go through the leave API, and the activity finishes only when that
 * call reports success.
 */
package com.talmetec.voxo.activities.live_streaming

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.StreamCommentsListAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.get_stream_comments.GetStreamCommentsModel
import com.talmetec.voxo.model.get_stream_comments.Result
import com.talmetec.voxo.model.get_streaming_views_model.GetStreamingViewsModel
import com.talmetec.voxo.model.join_live_streaming.JoinLiveStreaming
import com.talmetec.voxo.model.leave_stream_model.LeaveStreamModel
import com.talmetec.voxo.model.send_comment_on_stream_model.SendCommentOnStreamModel
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.github.nkzawa.emitter.Emitter
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.net.URISyntaxException
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_watch_live_streaming_screen.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One instance serves one stream. The LIVE_STREAMING_ID extra names the stream, and the
 * LIVE_STREAMING_LINK extra gives the HLS URL that is played once the join succeeds.
 */
class WatchLiveStreamingScreen : AppBaseActivity() {
    /**
     * Used as the Context inside callbacks and lambdas, where a bare this would point at the
     * anonymous object instead of the activity.
     */
    val activity: WatchLiveStreamingScreen = this@WatchLiveStreamingScreen
    internal val TAG = "WatchLiveStreamingTj"
    /**
     * Assigned in init and dereferenced with !! everywhere after that, including in onDestroy.
     */
    private var socket: Socket? = null
    private var liveStreamingId:String=""
    /**
     * The adapter holds this same list instance, so any insert followed by notifyDataSetChanged
     * shows up on screen. New comments always go in at index 0, so index 0 is the newest.
     */
    internal var allcommentsList = ArrayList<Result>()

    private var player: SimpleExoPlayer? = null
    /**
     * Set only after a join response with a true status. onResume checks it so that no player is
     * built before the join has succeeded.
     */
    private var streamJoined = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_live_streaming_screen)

        init()

    }

    private fun init() {
        // The extra must be present, because the value is assigned to a non-null String property.
        liveStreamingId=intent.getStringExtra("LIVE_STREAMING_ID")
        Log.d(TAG, liveStreamingId)
        try {
            // The socket URL comes from the voxo.socket.url system property, with the default
            // shown used when the property is unset. A URISyntaxException is only printed.
            socket= IO.socket(System.getProperty("voxo.socket.url", "http://127.0.0.1:9092/"))
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }

        // The event name is the stream id itself. The listener is registered before connect so
        // that events arriving right after the connection are handled.
        socket!!.on(liveStreamingId,onNewComment)
        socket!!.connect()

        findViewById<ImageView>(R.id.close_icon).setOnClickListener {
            onBackPressed()
        }

        // The list is replaced before the adapter is created, so the adapter and every later
        // insert work on this instance.
        allcommentsList = ArrayList()
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // reverseLayout draws position 0 at the bottom, and stackFromEnd fills the view from
        // there. Together with inserts at index 0 and scrollToPosition(0), this keeps the newest
        // comment at the bottom edge.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        recycler_all_comments_watching_stream.layoutManager = layoutManager
        recycler_all_comments_watching_stream.isNestedScrollingEnabled = false

        recycler_all_comments_watching_stream.adapter = StreamCommentsListAdapter(activity, allcommentsList)
        // Nothing else starts here. The player, the viewer count and the comment load all wait for
        // this call's response.
        joinLiveStreaming()
        findViewById<ImageView>(R.id.send_comment_btn).setOnClickListener {
            sendComment()
        }
    }

    /**
     * This builds an HLS player for the given URL. It is called from a successful join and again
     * from onResume after one, and onPause releases it.
     */
    private fun initializePlayer(url:String) {
        // Create a default TrackSelector
        val context = this@WatchLiveStreamingScreen
        val trackSelector = DefaultTrackSelector()

        // Create the player
        player = ExoPlayerFactory.newSimpleInstance(context, DefaultRenderersFactory(context), trackSelector)

        // playWhenReady starts playback as soon as prepare has buffered enough, with no separate
        // play call.
        player!!.playWhenReady = true
        player!!.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT

        // Bind the player to the view.
        simpleExoPlayerView.player = player

        // Create data source factory
        val datasourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "ExoPlayer"))

        // Get the uri.
        val hlsUri = Uri.parse(url)

        // Create the hls media source.
        val hlsMediaSource  = HlsMediaSource.Factory(datasourceFactory)
            .setAllowChunklessPreparation(true)
            .createMediaSource(hlsUri)

        // Prepare the player with the media source.
        player!!.prepare(hlsMediaSource)
        // The listener only logs state changes. Buffering, end of stream and ready trigger no UI
        // change and no retry.
        player!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING ->
                        Log.e(TAG, "onPlayerStateChanged: Buffering video.")

                    Player.STATE_ENDED ->
                        Log.d(TAG, "onPlayerStateChanged: Video ended.")

                    Player.STATE_READY -> Log.e(TAG, "onPlayerStateChanged: Ready to play.")
                }
            }
        })
    }

    /**
     * Shows the loader before the request and hides it in both onResponse and onFailure. The auth
     * token is passed without a Bearer prefix, unlike the comment and viewer calls below.
     */
    private fun joinLiveStreaming(){
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val jsonCall = ApiServices.apiService().create(ApiInterface::class.java)
                .joinLiveSteaming("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), liveStreamingId, HelperClass.getUserID(activity))
            jsonCall.enqueue(object : Callback<JoinLiveStreaming> {
                override fun onResponse(call: Call<JoinLiveStreaming>, response: Response<JoinLiveStreaming>) {
                    try {
                        HelperClass.hideLoader()
                        // The 401 check comes before any body access because Retrofit leaves
                        // body() null for error codes. Any other error code makes body()!! throw,
                        // which lands in the catch and shows try_again.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if(response.body()!!.status){
                                // The flag is set before the player is built, so a pause followed
                                // by a resume can rebuild the player from this point on.
                                streamJoined = true
                                initializePlayer(intent.getStringExtra("LIVE_STREAMING_LINK"))
                                getStreamViewersCount()
                                getStreamComments(liveStreamingId)

                            }else{
                                HelperClass.snackbar(activity, main_layout, response.body()!!.message)

                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                    }

                }

                override fun onFailure(call: Call<JoinLiveStreaming>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.hideLoader()
                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                }
            })
        } else {
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection))
        }

    }

    /**
     * Called from onBackPressed. Leaving depends on this request: with no network, a false status
     * or a failed call, the user stays on the screen and sees a snackbar.
     */
    private fun leaveStream(){
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val jsonCall = ApiServices.apiService().create(ApiInterface::class.java)
                .leaveStream("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), liveStreamingId, HelperClass.getUserID(activity))
            jsonCall.enqueue(object : Callback<LeaveStreamModel> {
                override fun onResponse(call: Call<LeaveStreamModel>, response: Response<LeaveStreamModel>) {
                    try {
                        HelperClass.hideLoader()
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if(response.body()!!.status){
                                // Finishing leads to onDestroy, which disconnects the socket and
                                // removes the comment listener.
                                finish()

                            }else{
                                HelperClass.snackbar(activity, main_layout, response.body()!!.message)

                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                    }

                }

                override fun onFailure(call: Call<LeaveStreamModel>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.hideLoader()
                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                }
            })
        } else {
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection))
        }

    }


    /**
     * Loads the existing comments once after the join, sending the device time zone id. The
     * results are appended to the end of the list, which is drawn higher up. For example, if two
     * socket comments already sit at indices 0 and 1, a batch of five lands at 2 to 6 and appears
     * above them.
     */
    private fun getStreamComments(streamIdl:String) {
        if (HelperClass.getNetworkInfo(activity)) {
            val jsonCall = ApiServices.apiService().create(ApiInterface::class.java)
                .getStreamComments("application/x-www-form-urlencoded","Bearer "+ HelperClass.getAuthToken(activity),streamIdl
                , TimeZone.getDefault().id)
            jsonCall.enqueue(object : Callback<GetStreamCommentsModel> {
                override fun onResponse(call: Call<GetStreamCommentsModel>, response: Response<GetStreamCommentsModel>) {
                    try {

                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // A false status is ignored here without any message, unlike the join
                            // and leave calls.
                            if (response.body()!!.status) {

                                allcommentsList.addAll(response.body()!!.result)
                                // A new adapter is set over the same list instead of notifying the
                                // existing one. The view then jumps to the newest comment.
                                recycler_all_comments_watching_stream.adapter = StreamCommentsListAdapter(activity, allcommentsList)
                                recycler_all_comments_watching_stream.scrollToPosition(0)

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                    }

                }

                override fun onFailure(call: Call<GetStreamCommentsModel>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))

                }
            })
        } else {
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection))
        }
    }


    /**
     * Skips the request when the id is blank. This is the entry point that the five-second repost
     * below calls.
     */
    fun checkNewStreamComments(){
        if (liveStreamingId.isNotBlank()){
            checkNewStreamComments(liveStreamingId)
        }
    }
    /**
     * Polls for comments the socket has not delivered, sending the user id and time zone with the
     * stream id. Each response that is not a 401 schedules the next check five seconds later,
     * whatever the status. onFailure and the catch block do not reschedule, so one failed round
     * ends the polling.
     */
    private fun checkNewStreamComments(streamIdl:String) {
        if (HelperClass.getNetworkInfo(activity)) {
            val jsonCall = ApiServices.apiService().create(ApiInterface::class.java)
                .checkNewStreamComments("application/x-www-form-urlencoded","Bearer "+ HelperClass.getAuthToken(activity),HelperClass.getUserID(activity),streamIdl
                    , TimeZone.getDefault().id)
            jsonCall.enqueue(object : Callback<GetStreamCommentsModel> {
                override fun onResponse(call: Call<GetStreamCommentsModel>, response: Response<GetStreamCommentsModel>) {
                    try {

                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status) {
                                // Comments posted by this user already arrive through the socket
                                if(response.body()!!.result[0].user_id!=HelperClass.getUserID(activity)){
                                    // The batch is inserted at index 0 in its received order,
                                    // ahead of everything already shown.
                                    allcommentsList.addAll(0,response.body()!!.result)
                                    recycler_all_comments_watching_stream.adapter!!.notifyDataSetChanged()
                                    recycler_all_comments_watching_stream.scrollToPosition(0)

                                }

                            }
                            // The Handler is created inside the Retrofit callback, which runs on
                            // the main thread, so the delayed check also runs on the main thread.
                            Handler().postDelayed({
                                checkNewStreamComments()
                            }, 5000)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                    }
                }

                override fun onFailure(call: Call<GetStreamCommentsModel>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))

                }
            })
        } else {
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection))
        }
    }

   /**
    * Sends the typed comment. A blank input only shakes the field for 500 ms. With a connected
    * socket, the comment is emitted as a send_comment event. Otherwise it goes to the HTTP
    * overload below.
    */
   fun sendComment() {
        try {
            if (commentEditText.text.toString().isNotBlank()) {
                // The socket path never shows the progress bar. These two lines just make sure the
                // button is visible.
                send_comment_progressbar.visibility = View.GONE
                send_comment_btn.visibility = View.VISIBLE
                if (socket!!.connected()) {
                    val obj = JSONObject()
                    obj.put("message", commentEditText.text.toString())
                    obj.put("live_streaming_id", liveStreamingId)
                    obj.put("username", HelperClass.getUserName(activity))
                    obj.put("user_id", HelperClass.getUserID(activity))
                    obj.put("user_pic", HelperClass.getUserImage(activity))
                    obj.put("timezone", TimeZone.getDefault().id)
                    // The input is not cleared here. It is cleared when the server sends the
                    // comment back through onNewComment with this user's id.
                    socket!!.emit("send_comment", obj)
                }else{
                    // Socket is down, post the comment over the API instead
                    sendComment(commentEditText.text.toString())
                    // The toast shows even when the HTTP fallback has just started.
                    HelperClass.toast(activity,"Notconnected")
                }
            } else {
                YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(findViewById<CustomEditTextRegular>(R.id.commentEditText))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * The HTTP fallback. The send button is swapped for a progress bar until the request
     * completes, and both outcomes swap it back.
     */
    private fun sendComment(commentForStream:String) {
        if (HelperClass.getNetworkInfo(activity)) {
            send_comment_progressbar.visibility = View.VISIBLE
            send_comment_btn.visibility = View.GONE
            val jsonCall = ApiServices.apiService().create(ApiInterface::class.java)
                .sendCommentOnStream("application/x-www-form-urlencoded","Bearer "+HelperClass.getAuthToken(activity),liveStreamingId,HelperClass.getUserID(activity)
                ,commentForStream, TimeZone.getDefault().id)

            jsonCall.enqueue(object : Callback<SendCommentOnStreamModel> {
                override fun onResponse(call: Call<SendCommentOnStreamModel>, response: Response<SendCommentOnStreamModel>) {
                    try {
                        send_comment_progressbar.visibility = View.GONE
                        send_comment_btn.visibility = View.VISIBLE
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status) {
                                // The input is cleared only on success, so on failure the typed
                                // text stays for another try.
                                commentEditText.setText("")
                                // The row is built locally from the server's echoed message and
                                // createdAt, plus the stored user name and picture. user_id is not
                                // set on it.
                                val result = Result()
                                result.name = HelperClass.getUserName(activity)
                                result.message = response.body()!!.result.message
                                // createdAt goes into updatedAt, the same field the socket path
                                // fills from updated_at.
                                result.updatedAt = response.body()!!.result.createdAt
                                result.userPicture = HelperClass.getUserImage(activity)
                                allcommentsList.add(0,result)
                                recycler_all_comments_watching_stream.adapter!!.notifyDataSetChanged()

                            } else {
                                HelperClass.snackbar(activity, main_layout, response.body()!!.message)

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                    }

                }

                override fun onFailure(call: Call<SendCommentOnStreamModel>, t: Throwable) {
                    t.printStackTrace()
                    send_comment_progressbar.visibility = View.GONE
                    send_comment_btn.visibility = View.VISIBLE
                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))

                }
            })
        } else {
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection))
        }
    }


    /**
     * Skips the request when the id is blank. This is the target of the five-second repost in the
     * method below.
     */
    internal fun getStreamViewersCount() {
        if (liveStreamingId.isNotBlank()) {
            getStreamViewersCount(liveStreamingId)
        }
    }

    /**
     * Polls the viewer count every five seconds. Each round is scheduled only after a response
     * with a true status. A false status, a failure, an exception, or the activity finishing or
     * being destroyed all end the loop.
     */
    private fun getStreamViewersCount(streamIdl:String){
        if (HelperClass.getNetworkInfo(activity)) {
            val jsonCall = ApiServices.apiService().create(ApiInterface::class.java)
                .getStreamViews("application/x-www-form-urlencoded","Bearer "+ HelperClass.getAuthToken(activity),streamIdl
                )
            jsonCall.enqueue(object : Callback<GetStreamingViewsModel> {
                override fun onResponse(call: Call<GetStreamingViewsModel>, response: Response<GetStreamingViewsModel>) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if(response.body()!!.status){
                                // The count is passed through toInt and turned into text by
                                // joining it to an empty string.
                                watchingPersonCount.text= ""+response.body()!!.result.count.toInt()
                                Handler().postDelayed({
                                    // This check keeps the loop from running against an activity
                                    // that is finishing or already destroyed.
                                    if (!isFinishing && !isDestroyed) getStreamViewersCount()
                                }, 5000)

                            }else{
                                HelperClass.snackbar(activity, main_layout, response.body()!!.message)

                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                    }

                }

                override fun onFailure(call: Call<GetStreamingViewsModel>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.snackbar(activity,main_layout,activity.getString(R.string.try_again))
                }
            })
        }
        else {
            HelperClass.snackbar(activity,main_layout,activity.getString(R.string.check_internet_connection))
        }
    }


    /**
     * socket.io calls this listener on its own thread. The body moves to the UI thread before it
     * touches the list or any view.
     */
    private val onNewComment = Emitter.Listener { args ->
        activity.runOnUiThread(Runnable {
            // The first argument is expected to be a JSONObject. The cast is outside the try, so a
            // different type is not caught by the JSONException handler.
            val data = args[0] as JSONObject
            Log.d(TAG,data.toString())
            try {

                // All five fields are read before the add. A missing key therefore throws
                // JSONException before anything is inserted, and the whole comment is dropped
                // silently.
                val results = Result()
                results.message = data.getString("message")
                results.user_id = data.getString("user_id")
                results.name =data.getString("username")
                results.userPicture =data.getString("user_pic")
                Log.d(TAG,"socket: "+data.getString("user_pic"))
                results.updatedAt =data.getString("updated_at")

                allcommentsList.add(0,results)
                findViewById<RecyclerView>(R.id.recycler_all_comments_watching_stream).adapter!!.notifyDataSetChanged()
                // Only the echo of this user's own comment resets the send controls, clears the
                // input and scrolls to the newest row. Other users' comments are inserted without
                // scrolling.
                if(data.getString("user_id")==HelperClass.getUserID(activity)){
                    send_comment_progressbar.visibility = View.GONE
                    send_comment_btn.visibility = View.VISIBLE
                    findViewById<CustomEditTextRegular>(R.id.commentEditText).setText("")
                    findViewById<RecyclerView>(R.id.recycler_all_comments_watching_stream).scrollToPosition(0)

                }
            } catch (e: JSONException) {
            }
        })
    }

    /**
     * Runs on every destroy, including after finish from a successful leave. It closes the
     * connection and then removes this screen's listener from the stream id event.
     */
    override fun onDestroy() {
        super.onDestroy()
        // made socket disconnected when user leave activity or move to next

        socket!!.disconnect()
        socket!!.off(liveStreamingId,onNewComment)
    }


    /**
     * Releasing frees the decoder and network resources, and nulling the field keeps the released
     * instance from being used again. A new player is created from a successful join, and again
     * on resume once the join has succeeded.
     */
    override fun onPause() {
        super.onPause()
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    /**
     * On the first resume the player is null but streamJoined is still false, so the join response
     * builds the first player. After a pause released the player, a resume with streamJoined true
     * builds a new one from the same extra.
     */
    override fun onResume() {
        super.onResume()
        if (player == null && streamJoined) {
            initializePlayer(intent.getStringExtra("LIVE_STREAMING_LINK"))
        }
    }

    /**
     * super is not called, so the system back action never closes the screen directly. Only a
     * successful leave response calls finish.
     */
    override fun onBackPressed() {
        leaveStream()
    }

}
