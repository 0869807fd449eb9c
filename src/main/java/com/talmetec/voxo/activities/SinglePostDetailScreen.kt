/*
 * Shows one post fetched by its ID, plays its video as a looping HLS stream, and offers the post's
 * actions from a pop-up menu. Creation reads the POST_ID extra and sends a detail request whose
 * response goes to PostDetailCallback, which is given this screen. Each action method checks the
 * network, sends one form-encoded API request and passes the response to a callback class or an
 * inline callback. The player field is built in initializePlayer and released in onPause, which
 * also closes the screen. A comment-count receiver is registered in onResume and unregistered in
 * onDestroy.
 */
package com.talmetec.voxo.activities

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.MyPlayer
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.hide_post_model.HidePostModel
import com.talmetec.voxo.model.remove_from_playlist_model.RemoveFromPlaylistModel
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_single_post_detail_screen.*
import kotlinx.android.synthetic.main.voxowall_post_pop_up.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every request method below returns at once; results arrive later in Retrofit callbacks, which on
 * Android run on the main thread, so they may touch views directly.
 */
class SinglePostDetailScreen : AppBaseActivity() {

    /**
     * Null until initializePlayer runs, and null again after onPause releases it, so any code
     * touching it must check for null first.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * The activity itself, kept as a field so the listeners and network calls below can pass it
     * wherever a Context or Activity is needed.
     */
    val activity = this

    val TAG = ""
    /**
     * Set from the POST_ID extra in init; it stays empty when the screen starts without extras,
     * and then no detail request is sent.
     */
    var postId = ""

    // Bumps the comment counter when a comment is added from this screen
    private val commentOnPost: BroadcastReceiver = object : BroadcastReceiver() {
        // Runs for every NEW_COMMENT_ADDED broadcast while registered, but only a broadcast whose
        // from extra equals this class's simple name, SinglePostDetailScreen, changes the count.
        override fun onReceive(context: Context, intent: Intent) {
            val from = intent.getStringExtra("from")
            if (from == SinglePostDetailScreen::class.java.simpleName)
            {
                // Both lookups return the same view, so the shown text and the stored tag live on
                // one counter.
                val comments = findViewById<CustomTextViewRegular>(R.id.total_comments)
                val total= findViewById<CustomTextViewRegular>(R.id.total_comments)
                // The count kept in the counter's tag goes up by one: 12 becomes prettyCount(13).
                val count = total.tag.toString().toInt() + 1
                // The tag keeps the exact number, while the text holds the shortened form from
                // prettyCount. The tag must already hold an integer string before the first
                // broadcast, or the parse above throws inside onReceive.
                total.tag = count
                comments.text = HelperClass.prettyCount(count)

            }
        }
    }


    /**
     * init must follow setContentView because it reaches back_icon through synthetic view lookups
     * on the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_post_detail_screen)
        init()
    }

    private fun init() {
        // Only an intent that carries extras triggers the detail request; the back arrow is wired
        // either way.
        if (intent.extras != null) {
            postId = intent.getStringExtra("POST_ID")
            getPostDetail()
        }
        back_icon.setOnClickListener {
            onBackPressed()
        }
    }

    /***
     * ABOUT GET DETAIL
     ***/
    private fun getPostDetail() {
        // When offline, only a snackbar on main_layout is shown and nothing is retried.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            Log.d("postId", postId)
           // The device's zone ID, for example Europe/London, is sent along with the user ID and
           // post ID.
           val deviceTimeZone = TimeZone.getDefault()
           // Unlike the other requests in this class, this one puts the Bearer prefix in front of
           // the token.
           ApiServices.apiService().create(ApiInterface::class.java).getPostDetial("application/x-www-form-urlencoded",
               "Bearer ${HelperClass.getAuthToken(activity)}",HelperClass.getUserID(activity),deviceTimeZone.id,postId).enqueue(PostDetailCallback(this))
        }else{
            HelperClass.snackbar(activity,main_layout,activity.getString(R.string.check_internet_connection))
        }
    }


    /**
     * Builds a player for the HLS stream at videoUrl and shows it in video_view. Playback starts
     * as soon as the player is ready and repeats the single item. Each call makes a new instance
     * and stores it in player, which onPause releases.
     */
    internal fun initializePlayer(videoUrl: String) {
        val trackSelectionFactory: TrackSelection.Factory

        trackSelectionFactory = AdaptiveTrackSelection.Factory(DefaultBandwidthMeter())


        DefaultTrackSelector(trackSelectionFactory)

        player = ExoPlayerFactory.newSimpleInstance(
            activity, DefaultRenderersFactory(activity),
            DefaultTrackSelector(), DefaultLoadControl()
        )

        // REPEAT_MODE_ONE restarts the same stream when it ends; SCALE_TO_FIT fits the frame
        // inside the view.
        player!!.repeatMode = Player.REPEAT_MODE_ONE
        player!!.playWhenReady = true
        player!!.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        video_view.player = player
        val dataSourceFactory = DefaultDataSourceFactory(
            activity,
            Util.getUserAgent(activity, "ExoPlayer")
        )
        val videoUri = Uri.parse(videoUrl)
        // Chunkless preparation lets the HLS source prepare from playlist information without
        // first loading media segments, so playback can begin sooner.
        val videoSource = HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(videoUri)
        //Prepare the player with the source.
        player!!.prepare(videoSource)
        MyPlayer.releaseMyPlayer(true)
    }

    /**
     * Opens the options pop-up at the tapped view and wires each option to this screen's actions.
     * The type switch sets some visibilities first, but the ownership block below then sets all
     * seven options again. The final menu therefore depends only on whether userId matches the
     * signed-in user.
     */
    internal fun showPostOptions(view: View, activity: Activity, postId: String,type: String,video_thumbnail:String,userId: String) {
        val inflater = activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.voxowall_post_pop_up, null)
        val watchLater = popupView.watchLater
        val offlineWatch = popupView.offline
        val addToPlaylist = popupView.addToPlaylist
        val report = popupView.report
        val edit = popupView.edit
        val delete = popupView.delete
        val hide = popupView.hide

        // Types other than image, video and advertisement match no branch and change nothing.
        when (type) {
            "image" -> {
                watchLater.visibility =
                    View.GONE
                addToPlaylist.visibility = View.GONE
            }
            "video" -> {

                watchLater.visibility = View.VISIBLE
            }
            "advertisement" -> {

                watchLater.visibility =
                    View.GONE
                addToPlaylist.visibility = View.GONE
            }
        }


        // On the user's own posts, watch later and add to playlist show, and report and hide are
        // gone. On other users' posts, report and hide show as well. Edit, delete and offline stay
        // gone in both cases.
        if (userId == HelperClass.getUserID(activity))
        {
            edit.visibility = View.GONE
            delete.visibility = View.GONE
            watchLater.visibility = View.VISIBLE
            offlineWatch.visibility = View.GONE
            addToPlaylist.visibility = View.VISIBLE
            report.visibility = View.GONE
            hide.visibility = View.GONE
        }
        else
        {
            edit.visibility = View.GONE
            delete.visibility = View.GONE
            watchLater.visibility = View.VISIBLE
            offlineWatch.visibility = View.GONE
            addToPlaylist.visibility = View.VISIBLE
            report.visibility = View.VISIBLE
            hide.visibility = View.VISIBLE
        }
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT, // Width of popup window
            ViewGroup.LayoutParams.WRAP_CONTENT, // Height of popup window
            true
        )

        // Offsets are in pixels: the menu appears 300 px left of and 80 px above the anchor's
        // bottom-left corner.
        popupWindow.showAsDropDown(view, -300, -80)

        // Each inline handler dismisses the window right after starting its action, so the menu
        // closes before the request completes.
        watchLater.setOnClickListener {
            // The this@ qualifier selects the screen's private watchLater method, because the
            // local val watchLater names the menu view.
            this@SinglePostDetailScreen.watchLater(
                activity,
                postId
            )
            popupWindow.dismiss()
        }
        // These two listener classes receive popupWindow itself rather than having it dismissed
        // here.
        offlineWatch.setOnClickListener(ShowOfflineClickListener(activity, popupWindow))
        addToPlaylist.setOnClickListener(
            AddToPlaylistClickListener(
                popupWindow,
                activity,
                postId,
                video_thumbnail
            )
        )
        report.setOnClickListener {
            getReportReasons(
                activity,
                postId
            )
            popupWindow.dismiss()
        }
        delete.setOnClickListener { askToRemove(activity, postId)
            popupWindow.dismiss()
        }
        hide.setOnClickListener {
            askToHide(activity,postId)
            popupWindow.dismiss()
        }
    }

    /**
     * Fetches the list of report reasons. ReportReasonsCallback is given this screen, the activity
     * and the post ID. The token goes without the Bearer prefix, and the third argument is a fixed
     * 0.
     */
    private fun getReportReasons(
        activity: Activity,
        post_id: String
    ) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            ApiServices.apiService().create(ApiInterface::class.java)
                .getReportReasons(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    0
                ).enqueue(
                    ReportReasonsCallback(
                        this,
                        activity,
                        post_id
                    )
                )
        } else {
            HelperClass.showTopAlert(
                activity,activity.getString(R.string.check_internet_connection),
                "", android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * Not called within this class; it takes reason_id from whatever code holds this screen. It
     * shows the loader and sends the user ID, post ID and reason to the report endpoint.
     */
    internal fun reportPost(activity: Activity, postId: String, reason_id: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            ApiServices.apiService().create(ApiInterface::class.java)
                .reportPost(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(
                        activity
                    ), postId, reason_id
                ).enqueue(ReportPostCallback(activity))
        } else {
            HelperClass.showTopAlert(
                activity,activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * Shows the loader, then sends the user ID and post ID;
     * SinglePostDetailScreenWatchLaterCallback handles the result.
     */
    private fun watchLater(activity: Activity, postId: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            ApiServices.apiService().create(ApiInterface::class.java)
                .watchLater(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity),
                    postId
                ).enqueue(SinglePostDetailScreenWatchLaterCallback(activity))
        } else {
            HelperClass.showTopAlert(
                activity,activity.getString(R.string.check_internet_connection),
                "", android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * No loader is shown here. LikePostCallback is given the like icon and the like-count view
     * along with the activity.
     */
    internal fun likePost(
        activity: Activity,
        videoId: String,
        totalLikes: TextView, likeIcon: ImageView
    ) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService().create(ApiInterface::class.java)
                .likePost(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(
                        activity
                    ), videoId
                ).enqueue(LikePostCallback(activity,likeIcon,totalLikes))
        } else {
            HelperClass.showTopAlert(
                activity,activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * Same request shape as likePost but against the dislike endpoint, with the same two views
     * passed to DislikePostCallback.
     */
    internal fun dislikePost(
        activity: Activity,
        videoId: String,
        totalLikes: TextView, likeIcon: ImageView
    ) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService().create(ApiInterface::class.java)
                .dislikePost(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(
                        activity
                    ), videoId
                ).enqueue(DislikePostCallback(activity,likeIcon, totalLikes))
        } else {
            HelperClass.showTopAlert(
                activity,activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * Sends a view of the post without a loader; the views counter is handed to
     * SinglePostDetailScreenViewPostCallback.
     */
    internal fun viewPost(
        activity: Activity,
        videoId: String, totalViews: TextView
    ) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService().create(ApiInterface::class.java)
                .viewPost(
                    "application/x-www-form-urlencoded", HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(
                        activity
                    ), videoId
                ).enqueue(SinglePostDetailScreenViewPostCallback(activity,totalViews))
        } else {
            HelperClass.showTopAlert(
                activity,activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so only yes or cancel closes it. Yes
     * closes it first and then sends the delete request.
     */
    private fun askToRemove(activity: Activity, postId: String) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val icon = dialog.findViewById<ImageView>(R.id.dialog_icon)
        val title = dialog.findViewById<TextView>(R.id.dialog_title)
        val yes = dialog.findViewById<Button>(R.id.yes)
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        icon.setImageResource(R.drawable.ic_delete)
        title.text = activity.getString(R.string.do_you_want_to_delete_this_post)
        yes.setOnClickListener {
            dialog.dismiss()
            deletePost(activity, postId)
        }
        cancel.setOnClickListener(AskToRemoveDismissListener(dialog))
        dialog.show()
    }

    /**
     * No loader is shown here. A 401 logs the user out, a true status finishes the screen, and a
     * false status does nothing visible. A missing body or status throws inside the try and is
     * only printed.
     */
    private fun deletePost(activity: Activity, postId: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService().create(ApiInterface::class.java)
                .deleteVideo(
                    "application/x-www-form-urlencoded", HelperClass.getAuthToken(activity),
                    postId
                ).enqueue(object :
                    Callback<RemoveFromPlaylistModel> {
                    override fun onResponse(call: Call<RemoveFromPlaylistModel>,response: Response<RemoveFromPlaylistModel>) {
                        try {
                            // The 401 check comes before any body read, since Retrofit gives a
                            // null body for error responses.
                            if (response.code()==401){
                                HelperClass.logOutDueToUnauthorization(activity)
                            }
                            else {
                                if (response.body()!!.status!!) {
                                    finish()
                                }
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<RemoveFromPlaylistModel>,t: Throwable) {
                        t.printStackTrace()
                    }
                })
        } else {
            HelperClass.showTopAlert(activity,activity.getString(R.string.check_internet_connection),"",android.R.drawable.ic_dialog_alert)
        }
    }

    /**
     * Uses the same dialog layout as askToRemove, but with a hide icon, a larger icon and No as
     * the cancel text.
     */
    private fun askToHide(activity: Activity, postID: String) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val icon = dialog.findViewById<ImageView>(R.id.dialog_icon)
        // The icon becomes 70 dp in pixels: at a density of 2.0 that is 140 px, at 3.0 it is 210
        // px. requestLayout makes the new size take effect.
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            70f,activity.resources.displayMetrics)
        icon.layoutParams.height = Math.round(iconSize)
        icon.layoutParams.width = Math.round(iconSize)
        icon.requestLayout()
        val title = dialog.findViewById<TextView>(R.id.dialog_title)
        val yes = dialog.findViewById<Button>(R.id.yes)
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        cancel.text = activity.getString(R.string.no)
        icon.setImageResource(R.drawable.ic_hide_post)
        title.text = activity.getString(R.string.do_you_want_to_hide_this_post)
        yes.setOnClickListener {
            dialog.dismiss()
            hidePost(activity, postID)
        }
        cancel.setOnClickListener(AskToHideDismissListener(dialog))
        dialog.show()
    }

    private fun hidePost(activity: Activity, postId: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            // The loader shown here is hidden in both onResponse and onFailure, before anything
            // else runs.
            HelperClass.showLoader(activity)
            ApiServices.apiService().create(ApiInterface::class.java)
                .hideVideo(
                    "application/x-www-form-urlencoded", HelperClass.getAuthToken(
                        activity
                    ), HelperClass.getUserID(activity), postId
                ).enqueue(object :
                    Callback<HidePostModel> {
                    override fun onResponse(
                        call: Call<HidePostModel>,
                        response: retrofit2.Response<HidePostModel>
                    ) {
                        try {
                            HelperClass.hideLoader()
                            // A 401 logs out before the body is read, because an error response
                            // carries no parsed body.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // On a false status the server's message is shown.
                                if (response.body()!!.status!!) {
                                   finish()
                                } else {
                                    HelperClass.showSimpleAlertDialog(activity, response.body()!!.message)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<HidePostModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                    }
                })
        } else {
            HelperClass.showTopAlert(
                activity,activity.getString(R.string.check_internet_connection),
                "",
                android.R.drawable.ic_dialog_alert
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and removed only in onDestroy.
        activity.registerReceiver(commentOnPost, IntentFilter("NEW_COMMENT_ADDED"))
    }

    /**
     * Releasing the player frees its decoders and network resources, and nulling the field keeps
     * later null checks correct. The onBackPressed call then closes the screen, so leaving it by
     * any route ends this activity rather than just pausing it.
     */
    override fun onPause() {
        super.onPause()
        if (player!=null)
        {
            player!!.release()
            player = null
        }
        onBackPressed()
    }

    /**
     * IllegalArgumentException is what the framework throws for a receiver that is not registered.
     * Both exceptions are caught so that destruction always proceeds.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            activity.unregisterReceiver(commentOnPost)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Reached from the back arrow, the system back key and onPause; finish runs after the default
     * back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
