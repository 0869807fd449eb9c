/*
 * Runs the home wall tab: a paged, swipe-refreshable list of posts and the post upload flow,
 * driven by broadcasts on the host activity. Only VOXO_WALL_SELECTED is registered in onCreate;
 * init registers the rest, asks for page 0 and checks for an app update, and HomeListCallback
 * receives each page. Uploads share HelperClass preferences: handleUploadVIdeoOnlyIntent sends an
 * image or video alone, and handleUploadVideoIntent stores the post details.
 * updateUploadedFileOnly then sends the details with the stored id, started either by
 * handleUploadVideoIntent or by uploadFileOnly's success handler. UIJobScheduler runs queued
 * main-thread jobs within a 4 ms budget per frame.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.HomeScreen
import com.talmetec.voxo.adapters.ExoPlayerRecyclerView
import com.talmetec.voxo.adapters.MediaRecyclerAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.ProgressRequestBody
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.custom_classes.NonSwipeableViewPager
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.Result
import com.talmetec.voxo.model.update_talent_video_only.UpdateVideoOnlyModel
import com.talmetec.voxo.model.upload_post_model.UploadPostModel
import com.talmetec.voxo.model.upload_video_only_model.UploadVideoOnlyModel
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.io.File
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.TimeZone

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class VoxoWallFragment : Fragment(), ProgressRequestBody.UploadCallbacks {



    private var param1: String? = null
    private var param2: String? = null

    /**
     * Zero-based page last asked for; getHomeScreenData steps it back when it cannot send that
     * page.
     */
    var page_number = 0
    /**
     * True while a page request is in flight; set in getHomeScreenData and read by the swipe and
     * touch handlers.
     */
    var isLoading = false
    /**
     * True from init, or from a resume after init, until onPause.
     */
    var isShowing = false
    /**
     * In-memory copy of the upload-post flag; set when post details arrive, cleared when the
     * video-only upload fails, and read by onResume.
     */
    var isUploadingPost = false
    /**
     * Set once the first selection has run init; the upload receiver runs init itself while it is
     * false.
     */
    var isFragmentLoaded = false
    var isLastPage = false
    private var TAG = "VoxoWallFragmentTag"
    /**
     * Created in init; refreshHomeData and the receivers registered in init rely on it.
     */
    lateinit var homeAllPosts: ArrayList<Result>
    /**
     * Set back to true by refreshHomeData.
     */
    var firstTime = true

    /**
     * Set by uploadFile; once set, cancelUploading cancels it in preference to callVideoOnly.
     */
    var call: Call<UploadPostModel>? = null
    /**
     * The latest video-only call; cancelUploading cancels it only when call is null.
     */
    internal var callVideoOnly: Call<UploadVideoOnlyModel>? = null
    /**
     * True while uploadFileOnly's request is in flight; onDestroy records the flags when it is
     * still set.
     */
    private var isOnlyVideoUploading = false
    /**
     * When set, refreshHomeData notifies it after clearing the rows.
     */
    var mAdapter: MediaRecyclerAdapter? = null


    /**
     * The first VOXO_WALL_SELECTED builds the tab; later ones do nothing.
     */
    private val thisFragmentSelected: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (!isFragmentLoaded) {
                init()
                isFragmentLoaded = true
            }
        }

    }

    /**
     * Registers only the selection receiver, on the activity, so the tab can be initialized later;
     * the rest wait for init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

        // Broadcast for when fragment is selected.
        activity!!.registerReceiver(thisFragmentSelected, IntentFilter("VOXO_WALL_SELECTED"))


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_voxo_wall, container, false)
    }

    /**
     * Builds the tab: the spinner shows, swipe refresh is wired and the rows are created. It then
     * registers seven receivers, lays the list out vertically, requests page 0, wires the cancel
     * icon, and checks for an app update when a latest version name is stored.
     */
    internal fun init() {
        isShowing = true
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewMedium>(R.id.no_data_found).visibility =
            View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                // A pull during a load is ended at once instead of starting a second request.
                if (isLoading) {
                    requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(
                        R.id.swipeRefreshLayout
                    )!!
                        .isRefreshing = false
                } else {
                    // Playback is paused before the rows are cleared.
                    if (requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView) != null) {
                        requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView).onPausePlayer()
                    }
                    refreshHomeData()
                }
            }
        homeAllPosts = ArrayList()
        // Returning isLoading consumes touches, so the list cannot be scrolled while a page loads.
        requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView)
            .setOnTouchListener { v, event -> isLoading }

        // Registered here rather than in onCreate, because their handlers use the rows and the
        // view set up above.
        ContextCompat.registerReceiver(activity!!, loadMoreData, IntentFilter("LOAD_MORE_DATA"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(activity!!, postLikeDislike, IntentFilter("POST_LIKE_DISLIKE"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(activity!!, commentOnPost, IntentFilter("NEW_COMMENT_ADDED"), ContextCompat.RECEIVER_NOT_EXPORTED)

        ContextCompat.registerReceiver(
            activity!!,
            uploadPost,
            IntentFilter("UPLOAD_POST"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            activity!!,
            uploadVideoOnlyBroadcast,
            IntentFilter("UPLOAD_VIDEO_ONLY"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(activity!!, postDeleted, IntentFilter("POST_DELETED_FROM_VOXO_WALL"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(activity!!, postHide, IntentFilter("POST_HIDE_FROM_VOXO_WALL"), ContextCompat.RECEIVER_NOT_EXPORTED)

        requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView)
            .layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView)
            .setNestedScrollingEnabled(true)

        getHomeScreenData(page_number)


        requireView().findViewById<ImageView>(R.id.cancelUploading).setOnClickListener {
            askToCancelUploading()
        }

        // check for app update
        val latestVersionName = HelperClass.getLatestVersionName(activity)
        // Only a non-blank stored latest version name triggers the check.
        if (!latestVersionName.isBlank()) checkForAppUpdate()
    }

    /**
     * Requests one page and hands the reply, with the page number, to HomeListCallback. isLoading
     * is set before the request, and the no-data label is hidden through runOnUiThread. Without a
     * network nothing is sent, the swipe indicator and spinner stop, and a snackbar asks for a
     * connection.
     */
    internal fun getHomeScreenData(page_count: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            if (page_count > 0) {
                addLoadingData()
            }
            isLoading = true
            activity!!.runOnUiThread { requireView().findViewById<CustomTextViewMedium>(R.id.no_data_found).visibility = View.GONE }
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            val authToken = HelperClass.getAuthToken(activity)
            val userID = HelperClass.getUserID(activity)
            val timezone = TimeZone.getDefault()
            val call = apiInterface.getHomeList(
                "application/x-www-form-urlencoded",
                authToken,
                userID,
                page_count,
                timezone.id
            )
            call.enqueue(HomeListCallback(this, page_count))

        } else {
            // Steps page_number back only if it still equals the page that could not be sent. For
            // example, if it was moved from 4 to 5 for this call, it returns to 4, so the next
            // attempt asks for 5 again.
            if (page_count > 0 && page_number == page_count) page_number -= 1
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
                .isRefreshing = false
            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            HelperClass.snackbar(
                activity,
                requireView().findViewById(R.id.main_layout),
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * One-step upload of a post with every field in one multipart request. Without a network it
     * hides the card and shows a snackbar.
     */
    private fun uploadFile(
        user_id: RequestBody,
        category_id: RequestBody,
        content_type: RequestBody,
        content: MultipartBody.Part,
        title: RequestBody,
        description: RequestBody,
        channel_id: RequestBody,
        location: RequestBody,
        lat: RequestBody,
        lng: RequestBody
    ) {

        if (HelperClass.getNetworkInfo(activity)) {

            // Held in call so that cancelUploading can stop it.
            call = ApiServices.apiService().create(ApiInterface::class.java).uploadPost(
                user_id,
                category_id,
                content_type, content, title, description, channel_id, location, lat, lng
            )

            // UploadPostCallback is given this fragment and handles the reply.
            call!!.enqueue(UploadPostCallback(this))

        } else {

            requireView().findViewById<CardView>(R.id.uploadingProgressLayout).visibility =
                View.GONE

            HelperClass.snackbar(
                activity,
                requireView().findViewById(R.id.main_layout),
                getString(R.string.check_internet_connection)
            )
        }


    }

    /**
     * Sends a file alone and tracks it with HelperClass flags: uploading and started are true, and
     * completed is false, while it is in flight. Success stores the returned id and, when post
     * details are already stored, sends them through updateUploadedFileOnly. A rejection clears
     * started and completed and reports the message, and a failure clears every upload flag.
     */
    private fun uploadFileOnly(content_type: RequestBody, content: MultipartBody.Part, height: RequestBody, width: RequestBody) {

        if (HelperClass.getNetworkInfo(activity)) {

            HelperClass.isUploadingVideoUploading(true, activity)
            HelperClass.isUploadingVideoStarted(true, activity)
            HelperClass.isUploadingVideoCompleted(false, activity)

            // Set before the request so onDestroy can tell that an upload is still running.
            isOnlyVideoUploading = true

            callVideoOnly = ApiServices.apiService().create(ApiInterface::class.java)
                .uploadVideoOnly(content_type, content, height, width)

            callVideoOnly!!.enqueue(
                object : Callback<UploadVideoOnlyModel> {
                    override fun onResponse(
                        call: Call<UploadVideoOnlyModel>,
                        response: Response<UploadVideoOnlyModel>
                    ) {

                        isOnlyVideoUploading = false
                        // A reply that arrives after the fragment has left its activity clears
                        // isOnlyVideoUploading and stops, leaving the preference flags at their
                        // in-flight values.
                        if (activity == null) return
                        HelperClass.isUploadingVideoOnly(false, activity)
                        HelperClass.isUploadingVideoUploading(false, activity)

                        if (response.code() == 401) {

                            Log.d("UploadPercentage", ":= UNAUTHORIZED")
                            val intent = Intent("UPLOAD_POST_RESULT")
                            val bundle = Bundle()
                            bundle.putString("UPLOAD_POST_RESULT", "HTTP_UNAUTHORIZED_USER")
                            intent.putExtras(bundle)
                            // A 401 is only broadcast; started and completed keep their in-flight
                            // values.
                            activity!!.sendBroadcast(intent)
                        } else if (response.body()?.status == true) {

                            HelperClass.isUploadingVideoStarted(false, activity)
                            HelperClass.isUploadingVideoCompleted(true, activity)

                            val result = response.body()!!.result
                            // Stored first so handleUploadVideoIntent can send the details with
                            // this id if they arrive later.
                            HelperClass.setUploadedVideoId(result!!.id, activity)
                            // True when handleUploadVideoIntent has already stored the details;
                            // the second step then starts at once.
                            if (HelperClass.isUploadingPost(activity)) {
                                updateUploadedFileOnly(
                                    HelperClass.getPostCategoryId(activity),
                                    HelperClass.getPostTitle(activity),
                                    HelperClass.getPostDescription(activity),
                                    HelperClass.getPostLocation(activity),
                                    HelperClass.getPostLat(activity),
                                    HelperClass.getPostLng(activity),
                                    HelperClass.getPostChannelId(activity),
                                    HelperClass.getUploadedVideoId(activity)
                                )
                            }
                        } else {

                            HelperClass.isUploadingVideoStarted(false, activity)
                            HelperClass.isUploadingVideoCompleted(false, activity)

                            // Looked up through view, so a missing view just skips hiding the
                            // card.
                            view?.findViewById<CardView>(R.id.uploadingProgressLayout)?.visibility =
                                View.GONE

                            // The alert and the broadcast use the body's message, or the HTTP
                            // reason phrase when that is null.
                            HelperClass.showSimpleAlertDialog(
                                activity,
                                response.body()?.message ?: response.message()
                            )

                            val intent = Intent("UPLOAD_POST_RESULT")
                            val bundle = Bundle()
                            bundle.putString("UPLOAD_POST_RESULT", response.body()?.message ?: response.message())
                            intent.putExtras(bundle)
                            activity!!.sendBroadcast(intent)

                        }

                    }

                    override fun onFailure(call: Call<UploadVideoOnlyModel>, t: Throwable) {

                        isOnlyVideoUploading = false
                        isUploadingPost = false
                        // The fields are reset before the activity check; the preferences and the
                        // card are changed only while the fragment is attached and its view
                        // exists.
                        if (activity == null) return
                        HelperClass.isUploadingVideoOnly(false, activity)
                        HelperClass.isUploadingPost(false, activity)
                        HelperClass.isUploadingVideoStarted(false, activity)
                        HelperClass.isUploadingVideoCompleted(false, activity)
                        HelperClass.isUploadingVideoUploading(false, activity)
                        if (view == null) return

                        requireView().findViewById<CardView>(R.id.uploadingProgressLayout).visibility =
                            View.GONE

                        // isCanceled tells a cancel through cancelUploading apart from a transport
                        // failure.
                        if (call.isCanceled) {

                            HelperClass.snackbar(
                                activity,
                                requireView().findViewById(R.id.main_layout),
                                "Canceled"
                            )
                        } else {

                            HelperClass.snackbar(
                                activity,
                                requireView().findViewById(R.id.main_layout),
                                "Uploading Aborted"
                            )
                        }
                        Log.d("UploadPercentage", ":= FAILURE  : $t")
                    }
                }
            )
        } else {

            requireView().findViewById<CardView>(R.id.uploadingProgressLayout).visibility =
                View.GONE

            HelperClass.snackbar(
                activity,
                requireView().findViewById(R.id.main_layout),
                getString(R.string.check_internet_connection)
            )

        }

    }

    internal fun handleUploadVIdeoOnlyIntent(intent: Intent) {

        HelperClass.isUploadingVideoOnly(true, activity)
        HelperClass.setPostType(intent.getStringExtra("POST_TYPE"), activity)
        HelperClass.setFileAbsolutePath(intent.getStringExtra("FILE_ABSOLUTE_PATH"), activity)

        // If Uploaded file is image.
        if (intent.getStringExtra("POST_TYPE") == "image") {

            // The type is sent as a plain-text part next to the file.
            val content_type = RequestBody.create(
                MediaType.parse("text/plain"),
                intent.getStringExtra("POST_TYPE")
            )
            val file = File(intent.getStringExtra("FILE_ABSOLUTE_PATH"))
            // Progress reaches onProgressUpdate because this fragment is the body's callback.
            val fileBody = ProgressRequestBody(file, "image/*", this)
            val content = MultipartBody.Part.createFormData("content", file.name, fileBody)
            val height = RequestBody.create(MediaType.parse("text/plain"), "")
            val width = RequestBody.create(MediaType.parse("text/plain"), "")
            uploadFileOnly(content_type, content, height, width)

        }
        // If Uploaded file is video.
        else if (intent.getStringExtra("POST_TYPE") == "video") {

            val content_type = RequestBody.create(
                MediaType.parse("text/plain"),
                intent.getStringExtra("POST_TYPE")
            )
            val file = File(intent.getStringExtra("FILE_ABSOLUTE_PATH"))
            val fileBody = ProgressRequestBody(file, "video/mp4", this)
            val content = MultipartBody.Part.createFormData("content", file.name, fileBody)
            val height = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("VIDEO_HEIGHT"))
            val width = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("VIDEO_WIDTH"))
            Log.d(TAG, "Width while uploading: " + intent.getStringExtra("VIDEO_WIDTH"))
            Log.d(TAG, "Height while uploading: " + intent.getStringExtra("VIDEO_HEIGHT"))
            uploadFileOnly(content_type, content, height, width)

        }

    }

    /**
     * Stores the post details from the intent, switches the pager to item 0 and shows the upload
     * card. An image is then uploaded through uploadFileOnly, whose success handler finds the
     * upload-post flag set here and sends the details with the new id. For a video, the details go
     * out now only when the video-only flag is already cleared; otherwise uploadFileOnly sends
     * them once its upload succeeds. Nothing happens without extras.
     */
    internal fun handleUploadVideoIntent(intent: Intent) {

        if (intent.extras != null) {

            (activity as HomeScreen).findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager)
                .setCurrentItem(0, true)

            // Set both in memory and in preferences; uploadFileOnly's success handler reads the
            // preference.
            isUploadingPost = true

            HelperClass.isUploadingPost(true, activity)
            HelperClass.setPostCategoryId(intent.getStringExtra("category_id"), activity)

            HelperClass.setPostType(intent.getStringExtra("POST_TYPE"), activity)
            HelperClass.setFileAbsolutePath(intent.getStringExtra("FILE_ABSOLUTE_PATH"), activity)

            HelperClass.setPostTitle(intent.getStringExtra("POST_TITLE"), activity)
            requireView().findViewById<CustomTextViewRegular>(R.id.post_title).text =
                "Uploading " + HelperClass.getPostTitle(activity)

            HelperClass.setPostDescription(intent.getStringExtra("POST_DESCRIPTION"), activity)
            HelperClass.setPostChannelId(intent.getStringExtra("POST_CHANNEL_ID"), activity)

            HelperClass.setPostLocation(intent.getStringExtra("POST_LOCATION"), activity)
            HelperClass.setPostLat(intent.getStringExtra("POST_LAT"), activity)
            HelperClass.setPostLng(intent.getStringExtra("POST_LNG"), activity)
            requireView().findViewById<CardView>(R.id.uploadingProgressLayout).visibility =
                View.VISIBLE


            YoYo.with(Techniques.SlideInDown)
                .duration(500)
                .playOn(requireView().findViewById<CardView>(R.id.uploadingProgressLayout))

            // If Uploaded file is image.
            if (intent.getStringExtra("POST_TYPE") == "image") {

                val content_type = RequestBody.create(
                    MediaType.parse("text/plain"),
                    intent.getStringExtra("POST_TYPE")
                )
                val file = File(intent.getStringExtra("FILE_ABSOLUTE_PATH"))
                val fileBody = ProgressRequestBody(file, "image/*", this)
                val height = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("VIDEO_HEIGHT"))
                val width = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("VIDEO_WIDTH"))
                val content = MultipartBody.Part.createFormData("content", file.name, fileBody)
                uploadFileOnly(content_type, content, height, width)

            }
            // If Uploaded file is video.
            else if (intent.getStringExtra("POST_TYPE") == "video") {
                // Each stored value must be non-null; otherwise !! throws a NullPointerException.
                if (!HelperClass.isUploadingVideoOnly(activity)) {

                    val category_id = HelperClass.getPostCategoryId(activity)!!

                    val title = HelperClass.getPostTitle(activity)!!

                    val description = HelperClass.getPostDescription(activity)!!

                    val location = HelperClass.getPostLocation(activity)!!

                    val lat = HelperClass.getPostLat(activity)!!

                    val lng = HelperClass.getPostLng(activity)!!

                    val channel_id = HelperClass.getPostChannelId(activity)!!

                    val uploaded_video_id = HelperClass.getUploadedVideoId(activity)!!

                    updateUploadedFileOnly(
                        category_id,
                        title,
                        description,
                        location,
                        lat,
                        lng,
                        channel_id,
                        uploaded_video_id
                    )
                }

            }

        }

    }

    /**
     * Second step: the user id, the details and the uploaded id go to updateVideoOnly, and
     * UpdateVideoOnlyCallback handles the reply. Without a network the card is hidden and a
     * snackbar is shown.
     */
    private fun updateUploadedFileOnly(
        category_id: String,
        title: String,
        description: String,
        location: String,
        lat: String,
        lng: String,
        channel_id: String,
        video_id: String
    ) {

        if (HelperClass.getNetworkInfo(activity)) {

            val call = ApiServices.apiService().create(ApiInterface::class.java).updateVideoOnly(
                HelperClass.getUserID(activity),
                category_id,
                title,
                description,
                location,
                lat,
                lng,
                channel_id,
                video_id
            )
            call.enqueue(UpdateVideoOnlyCallback(this))
        } else {

            requireView().findViewById<CardView>(R.id.uploadingProgressLayout).visibility =
                View.GONE

            HelperClass.snackbar(
                activity,
                requireView().findViewById(R.id.main_layout),
                getString(R.string.check_internet_connection)
            )

        }
    }

    /**
     * Calls the createWatermark endpoint for one video id. Failures are only logged, and nothing
     * is sent without a network.
     */
    private fun createWatermark(video_id: String) {

        if (HelperClass.getNetworkInfo(activity)) {

            ApiServices.apiService().create(ApiInterface::class.java).createWatermark(video_id)
                .enqueue(object : Callback<UpdateVideoOnlyModel> {
                    override fun onResponse(
                        call: Call<UpdateVideoOnlyModel>,
                        response: Response<UpdateVideoOnlyModel>
                    ) {
                        if (response.code() != 401) {
                            // Only requires the response to carry a status
                            response.body()!!.status!!
                        }
                    }

                    override fun onFailure(call: Call<UpdateVideoOnlyModel>, t: Throwable) {
                        Log.d(TAG, ":= FAILURE  : $t")
                    }
                })
        }
    }

    /**
     * Releases the player while the view still exists.
     */
    override fun onDestroyView() {
        view?.findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView)?.releasePlayer()
        super.onDestroyView()
    }

    /**
     * By this point view is null, so the release below is normally skipped. An upload still in
     * flight is recorded as started, not completed and not uploading. thisFragmentSelected is
     * unregistered first, so it is removed even when init never ran and the next call throws
     * IllegalArgumentException.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (view?.findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView) != null) {
            view!!.findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView)
                .releasePlayer()
        }
        if (isOnlyVideoUploading) {

            HelperClass.isUploadingVideoStarted(true, activity)
            HelperClass.isUploadingVideoCompleted(false, activity)
            HelperClass.isUploadingVideoUploading(false, activity)
        }

        try {
            activity!!.unregisterReceiver(thisFragmentSelected)
            activity!!.unregisterReceiver(loadMoreData)
            activity!!.unregisterReceiver(postLikeDislike)
            activity!!.unregisterReceiver(commentOnPost)
            activity!!.unregisterReceiver(uploadPost)
            activity!!.unregisterReceiver(uploadVideoOnlyBroadcast)
            activity!!.unregisterReceiver(postDeleted)
            activity!!.unregisterReceiver(postHide)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a success dialog with the given message.
     */
    internal fun showSuccessMessage(message: String) {

        val dialog = Dialog(activity!!)
        dialog.setContentView(R.layout.success_dialog)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.dialog_title).text = message
        // The dialog is not cancelable, so OK, which only dismisses it, is the only way out; the
        // list is not reloaded here.
        dialog.findViewById<Button>(R.id.ok).setOnClickListener(SuccessDismissListener(dialog))
        dialog.show()
    }

    override fun onPause() {
        super.onPause()
        // Stops autoplay and pauses playback while the tab is hidden.
        isShowing = false
        if (requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView) != null) {
            requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView)
                .onPausePlayer()
        }
    }

    /**
     * Asks the user whether the running upload should be canceled.
     */

    private fun askToCancelUploading() {
        val dialog = Dialog(activity!!)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val dialog_icon = dialog.findViewById<ImageView>(R.id.dialog_icon)
        // 70 dp in pixels by screen density, for example 192.5 at density 2.75, rounded to 193.
        val dimens = 70f
        val pixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dimens, resources.displayMetrics
        )
        dialog_icon.layoutParams.height = pixels.roundToInt()
        dialog_icon.layoutParams.width = pixels.roundToInt()
        dialog_icon.requestLayout()
        dialog_icon.setImageResource(R.drawable.ic_cancel)
        HelperClass.setImageTintPrimary(dialog_icon)
        dialog.findViewById<TextView>(R.id.dialog_title).text = getString(R.string.do_you_want_cancle_uploading)
        val yesButton = dialog.findViewById<Button>(R.id.yes)
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        cancel.text = getString(R.string.no)
        // Yes dismisses before cancelling, so the dialog is gone whatever cancelUploading does.
        yesButton.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            cancelUploading()
        })
        cancel.setOnClickListener(CancelDismissListener(dialog))
        dialog.show()
    }

    /**
     * Handled by LoadMoreDataReceiver, which is given this fragment.
     */
    private val loadMoreData: BroadcastReceiver = LoadMoreDataReceiver(this)

    /**
     * Removes a deleted post at POST_POSITION, which defaults to 0 and must lie inside
     * homeAllPosts; unlike postHide, no snackbar follows.
     */
    private val postDeleted: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val post_position = intent.getIntExtra("POST_POSITION", 0)
            homeAllPosts!!.removeAt(post_position)
            val adapter = requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView).adapter!!

            adapter.notifyItemRemoved(post_position)
        }

    }

    /**
     * Same removal as postDeleted, followed by a done snackbar.
     */
    private val postHide: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val post_position = intent.getIntExtra("POST_POSITION", 0)
            homeAllPosts.removeAt(post_position)
            val adapter = requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView).adapter!!

            adapter.notifyItemRemoved(post_position)
            HelperClass.snackbar(
                activity,
                requireView().findViewById(R.id.main_layout),
                getString(R.string.done)
            )
        }

    }

    /**
     * Runs init first when the fragment is not loaded, then handleUploadVIdeoOnlyIntent.
     */
    private val uploadVideoOnlyBroadcast: BroadcastReceiver = UploadVideoOnlyReceiver(this)

    /**
     * Handled by UploadPostReceiver, which is given this fragment.
     */
    private val uploadPost: BroadcastReceiver = UploadPostReceiver(this)

    /**
     * Changes only the model; no adapter notice is sent. For example, LIKE_STATUS 0 on a post with
     * 5 likes leaves 4 and like_status 0; other values change nothing.
     */
    private val postLikeDislike: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val like =
                intent.getIntExtra("LIKE_STATUS", 0)
            val post_position = intent.getIntExtra("POST_POSITION", 0)
            if (like == 0) {
                // unlike: decrement like count
                homeAllPosts[post_position].like_counts = homeAllPosts[post_position].like_counts - 1
                homeAllPosts[post_position].like_status = 0
            } else if (like == 1) {
                // like: increment like count
                homeAllPosts[post_position].like_counts = homeAllPosts[post_position].like_counts + 1
                homeAllPosts[post_position].like_status = 1
            }
        }

    }

    /**
     * Counts only comments made from this fragment's list, judged by the from extra; unlike the
     * talent tab, the current tab is not checked.
     */
    private val commentOnPost: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("from") == VoxoWallFragment::class.java.simpleName) {

                val post_position =
                    intent.getIntExtra("POST_POSITION", 0)
                homeAllPosts[post_position].comment_counts = homeAllPosts[post_position].comment_counts + 1

                val adapter = requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView).adapter!!
                adapter.notifyItemChanged(post_position)
            }
        }

    }



    /**
     * Cancels one call: call if it has ever been set, otherwise callVideoOnly. A cancelled
     * Retrofit call reports through onFailure with isCanceled true, and the stored upload
     * preferences are cleared either way.
     */
    fun cancelUploading() {

        if (call != null) {

            call!!.cancel()
        } else if (callVideoOnly != null) {

            callVideoOnly!!.cancel()
        }

        HelperClass.clearUploadingPostPrefrences(activity)

    }

    /**
     * Dismisses the success dialog; nothing else runs.
     */
    internal class SuccessDismissListener(var dialog: Dialog) :
        View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }

    }

    /**
     * Dismisses the dialog when the user taps its "no" button.
     */
    internal class CancelDismissListener(var dialog: Dialog) :
        View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }

    }

    /**
     * Restarts the wall: page 0, autoplay allowed again, rows cleared and the adapter told before
     * the new request.
     */
    fun refreshHomeData() {
        page_number = 0
        firstTime = true

        homeAllPosts.clear()
        mAdapter?.notifyDataSetChanged()



        getHomeScreenData(page_number)


    }

    /**
     * The bar is set on the calling thread, and the text, such as 57%, is posted to the UI thread.
     */
    override fun onProgressUpdate(percentage: Int) {
        requireView().findViewById<ProgressBar>(R.id.postUploadProgress).progress = percentage

        activity!!.runOnUiThread {
            requireView().findViewById<CustomTextViewRegular>(R.id.upload_percentage).text = "$percentage%"
        }

    }

    /**
     * ProgressRequestBody's error and finish notices are not used; Retrofit's callbacks report the
     * outcome.
     */
    override fun onError() {
    }

    override fun onFinish() {
    }

    override fun onResume() {
        super.onResume()
        // The tab only counts as showing once init has run.
        isShowing = isFragmentLoaded

        if (!isUploadingPost) {
            if (HelperClass.isUploadingPost(activity) && HelperClass.getPostPostType(activity) == "image") {
            } else if (HelperClass.getPostPostType(activity) == "video") {
            }
        }
    }

    /**
     * Compares the stored latest version name with the installed versionName as plain strings. Any
     * mismatch, newer or older, opens the update prompt, and equal names are only logged.
     */
    fun checkForAppUpdate() {
        try {
            val packageManager = activity!!.packageManager
            val packageInfo = packageManager.getPackageInfo(activity!!.packageName, 0)
            val version = packageInfo.versionName
            try {
                if (HelperClass.getLatestVersionName(activity) != version) {

                    updateApplication(
                        activity!!,
                        "Your application version is getting old, where as we have a newer version on PlayStore"
                    )
                } else {

                    Log.d(TAG, version.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Saves the value of HelperClass.getCurrentDate as the reminder date before showing a
     * non-cancelable prompt with Update Now and Ignore buttons.
     */
    fun updateApplication(activity: Activity, message: String?) {
        val remindAt = HelperClass.getCurrentDate()
        HelperClass.setRemindForUpdateAppOn(remindAt, activity)

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
        builder.setCancelable(false)

        builder.setPositiveButton("Update Now", UpdateNowListener(activity))
        builder.setNegativeButton("Ignore", IgnoreListener)

        val alertDialog = builder.create()
        alertDialog.show()
    }

    private object IgnoreListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.dismiss()
        }
    }

    /**
     * Update Now opens the store page for this package and dismisses the prompt. finishAffinity
     * then closes this activity and those below it in its task that share its affinity.
     */
    private class UpdateNowListener(var activity: Activity) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            openStore()
            dialog!!.dismiss()
            activity.finishAffinity()
        }

        fun openStore() {
            val appPackageName: String = activity.packageName
            // Tries the store app's market scheme first; when no app handles it,
            // ActivityNotFoundException falls back to the web page.
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }

    }

    fun addLoadingData() {
    }

    fun removeLoadingData() {
    }

    // Runs queued UI jobs, spreading them over frames so one frame stays within its time budget.
    object UIJobScheduler {
        // Max time per frame to process jobs.
        private const val MAX_JOB_TIME_MS = 4.0f

        // Total elapsed time this frame.
        internal var elapsed: Long = 0
        /**
         * Jobs in submission order; only passes from SubmitJobRunnable or ProcessJobsCallback
         * drain it. Example with 2.5 ms jobs: a pass stops after the second, because 5,000,000 ns
         * is over the 4,000,000 ns budget, and the rest wait for the next frame.
         */
        private val jobQueue = ArrayDeque<() -> Unit>()
        /**
         * The no-argument Handler binds to the looper of the thread that first touches this
         * object.
         */
        private val handler = Handler()

        private val isOverMaxTime: Boolean
            get() = elapsed > MAX_JOB_TIME_MS * 1000 * 1000

        /**
         * One shared Runnable, so every submit posts the same object.
         */
        internal object SubmitJobRunnable : Runnable {
            override fun run() {
                processJobs()
            }

        }

        /**
         * Posts a pass only when this job made the queue non-empty; otherwise a pass is already
         * pending.
         */
        fun submitJob(callback: () -> Unit) {
            jobQueue.add(callback)

            if (jobQueue.size == 1) {

                handler.post(SubmitJobRunnable)
            }
        }

        /**
         * Frame-callback entry point: zeroes the budget, then runs a fresh pass.
         */
        internal object ProcessJobsCallback : () -> Unit {
            override fun invoke() {
                elapsed = 0
                processJobs()
            }

        }

        internal fun processJobs() {
            // Each job runs to its end; the budget is checked only between jobs.
            while (!jobQueue.isEmpty() && !isOverMaxTime) {
                val start = System.nanoTime()

                jobQueue.poll().invoke()

                elapsed += System.nanoTime() - start
            }

            // An emptied queue resets the budget, and a spent budget with jobs left resumes at the
            // next frame. The loop only stops on one of these two conditions, so no other case
            // reaches this point.
            if (jobQueue.isEmpty()) {
                elapsed = 0
            } else if (isOverMaxTime) {
                onNextFrame(ProcessJobsCallback)
            }
        }

        private fun onNextFrame(callback: () -> Unit) {
            // Uses the calling thread's Choreographer; the callback runs at its next frame.
            Choreographer.getInstance().postFrameCallback { callback() }
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment VoxoWallFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            VoxoWallFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
