/*
 * Drives the talent tab through broadcasts registered on the host activity: five in onCreate and
 * five more in init, which runs on TALENT_SELECTED or from the upload receivers while the fragment
 * is not loaded. A page request appends to homeAllPosts and copies the page into
 * homePaginatedPosts; downloadCache and createDownloadRequest then walk that page by
 * currentCachePoint and call setAdapter when the counter allows. The upload shares its state
 * through HelperClass preferences. handleUploadVIdeoOnlyIntent sends the file through
 * uploadFileOnly, which stores the returned id, and handleUploadTalentIntent stores the post
 * details. The details go out through updateUploadedFileOnly, whose reply
 * UpdateUploadedFileCallback handles; UIJobScheduler runs queued jobs within a per-frame time
 * budget.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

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
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.HomeScreen
import com.talmetec.voxo.adapters.ExoPlayerFullScreenRecyclerView
import com.talmetec.voxo.adapters.MediaRecyclerAdapterFullScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.ProgressRequestBody
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.custom_classes.NonSwipeableViewPager
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.language.VoxoApplication
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result
import com.talmetec.voxo.model.update_talent_video_only.UpdateVideoOnlyModel
import com.talmetec.voxo.model.upload_post_model.UploadPostModel
import com.talmetec.voxo.model.upload_video_only_model.UploadVideoOnlyModel
import com.talmetec.voxo.services.CustomDownloadService
import com.talmetec.voxo.services.DownloadTracker
import com.talmetec.voxo.services.MyDownloadService
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.upstream.cache.CacheUtil
import com.tuyenmonkey.mkloader.MKLoader
import java.io.File
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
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

/**
 * Full-screen feed of talent videos that loads pages, pre-caches the first videos of each page
 * (the first page shows once they are cached), and runs the two-step talent upload: first the
 * video, then the post details. Most of its control flow arrives as activity broadcasts.
 */
class TalentFragment : Fragment(), ProgressRequestBody.UploadCallbacks, CacheUtil.ProgressListener {
    /**
     * Read from the arguments bundle in onCreate; stays null when the fragment was created without
     * arguments.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Index of the first row added by the latest successful page; set in getTalentScreenData just
     * before the rows are appended.
     */
    var dataAddedFrom : Int = 0
    /**
     * Number of rows that page added; together with dataAddedFrom it forms the range passed to
     * notifyItemRangeInserted for pages after the first.
     */
    var dataAddedRange   : Int = 0
    /**
     * Set to true by thisFragmentSelected once init has run. refreshTalentHomeFragment is ignored
     * until then, and the upload receivers call init themselves while it is false.
     */
    internal var isFragmentLoaded : Boolean = false
    /**
     * In-memory copy of the HelperClass upload-post flag. It is set when post details arrive,
     * cleared when the details update or the one-step upload ends or when the video-only upload
     * fails, and checked by onResume.
     */
    internal var isUploadingPost: Boolean = false
    /**
     * Set when a later page comes back with status false. It blocks loadMoreData and makes
     * reachedatBottom show its snackbar; any successful page resets it.
     */
    private var isLastPage : Boolean = false
    /**
     * True from init or onResume until onPause; setAdapter starts autoplay only while it is true.
     */
    private var isShowing       : Boolean = false
    /**
     * Every row loaded so far. setAdapter passes it to the recycler and the adapter, and the
     * receivers change it and then notify the adapter. It is created in init, so reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var homeAllPosts : ArrayList<Result>
    /**
     * Holds only the rows of the latest page, cleared and refilled for each successful page;
     * downloadCache and createDownloadRequest index it with currentCachePoint.
     */
    private lateinit var homePaginatedPosts: ArrayList<Result>
    /**
     * True while uploadFileOnly's request is in flight; onDestroy uses it to record the upload's
     * preference flags.
     */
    private var isOnlyVideoUploading : Boolean = false
    /**
     * Zero-based number of the page last asked for. A failed or unsent request steps it back only
     * if it still equals that page.
     */
    internal var page_number : Int = 0
    /**
     * Lets setAdapter autoplay once per load; refreshTalentData sets it to true again.
     */
    private var firstTime = true
    private var TAG = "VoxoWallFragment"
    /**
     * Position in homePaginatedPosts of the post being cached. It advances once per post found
     * already cached and once per download that completes or fails, and is reset to 0 for each
     * page.
     */
    var currentCachePoint = 0
    /**
     * Assigned by uploadFile before enqueueing; because it is lateinit, reading it before that
     * throws.
     */
    internal lateinit var call: Call<UploadPostModel>
    /**
     * Null until the first video-only upload; cancelUploading cancels whatever call it holds.
     */
    internal var callVideoOnly: Call<UploadVideoOnlyModel>? = null
    /**
     * Built only when page 0 is shown; refreshTalentData notifies it after clearing the rows.
     */
    private var mAdapter: MediaRecyclerAdapterFullScreen? = null
    /**
     * True while a page request is in flight. The recycler's touch listener returns it, so touches
     * are consumed and the list cannot be dragged while a page loads.
     */
    private var isLoading         : Boolean = false
    /**
     * The single listener this fragment keeps on the application's download manager; it is
     * replaced for each page and removed in onDestroy.
     */
    private var cacheListener: DownloadManager.Listener? = null


    /**
     * Removes the hidden post at POST_POSITION, then tells the adapter and shows a confirmation.
     * The position defaults to 0 when the extra is absent and must lie inside homeAllPosts, or
     * removeAt throws.
     */
    private val talentPostHide = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val positionofPost = intent.getIntExtra("POST_POSITION", 0)
            homeAllPosts.removeAt(positionofPost)
            requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView).adapter!!.notifyItemRemoved(positionofPost)
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.done))
        }
    }

    /**
     * Reloads from page 0, but only after init, since homeAllPosts does not exist before it.
     */
    private val refreshTalentHomeFragment = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isFragmentLoaded){
                refreshTalentData()
            }
        }
    }

    /**
     * The first selection of the tab runs init once. Because init calls requireView, this
     * broadcast must arrive after the view has been created.
     */
    private val thisFragmentSelected = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isFragmentLoaded) {
                init()
                isFragmentLoaded = true
            }
        }
    }

    /**
     * Fetches the next page when the talent tab (index 1) is current, no page is loading and the
     * last page has not been reached. page_number moves first, and getTalentScreenData steps it
     * back if the request fails.
     */
    private val loadMoreData = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val activity = activity
            if (activity is HomeScreen) {
                val currentFragment = activity.currentFragment
                if (currentFragment != null && currentFragment == 1 && !isLoading && !isLastPage) {
                    page_number += 1
                    getTalentScreenData(page_number)
                }
            }
        }
    }

    /**
     * Only reports the end of the list; it never loads anything.
     */
    private val reachedatBottom = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val activity = activity
            if (activity is HomeScreen) {
                val currentFragment = activity.currentFragment
                if (currentFragment != null) {
                    if (currentFragment == 1){
                        if (isLastPage) {
                            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.no_more_talent_post))
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors a like or unlike on the model without notifying the adapter. For example,
     * LIKE_STATUS 1 on a post with like_counts 7 gives 8 and like_status 1; any value other than 0
     * or 1 changes nothing.
     */
    private val postLikeDislike = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val likeUnlikeStatus = intent.getIntExtra("LIKE_STATUS", 0)
            val positionofPost = intent.getIntExtra("POST_POSITION", 0)
            if (likeUnlikeStatus == 0) {
                homeAllPosts[positionofPost].like_counts = homeAllPosts[positionofPost].like_counts - 1
                homeAllPosts[positionofPost].like_status = 0
            } else if (likeUnlikeStatus == 1) {
                homeAllPosts[positionofPost].like_counts = homeAllPosts[positionofPost].like_counts + 1
                homeAllPosts[positionofPost].like_status = 1
            }
        }
    }

    private val commentOnPost = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val activity = activity
            if (activity is HomeScreen) {
                val currentFragment = activity.currentFragment
                if (currentFragment != null) {
                    if (currentFragment == 1 && intent.getStringExtra("from") == TalentFragment::class.java.simpleName){
                        // The count is updated only for comments made from this list while this
                        // tab is current; otherwise the broadcast is ignored.
                        val transitionPosition = intent.getIntExtra("POST_POSITION", 0)
                        homeAllPosts[transitionPosition].comment_counts = homeAllPosts[transitionPosition].comment_counts + 1
                        requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView).adapter!!.notifyItemChanged(
                            transitionPosition
                        )
                    }
                }
            }
        }
    }


    /**
     * Delegates to UploadTalentReceiver, which runs init when the fragment is not yet loaded and
     * then calls handleUploadTalentIntent.
     */
    private val uploadTalent: BroadcastReceiver = UploadTalentReceiver(this)

    /**
     * Progress reported through CacheUtil.ProgressListener is only logged.
     */
    override fun onProgress(requestLength: Long, bytesCached: Long, newBytesCached: Long) {
        Log.d(TAG, "RequestLenght: $requestLength / BytesCached: $bytesCached")
    }

    /**
     * Second half of the talent upload. It stores every post field from the intent in HelperClass
     * preferences so they outlive this call, moves the pager to the talent tab and shows the
     * progress card. Nothing happens when the intent has no extras.
     */
    internal fun handleUploadTalentIntent(intent: Intent){
        if (intent.extras != null){
            (activity as HomeScreen).findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).setCurrentItem(1, true)
            // Set both in memory and in preferences; uploadFileOnly's success handler reads the
            // preference to decide whether to send the details.
            isUploadingPost = true
            HelperClass.isUploadingPost(true, activity)
            HelperClass.setPostCategoryId(intent.getStringExtra("category_id"),activity)
            HelperClass.setPostType(intent.getStringExtra("POST_TYPE"),activity)
            HelperClass.setFileAbsolutePath(intent.getStringExtra("FILE_ABSOLUTE_PATH"),activity)
            HelperClass.setPostTitle(intent.getStringExtra("POST_TITLE"),activity)
            requireView().findViewById<CustomTextViewRegular>(R.id.talent_title).text = "Uploading ".plus(HelperClass.getPostTitle(activity))
            HelperClass.setPostDescription(intent.getStringExtra("POST_DESCRIPTION"),activity)
            HelperClass.setPostChannelId(intent.getStringExtra("POST_CHANNEL_ID"),activity)
            HelperClass.setPostLocation(intent.getStringExtra("POST_LOCATION"),activity)
            HelperClass.setPostLat(intent.getStringExtra("POST_LAT"),activity)
            HelperClass.setPostLng(intent.getStringExtra("POST_LNG"),activity)
            requireView().findViewById<CardView>(R.id.uploadingTalentProgressLayout).visibility = View.VISIBLE
            YoYo.with(Techniques.SlideInDown).duration(500).playOn(requireView().findViewById(R.id.uploadingTalentProgressLayout))
            // Only talent posts go further. If the video-only flag is already cleared, the stored
            // video id and details are sent now. While the flag is still set, uploadFileOnly's
            // success handler sends them, because the upload-post flag was set to true above.
            if (intent.getStringExtra("POST_TYPE") == "talent"){
                HelperClass.setPostHeight(intent.getStringExtra("VIDEO_HEIGHT"),activity)
                HelperClass.setPostWidth(intent.getStringExtra("VIDEO_WIDTH"),activity)
                if (!HelperClass.isUploadingVideoOnly(activity)){
                    val category_id = HelperClass.getPostCategoryId(activity)
                    val title  = HelperClass.getPostTitle(activity)
                    val description = HelperClass.getPostDescription(activity)
                    val location = HelperClass.getPostLocation(activity)
                    val lat = HelperClass.getPostLat(activity)
                    val lng    = HelperClass.getPostLng(activity)
                    val channelId       = HelperClass.getPostChannelId(activity)
                    // Written by uploadFileOnly when the server returns the new video's id.
                    val video_id       = HelperClass.getUploadedVideoId(activity)
                    updateUploadedFileOnly(category_id, title, description, location, lat, lng, channelId, video_id)
                }
            }
        }
    }

    /**
     * Delegates to TalentUploadVideoOnlyReceiver, which runs init when needed and then calls
     * handleUploadVIdeoOnlyIntent.
     */
    private val uploadVideoOnlyBroadcast: BroadcastReceiver = TalentUploadVideoOnlyReceiver(this)

    /**
     * First half of the talent upload. It builds a multipart request from the intent's type, file
     * path and video size and hands it to uploadFileOnly; only POST_TYPE talent is uploaded.
     */
    internal fun handleUploadVIdeoOnlyIntent(intent: Intent){
        if (intent.extras != null){
            (activity as HomeScreen).findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).setCurrentItem(1, true)
            // Set before the upload starts. It is cleared once the upload ends, whether the server
            // answers or the request fails.
            HelperClass.isUploadingVideoOnly(true, activity)
            HelperClass.setPostType(intent.getStringExtra("POST_TYPE"),activity)
            HelperClass.setFileAbsolutePath(intent.getStringExtra("FILE_ABSOLUTE_PATH"),activity)
            requireView().findViewById<CardView>(R.id.uploadingTalentProgressLayout).visibility = View.VISIBLE
            YoYo.with(Techniques.SlideInDown).duration(500).playOn(requireView().findViewById(R.id.uploadingTalentProgressLayout))
            if (intent.getStringExtra("POST_TYPE") == "talent"){
                HelperClass.setPostHeight(intent.getStringExtra("VIDEO_HEIGHT"),activity)
                HelperClass.setPostWidth(intent.getStringExtra("VIDEO_WIDTH"),activity)
                var type = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_TYPE"))
                val file = File(intent.getStringExtra("FILE_ABSOLUTE_PATH"))
                // Passing this fragment as the upload callbacks routes progress to
                // onProgressUpdate, which drives the card's bar and percentage label.
                val fileBody =
                    ProgressRequestBody(file,
                        "video/mp4"
                        , this)
                // The server receives the file under the form field content, named after the local
                // file.
                val filePart =
                    MultipartBody.Part.createFormData("content", file.name, fileBody)
                val height = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("VIDEO_HEIGHT"))
                val width = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("VIDEO_WIDTH"))
                uploadFileOnly(type, filePart, height, width)
            }
        }
    }

    /**
     * Broadcast route to cancelUploading, the same action the cancel dialog's yes button takes.
     */
    private val cancelTalentUploading = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            cancelUploading()
        }
    }

    /**
     * Registers the receivers that must work before the tab has been opened: selection, both
     * upload steps, refresh and cancel. They are registered on the activity and stay until
     * onDestroy; RECEIVER_NOT_EXPORTED limits them to broadcasts from this app.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        ContextCompat.registerReceiver(requireActivity(), thisFragmentSelected, IntentFilter("TALENT_SELECTED"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireActivity(), uploadTalent, IntentFilter("UPLOAD_TALENT"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireActivity(), refreshTalentHomeFragment, IntentFilter("REFRESH_HOME_TALENT_LIST"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireActivity(), cancelTalentUploading, IntentFilter("CANCEL_TALENT_UPLOADING"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireActivity(), uploadVideoOnlyBroadcast, IntentFilter("UPLOAD_TALENT_VIDEO_ONLY"), ContextCompat.RECEIVER_NOT_EXPORTED)

    }

    /**
     * Only inflates; the lists, the remaining receivers and the first request wait for init.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_talent, container, false)
    }

    /**
     * Builds the list state and the second set of receivers, then asks for page 0. The lists are
     * created before the receivers that read them are registered and before the request whose
     * reply fills them.
     */
    internal fun init(){
        isShowing = true
        requireView().findViewById<MKLoader>(R.id.progress_bar).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewMedium>(R.id.no_data_found).visibility = View.GONE
        homeAllPosts      = ArrayList()
        homePaginatedPosts      = ArrayList()
        val mRecyclerView = requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView)
        mRecyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return isLoading
            }
        })
        // These five receivers need the rows and the list, so they are registered here rather than
        // in onCreate; onDestroy unregisters them last.
        ContextCompat.registerReceiver(requireActivity(), loadMoreData, IntentFilter("LOAD_MORE_DATA"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireActivity(), reachedatBottom, IntentFilter("REACHED_AT_BOTTOM"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireActivity(), postLikeDislike, IntentFilter("TALENT_LIKE_DISLIKE"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireActivity(), commentOnPost, IntentFilter("NEW_COMMENT_ADDED"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireActivity(), talentPostHide, IntentFilter("POST_HIDE_FROM_TALENT"), ContextCompat.RECEIVER_NOT_EXPORTED)
        requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView).isNestedScrollingEnabled = true
        getTalentScreenData(page_number)
        // attachToRecyclerView throws IllegalStateException when the recycler already has a fling
        // listener, as on a second init; the catch lets init carry on.
        try {
            // PagerSnapHelper settles the list on one full item after each fling.
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The cancel icon only asks; the actual cancel runs from the dialog's yes button.
        requireView().findViewById<ImageView>(R.id.cancelUploadingTalent).setOnClickListener { askToCancelUploading() }
    }

    /**
     * Loads one page of talent posts, sending the auth token, user id, page number and device time
     * zone. Retrofit delivers the reply on the main thread: 401 logs out, status true appends and
     * starts caching, and status false marks an empty feed for page 0 or the last page otherwise.
     * Without a network no request is sent and isLoading keeps its value.
     */
    internal fun getTalentScreenData(page_count: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            // Set before the request; onResponse and onFailure both clear it first thing.
            isLoading = true
            val apiService = ApiServices.apiService().create(ApiInterface::class.java)
            val mTalent = apiService.getTalentList("application/x-www-form-urlencoded"
                                                            ,HelperClass.getAuthToken(activity)
                                                            , HelperClass.getUserID(activity)
                                                            , page_count
                                                            , TimeZone.getDefault().id)
            mTalent.enqueue(object : Callback<HomeListingModel> {
                override fun onResponse(call: Call<HomeListingModel>, response: Response<HomeListingModel>) {
                    try {
                        isLoading = false
                        // A 401 logs the user out through HelperClass and leaves the list
                        // untouched.
                        if (response.code() == 401){
                            HelperClass.logOutDueToUnauthorization(activity as Activity)
                        }
                        else{
                            // A null body or status throws here. The catch below prints it and
                            // hides the spinner, so the list stays as it was and isLoading is already false.
                            if (response.body()!!.status!!) {
                                isLastPage = false
                                // Captured before addAll so it is the index of the first new row.
                                // For example, with 10 rows held and 8 arriving, a later page
                                // calls notifyItemRangeInserted(10, 8).
                                dataAddedFrom = homeAllPosts.size
                                dataAddedRange = response.body()!!.result.size
                                homeAllPosts.addAll(response.body()!!.result)
                                // The adapter reads homeAllPosts, so the list is told of the new
                                // rows as they are added, not after their videos are cached.
                                if (page_count > 0) {
                                    requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView).adapter!!.notifyItemRangeInserted(dataAddedFrom, dataAddedRange)
                                }
                                // homePaginatedPosts is replaced by this page alone, so the cache
                                // walk restarts at its first post.
                                homePaginatedPosts.clear()
                                homePaginatedPosts.addAll(response.body()!!.result)
                                // Only page 0 clears the application's concatenatingMediaSource;
                                // later pages leave it as it is.
                                if (page_count == 0){
                                    (requireContext().applicationContext as VoxoApplication).concatenatingMediaSource.clear()
                                }
                                // For page 0 the spinner stays up until setAdapter runs after
                                // caching.
                                downloadCache(page_count)
                            } else {
                                // Status false on page 0 means there are no posts at all, so the
                                // spinner goes and the empty label shows. On a later page it marks
                                // the end: page_number is not stepped back, and loadMoreData
                                // refuses further pages.
                                if (page_count == 0) {
                                    requireView().findViewById<MKLoader>(R.id.progress_bar).visibility = View.GONE
                                    requireView().findViewById<CustomTextViewMedium>(R.id.no_data_found).visibility = View.VISIBLE
                                } else {
                                    isLastPage = true
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        view?.let {
                            it.findViewById<MKLoader>(R.id.progress_bar).visibility = View.GONE
                            HelperClass.snackbar(activity, it.findViewById(R.id.main_layout), getString(R.string.try_again))
                        }
                    }
                }

                // Steps page_number back so the same page is asked for next time. For example,
                // load-more moved it from 2 to 3 and page 3 failed, so it returns to 2 and the
                // next load-more asks for 3 again. Page 0, or a page_number that has moved on, is
                // left alone.
                override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
                    isLoading = false
                    if (page_count > 0 && page_number == page_count) page_number -= 1
                    // The counters are set above before this check, since the view may be gone by
                    // the time the reply arrives.
                    if (view == null) return
                    requireView().findViewById<MKLoader>(R.id.progress_bar).visibility = View.GONE
                    HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.try_again))
                    t.printStackTrace()
                }
            })
        } else {
            // Same step-back as in onFailure, here without any request having been sent.
            if (page_count > 0 && page_number == page_count) page_number -= 1
            requireView().findViewById<MKLoader>(R.id.progress_bar).visibility = View.GONE
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }

    /**
     * Starts caching the videos of the latest page. It resets the counter, asks the application to
     * build its factories, and lets createDownloadRequest begin at post 0. It then queues every
     * post of the page that is not yet downloaded and swaps in a new listener that advances
     * through the first five posts and shows the list.
     */
    private fun downloadCache(page_count: Int) {
        currentCachePoint = 0
        try {
            val downloadManager: DownloadManager = (requireActivity().applicationContext as VoxoApplication).downloadManager
            (requireContext().applicationContext as VoxoApplication).buildDataSourceFactory()
            (requireContext().applicationContext as VoxoApplication).buildDataSourceFactoryWithSimpleCache()
            (requireContext().applicationContext as VoxoApplication).buildRenderersFactory(false)
            val downloadTracker = (requireContext().applicationContext as VoxoApplication).downloadTracker
            createDownloadRequest(downloadTracker, page_count)
            // Each request uses the post URL as its id and the HLS type, with no stream keys, no
            // custom cache key and no data bytes.
            for (i in 0..homePaginatedPosts.size-1) {
                Log.d(TAG, "$i started")
                if (!downloadTracker.isDownloaded(Uri.parse(homePaginatedPosts[i].content_url))) {
                    CustomDownloadService.sendAddDownload(activity,
                        MyDownloadService::class.java,
                        DownloadRequest(homePaginatedPosts[i].content_url,
                            DownloadRequest.TYPE_HLS,
                            Uri.parse(homePaginatedPosts[i].content_url),
                            Collections.emptyList(),
                            null,
                            null),
                        false)
                }
                else{
                    Log.d(TAG, "$i Already downloaded")
                }
            }
            // The previous page's listener is removed first; otherwise it would keep advancing
            // currentCachePoint and calling setAdapter.
            cacheListener?.let { downloadManager.removeListener(it) }
            val listener = object :
                DownloadManager.Listener {
                override fun onDownloadChanged(downloadManager: DownloadManager, download: Download) {
                    // Completed and failed downloads both count, so one failing video does not
                    // hold the list back. Example with three posts, none cached: the first event
                    // moves the counter to 1 and requests post 1, and the second moves it to 2 and
                    // requests post 2. The third moves it to 3, which is not below the size, so
                    // setAdapter runs.
                    if (download.state == Download.STATE_COMPLETED || download.state == Download.STATE_FAILED) {
                        Log.d(TAG, "Download completed: ")
                        currentCachePoint += 1
                        // Every download the manager reports as completed or failed bumps the
                        // counter, whichever post it belongs to. The list is shown once, on the
                        // fifth; later ones on the same page do nothing, because the counter has
                        // passed both branches.
                        if (currentCachePoint == 4 + 1) {
                            setAdapter(page_count)
                        }
                        else if (currentCachePoint <= 4) {
                            if (currentCachePoint < homePaginatedPosts.size) {
                                createDownloadRequest(downloadTracker, page_count)
                            }
                            else{
                                setAdapter(page_count)
                            }
                        }
                    }
                    else if (download.state == Download.STATE_DOWNLOADING) {
                        Log.d(TAG, "Downloading: ")
                    }
                }
            }
            cacheListener = listener
            downloadManager.addListener(listener)
        }
        catch (e: Exception){
            // An empty page makes createDownloadRequest read past the end of homePaginatedPosts.
            // That exception, like any other here, is only logged, and setAdapter is not reached.
            Log.d(TAG, "$e")
        }
    }

    // Caches the posts one by one, up to the fifth, then shows the list
    private fun createDownloadRequest(downloadTracker: DownloadTracker,  page_count: Int){
        val requestData = byteArrayOf(-128, -121, 0, 121)
        if (!downloadTracker.isDownloaded(Uri.parse(homePaginatedPosts[currentCachePoint].content_url))) {
            // Unlike the requests queued in downloadCache, this one carries requestData as its
            // data bytes.
            CustomDownloadService.sendAddDownload(activity,
                MyDownloadService::class.java,
                DownloadRequest(homePaginatedPosts[currentCachePoint].content_url,
                    DownloadRequest.TYPE_HLS,
                    Uri.parse(homePaginatedPosts[currentCachePoint].content_url),
                    Collections.emptyList(),
                    null,
                    requestData),
                false)
        }
        else{
            Log.d(TAG, "$currentCachePoint Already downloaded")
            currentCachePoint += 1
            if (currentCachePoint <= 4) {
                if (currentCachePoint < homePaginatedPosts.size) {
                    createDownloadRequest(downloadTracker, page_count)
                }
                else{
                    // A page shorter than the walk ends here. For example, two cached posts bring
                    // the counter to 2, which is not below the size, so the list is shown.
                    setAdapter(page_count)
                }
            }
            else{
                setAdapter(page_count)
            }
        }
    }

    /**
     * Shows the list once caching allows. Autoplay is posted to the main looper, so playVideo runs
     * after the current message has finished setting up the list.
     */
    private fun setAdapter(page_count : Int){
        requireView().findViewById<CustomTextViewMedium>(R.id.no_data_found).visibility = View.GONE
        // Branches on the field page_number, not on the page_count argument. Later pages were
        // inserted when they arrived. Page 0 builds a new adapter over homeAllPosts, and the
        // recycler keeps the same list as its media objects.
        if (page_number == 0) {
            requireView().findViewById<MKLoader>(R.id.progress_bar).visibility = View.GONE
            requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView).setMediaObjects(homeAllPosts)
            mAdapter = MediaRecyclerAdapterFullScreen(homeAllPosts, activity)
            requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView).adapter = mAdapter
        }
        // If the fragment is not showing, firstTime stays true, so the next call made while
        // showing autoplays instead.
        if (firstTime) {
            if (isShowing) {
                Handler(Looper.getMainLooper()).post { requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView).playVideo(false) }
                firstTime = false
            }
        }
    }


    /**
     * One-step upload of a post with all its fields in one multipart request. Each outcome is sent
     * as an UPLOAD_POST_RESULT broadcast on the activity: HTTP_UNAUTHORIZED_USER for 401, SUCCESS,
     * the server's message, Cancelled or Uploading Aborted. Both callbacks clear the upload flags
     * first.
     */
    private fun uploadFile(user_id : RequestBody, category_id: RequestBody, content_type: RequestBody, content: MultipartBody.Part,
                           title : RequestBody, description : RequestBody, channelId : RequestBody, location  : RequestBody,
                           lat: RequestBody, lng: RequestBody, height: RequestBody, width: RequestBody){
        if (HelperClass.getNetworkInfo(activity)) {
            call = ApiServices.apiService().create(
                ApiInterface::class.java).uploadTalent(user_id, category_id, content_type, content, title, description, channelId, location, lat, lng, height, width
            )
            call.enqueue(object : Callback<UploadPostModel> {
                override fun onResponse(call: Call<UploadPostModel>, response: Response<UploadPostModel>) {
                    isUploadingPost = false
                    HelperClass.isUploadingPost(false, activity)
                    if (response.code() == 401){
                        val broadcastIntent = Intent("UPLOAD_POST_RESULT")
                        val bundle = Bundle()
                        bundle.putString("UPLOAD_POST_RESULT", "HTTP_UNAUTHORIZED_USER")
                        broadcastIntent.putExtras(bundle)
                        requireActivity().sendBroadcast(broadcastIntent)
                    }
                    else{
                        if (response.body()!!.status!!){
                            val broadcastIntent = Intent("UPLOAD_POST_RESULT")
                            val bundle = Bundle()
                            bundle.putString("UPLOAD_POST_RESULT", "SUCCESS")
                            broadcastIntent.putExtras(bundle)
                            requireActivity().sendBroadcast(broadcastIntent)
                        }
                        else{
                            val broadcastIntent = Intent("UPLOAD_POST_RESULT")
                            val bundle = Bundle()
                            bundle.putString("UPLOAD_POST_RESULT", response.body()!!.message)
                            broadcastIntent.putExtras(bundle)
                            requireActivity().sendBroadcast(broadcastIntent)
                        }
                    }
                }

                // call.isCanceled tells a user cancel apart from a network or other failure.
                override fun onFailure(call: Call<UploadPostModel>, t: Throwable) {
                    isUploadingPost = false
                    HelperClass.isUploadingPost(false, activity)
                    if (call.isCanceled){
                        val broadcastIntent = Intent("UPLOAD_POST_RESULT")
                        val bundle = Bundle()
                        bundle.putString("UPLOAD_POST_RESULT", "Cancelled")
                        broadcastIntent.putExtras(bundle)
                        requireActivity().sendBroadcast(broadcastIntent)
                    }
                    else{
                        val broadcastIntent = Intent("UPLOAD_POST_RESULT")
                        val bundle = Bundle()
                        bundle.putString("UPLOAD_POST_RESULT", "Uploading Aborted")
                        broadcastIntent.putExtras(bundle)
                        requireActivity().sendBroadcast(broadcastIntent)
                    }


                }
            })
        } else {
            // Without a network nothing is sent and the upload flags keep their values.
            requireView().findViewById<CardView>(R.id.uploadingTalentProgressLayout).visibility = View.GONE
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }

    /**
     * Sends the video alone and records its progress in HelperClass flags. In flight, uploading
     * and started are true and completed is false; on success, uploading and started are false,
     * completed is true and the returned id is stored. A server rejection leaves all three false
     * and reports the message, and a transport failure also clears the video-only and upload-post
     * flags.
     */
    private fun uploadFileOnly(content_type: RequestBody, content: MultipartBody.Part, height: RequestBody, width: RequestBody){
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.isUploadingVideoUploading(true ,activity)
            HelperClass.isUploadingVideoStarted(true ,activity)
            HelperClass.isUploadingVideoCompleted(false ,activity)
            isOnlyVideoUploading = true
            // Kept so cancelUploading can cancel it; only the latest call is held.
            callVideoOnly = ApiServices.apiService().create(ApiInterface::class.java).uploadTalentVideoOnly(content_type, content, height, width)
            callVideoOnly!!.enqueue(object : Callback<UploadVideoOnlyModel> {
                override fun onResponse(call: Call<UploadVideoOnlyModel>, response: Response<UploadVideoOnlyModel>) {
                    isOnlyVideoUploading = false
                    // Clearing this lets handleUploadTalentIntent send the details itself when
                    // they arrive later.
                    HelperClass.isUploadingVideoOnly(false, activity)
                    HelperClass.isUploadingVideoUploading(false ,activity)
                    // A 401 is only broadcast; the started and completed flags keep their
                    // in-flight values.
                    if (response.code() == 401){
                        Log.d("UploadPercentage", ":= UNAUTHORIZED" )
                        val broadcastIntent = Intent("UPLOAD_POST_RESULT")
                        val bundle = Bundle()
                        bundle.putString("UPLOAD_POST_RESULT", "HTTP_UNAUTHORIZED_USER")
                        broadcastIntent.putExtras(bundle)
                        requireActivity().sendBroadcast(broadcastIntent)
                    }
                    else{
                        if (response.body()?.status == true){
                            HelperClass.isUploadingVideoStarted(false ,activity)
                            HelperClass.isUploadingVideoCompleted(true ,activity)
                            val videoUploadResult = response.body()!!.result
                            // Stored before the check below, so handleUploadTalentIntent can use
                            // it if the details arrive later.
                            HelperClass.setUploadedVideoId(videoUploadResult.id, activity)
                            // True when handleUploadTalentIntent has already stored the post
                            // details; the second step then starts straight away.
                            if (HelperClass.isUploadingPost(activity)) {
                                val category_id = HelperClass.getPostCategoryId(activity)
                                val title = HelperClass.getPostTitle(activity)
                                val description = HelperClass.getPostDescription(activity)
                                val location = HelperClass.getPostLocation(activity)
                                val lat = HelperClass.getPostLat(activity)
                                val lng = HelperClass.getPostLng(activity)
                                val channelId = HelperClass.getPostChannelId(activity)
                                val video_id = HelperClass.getUploadedVideoId(activity)
                                updateUploadedFileOnly(
                                    category_id,
                                    title,
                                    description,
                                    location,
                                    lat,
                                    lng,
                                    channelId,
                                    video_id
                                )
                            }
                        }
                        else{
                            HelperClass.isUploadingVideoStarted(false, activity)
                            HelperClass.isUploadingVideoCompleted(false ,activity)
                            requireView().findViewById<CardView>(R.id.uploadingTalentProgressLayout).visibility = View.GONE
                            // Falls back to the try-again text when the body or its message is
                            // missing.
                            HelperClass.showSimpleAlertDialog(activity, response.body()?.message ?: getString(R.string.try_again))
                            val broadcastIntent = Intent("UPLOAD_POST_RESULT")
                            val bundle = Bundle()
                            bundle.putString("UPLOAD_POST_RESULT", response.body()?.message ?: getString(R.string.try_again))
                            broadcastIntent.putExtras(bundle)
                            requireActivity().sendBroadcast(broadcastIntent)
                        }
                    }
                }

                // Clears every upload flag, including upload-post, and hides the card; isCanceled
                // picks the snackbar text.
                override fun onFailure(call: Call<UploadVideoOnlyModel>, t: Throwable) {
                    isOnlyVideoUploading = false
                    isUploadingPost = false
                    HelperClass.isUploadingVideoOnly(false, activity)
                    HelperClass.isUploadingPost(false, activity)
                    HelperClass.isUploadingVideoStarted(false, activity)
                    HelperClass.isUploadingVideoCompleted(false ,activity)
                    HelperClass.isUploadingVideoUploading(false ,activity)
                    requireView().findViewById<CardView>(R.id.uploadingTalentProgressLayout).visibility = View.GONE
                    if (call.isCanceled){
                        HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), "Canceled")
                    }
                    else{
                        HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), "Uploading Aborted")
                    }
                    Log.d("UploadPercentage", ":= FAILURE  : " + t)

                }
            })
        } else {
            requireView().findViewById<CardView>(R.id.uploadingTalentProgressLayout).visibility = View.GONE
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }

    /**
     * Second step: sends the user id, the stored details and the uploaded video's id, and leaves
     * the result, the card and the flags to UpdateUploadedFileCallback. Without a network it hides
     * the card and keeps the flags.
     */
    private fun updateUploadedFileOnly(category_id: String, title: String, description: String,  location: String, lat: String, lng: String, channelId: String, video_id: String){
        if (HelperClass.getNetworkInfo(activity)) {
            val call = ApiServices.apiService().create(ApiInterface::class.java).updateTalentVideoOnly(
                HelperClass.getUserID(activity), category_id, title, description, location, lat, lng, channelId, video_id
            )
            call.enqueue(UpdateUploadedFileCallback(this))
        } else {
            requireView().findViewById<CardView>(R.id.uploadingTalentProgressLayout).visibility = View.GONE
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }

    /**
     * Stops playback, and autoplay through isShowing, while the tab is not in front.
     */
    override fun onPause() {
        super.onPause()
        isShowing = false
        val exoPlayerView = requireView().findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView)
        exoPlayerView?.onPausePlayer()
    }

    /**
     * ProgressRequestBody's error and finish notices are not acted on; the Retrofit callbacks
     * report the outcome.
     */
    override fun onError() {

    }

    override fun onFinish() {

    }

    /**
     * Confirmation dialog that back presses and outside taps cannot dismiss. Yes closes it and
     * calls cancelUploading; no only closes it.
     */
    private fun askToCancelUploading() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val dialog_icon = dialog.findViewById<ImageView>(R.id.dialog_icon)
        val layoutParams = dialog_icon.layoutParams
        // 70 dp is converted to pixels by the screen density, for example 210 px at density 3, and
        // then rounded.
        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            70f,
            resources.displayMetrics
        ).roundToInt()
        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            70f,
            resources.displayMetrics
        ).roundToInt()
        dialog_icon.requestLayout()
        dialog_icon.setImageResource(R.drawable.ic_cancel)
        HelperClass.setImageTintPrimary(dialog_icon)
        val dialog_title = dialog.findViewById<TextView>(R.id.dialog_title)
        dialog_title.text = getString(R.string.do_you_want_cancle_uploading)
        val yesButton = dialog.findViewById<Button>(R.id.yes)
        val noButton = dialog.findViewById<Button>(R.id.cancel)
        yesButton.setOnClickListener {
            dialog.dismiss()
            cancelUploading()
        }
        noButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Success dialog whose only exit is OK, which also reloads the list from page 0 through
     * refreshTalentData.
     */
    internal fun showSuccessMessage(message: String) {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.success_dialog)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val dialog_title = dialog.findViewById<TextView>(R.id.dialog_title)
        dialog_title.text = message
        dialog.findViewById<Button>(R.id.ok).setOnClickListener {
            dialog.dismiss()
            refreshTalentData()
        }
        dialog.show()
    }

    /**
     * Sets the bar on the calling thread and posts the label text, such as 42%, to the UI thread.
     */
    override fun onProgressUpdate(percentage: Int) {
        requireView().findViewById<ProgressBar>(R.id.talentUploadProgress).progress = percentage
        requireActivity().runOnUiThread { requireView().findViewById<CustomTextViewRegular>(R.id.upload_talent_percentage).text = "$percentage%" }
    }

    /**
     * Restarts the video-only upload from what HelperClass stored: type, file path, title and
     * size. Only a talent type uploads, but the card is shown and isOnlyVideoUploading is set for
     * any type.
     */
    fun reUploading() {
        val fileOrPostType = HelperClass.getPostPostType(activity)
        if (fileOrPostType == "talent") {
            val type = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getPostPostType(activity))
            val file = File(HelperClass.getFileAbsolutePath(activity))
            val fileBody =
                ProgressRequestBody(file,
                    "video/mp4"
                    , this)
            val filePart =
                MultipartBody.Part.createFormData("content", file.name, fileBody)
            requireView().findViewById<CustomTextViewRegular>(R.id.talent_title).text = "Uploading ".plus(HelperClass.getPostTitle(activity))
            val height = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getPostHeight(activity))
            val width = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getPostWidth(activity))
            uploadFileOnly(type, filePart, height, width)
        }
        isOnlyVideoUploading = true
        requireView().findViewById<CardView>(R.id.uploadingTalentProgressLayout).visibility = View.VISIBLE
        YoYo.with(Techniques.SlideInDown).duration(1000).playOn(requireView().findViewById(R.id.uploadingTalentProgressLayout))
    }

    /**
     * Cancels the video-only call if there is one; its onFailure then reports Canceled and clears
     * the flags. Both branches below end with the stored upload preferences cleared, because
     * removeUploadedVideoOnly only clears them.
     */
    fun cancelUploading(){
        callVideoOnly?.cancel()
        requireView().findViewById<CardView>(R.id.uploadingTalentProgressLayout).visibility = View.GONE
        if (HelperClass.getUploadedVideoId(activity).isNotBlank()){
            removeUploadedVideoOnly(HelperClass.getUploadedVideoId(activity))
        }
        else{
            HelperClass.clearUploadingPostPrefrences(activity)
        }
    }

    private fun removeUploadedVideoOnly(videoID: String){
        HelperClass.clearUploadingPostPrefrences(activity)
    }

    /**
     * Restarts the feed: page 0, autoplay allowed again, rows cleared and the adapter told before
     * the new request. Needs init to have run, since homeAllPosts is created there.
     */
    fun refreshTalentData(){
        page_number = 0
        firstTime = true
        homeAllPosts.clear()
        mAdapter?.notifyDataSetChanged()
        getTalentScreenData(page_number)
    }

    /**
     * isShowing becomes true here even before init has run.
     */
    override fun onResume() {
        super.onResume()
        isShowing = true
        if (!isUploadingPost) {
            if (HelperClass.isUploadingVideoOnly(activity)) {
                val fileOrPostType = HelperClass.getPostPostType(activity)
                if (fileOrPostType == "talent") {
                    val file = File(HelperClass.getFileAbsolutePath(activity))
                    if (file.exists()) {

                    }
                }

            }
        }
    }

    /**
     * Releases the player while the view still exists.
     */
    override fun onDestroyView() {
        view?.findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView)?.releasePlayer()
        super.onDestroyView()
    }

    /**
     * Detaches the cache listener from the application's download manager, which outlives this
     * fragment. An upload still in flight is recorded as started, not completed and not uploading.
     * The onCreate receivers are unregistered before the init ones, so when init never ran, the
     * first init receiver throws IllegalArgumentException only after those five are gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        cacheListener?.let { (requireActivity().applicationContext as VoxoApplication).downloadManager.removeListener(it) }
        // By onDestroy the view has been destroyed, so view is null and this line does nothing.
        view?.findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView)?.releasePlayer()
        if (isOnlyVideoUploading) {
            HelperClass.isUploadingVideoStarted(true, activity)
            HelperClass.isUploadingVideoCompleted(false ,activity)
            HelperClass.isUploadingVideoUploading(false ,activity)
        }
        try {
            requireActivity().unregisterReceiver(thisFragmentSelected)
            requireActivity().unregisterReceiver(uploadTalent)
            requireActivity().unregisterReceiver(cancelTalentUploading)
            requireActivity().unregisterReceiver(uploadVideoOnlyBroadcast)
            requireActivity().unregisterReceiver(refreshTalentHomeFragment)
            requireActivity().unregisterReceiver(loadMoreData)
            requireActivity().unregisterReceiver(reachedatBottom)
            requireActivity().unregisterReceiver(postLikeDislike)
            requireActivity().unregisterReceiver(commentOnPost)
            requireActivity().unregisterReceiver(talentPostHide)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }


    /**
     * Runs queued jobs through a Handler whose no-argument constructor binds it to the looper of
     * the thread that first touches this object. Each pass runs jobs until they have used 4 ms in
     * total, and the rest wait for the next frame, where ProcessJobsAction resets the count.
     * Example with 3 ms jobs: the first leaves elapsed at 3,000,000 ns and the second at
     * 6,000,000, which is over 4,000,000, so a third job waits for the next frame.
     */
    object UIJobScheduler {
        private val jobQueue = ArrayDeque<(() -> Unit)>()
        /**
         * Budget in milliseconds, compared with nanoseconds by multiplying by 1e6.
         */
        private val MAX_JOB_TIME_MS: Float = 4.0F
        /**
         * Nanoseconds used by jobs since the last reset; internal so that ProcessJobsAction can
         * zero it.
         */
        internal var elapsed : Long = 0
        private val isOverMaxTime: Boolean
            get() = elapsed > MAX_JOB_TIME_MS * 1e6f
        private val handler = Handler()
        /**
         * Only the job that makes the queue non-empty posts a pass; later jobs join a queue that
         * the pending pass or frame callback will drain.
         */
        fun submitJob(job: (() -> Unit)) {
            jobQueue.add(job)
            if (jobQueue.size == 1) {
                handler.post { processJobs() }
            }
        }

        /**
         * Defers the callback to the next frame of the calling thread's Choreographer.
         */
        private fun onNextFrame(callback: () -> Unit) {
            Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    callback.invoke()
                }
            })
        }
        /**
         * Runs jobs while any remain and the budget is not spent, timing each with
         * System.nanoTime. A job that runs long still finishes, so a pass can go past 4 ms.
         */
        internal fun processJobs() {
            while (jobQueue.isNotEmpty() && !isOverMaxTime) {
                val start = System.nanoTime()
                jobQueue.poll().invoke()
                elapsed += System.nanoTime() - start
            }

            if (jobQueue.isEmpty()) {
                // elapsed is reset when the queue has been drained, and by ProcessJobsAction
                // before the next frame's pass.
                elapsed = 0
            } else {
                if (isOverMaxTime) {
                    onNextFrame(ProcessJobsAction)
                }
            }
        }
    }

    /**
     * Stores both values under the keys that onCreate reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            TalentFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
