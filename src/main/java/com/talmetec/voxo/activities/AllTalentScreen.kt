/*
 * Shows a vertical, one-item-per-screen feed of talent videos, starting with the post passed in
 * the launching Intent and appending pages of related posts fetched with Retrofit. Paging is
 * driven by broadcasts: LOAD_MORE_DATA advances page_number and queues a fetch through
 * UIJobScheduler. Each successful response is appended to homeAllPosts, which the adapter shares,
 * and is then handed to downloadCache. downloadCache queues HLS downloads for the page and counts
 * completed or failed downloads through a single DownloadManager listener kept in cacheListener.
 * Other broadcasts update like and comment counts or remove a post in place, and isLoading both
 * prevents overlapping fetches and blocks touch scrolling.
 */
package com.talmetec.voxo.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.MediaRecyclerAdapterFullScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.language.VoxoApplication
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result
import com.talmetec.voxo.services.CustomDownloadService
import com.talmetec.voxo.services.DownloadTracker
import com.talmetec.voxo.services.MyDownloadService
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest

import kotlinx.android.synthetic.main.activity_all_talent_screen.*

import java.util.ArrayDeque
import java.util.Collections
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllTalentScreen : AppBaseActivity() {

    /**
     * Every post shown by the feed, in display order; index 0 is the post built from the Intent,
     * and the adapter and the receivers index into this same list by position.
     */
    private lateinit var homeAllPosts: ArrayList<Result>
    /**
     * Holds only the most recent page's results; downloadCache and createDownloadRequest index
     * into it, so it is cleared and refilled on each successful response.
     */
    private lateinit var homePaginatedPosts: ArrayList<Result>
    /**
     * True from the moment a fetch is queued until its response or failure arrives; while it is
     * set, further LOAD_MORE_DATA broadcasts are ignored and touches on the list are consumed.
     */
    private var isLoading = false
    /**
     * The page requested last, where 0 is the first related page; it is rolled back by one when
     * that page's request fails, so the next broadcast retries it.
     */
    private var page_number: Int = 0
    val activity = this
    private var TAG = "AllTalentScreen"
    private var mAdapter: MediaRecyclerAdapterFullScreen? = null
    /**
     * Set when a later page comes back with a false status; it stops paging and makes
     * REACHED_AT_BOTTOM show the no-more-posts snackbar.
     */
    private var isLastPage = false
    /**
     * Lets setAdapter build the adapter and start playback only once; the call from init clears
     * it.
     */
    private var firstTime = true
    var selectedVideoId = ""
    var selectedCatId = ""
    /**
     * Index into homePaginatedPosts of the video that createDownloadRequest handles next; the
     * listener also uses it as a count of finished downloads. It is reset to 0 for each page.
     */
    var currentCachePoint = 0
    /**
     * Start position and count passed to notifyItemRangeInserted; for example, with only the
     * Intent post shown and a page of 10, rows 1 through 10 are inserted.
     */
    var dataAddedFrom = 0
    var dataAddedRange = 0
    /**
     * Kept so the previous page's listener can be removed before a new one is added, and so
     * onDestroy can detach it from the application-wide DownloadManager.
     */
    private var cacheListener: DownloadManager.Listener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_talent_screen)
        init()
    }

    private fun init() {

        progress_bar.visibility = View.VISIBLE
        no_data_found.visibility = View.GONE

        homeAllPosts = ArrayList()
        homePaginatedPosts = ArrayList()

        val i = intent
        // Both ids are reused unchanged as the video and category for every page request.
        selectedVideoId = i.getStringExtra("POST_ID")
        selectedCatId = i.getStringExtra("category_id")
        // The launching post is rebuilt from Intent extras so it can be shown at once, before any
        // network response.
        val result = Result()
        result?._id = i.getStringExtra("POST_ID")
        result?.content_type = "video"
        result?.content_url = i.getStringExtra("VIDEO_LINK")
        result?.content_type = i.getStringExtra("application/x-www-form-urlencoded")
        result?.thumbnail = i.getStringExtra("POST_THUMBNAIL")
        result?.user_profile_pic = i.getStringExtra("user_image")
        result?.title = i.getStringExtra("POST_TITLE")
        result?.user_name = i.getStringExtra("USER_NAME")
        result?.created_at = i.getStringExtra("POST_TIME")
        result?.views = i.getIntExtra("POST_VIEWS", 0)
        result?.description = i.getStringExtra("POST_DESCRIPTION")
        result?.like_status = i.getIntExtra("LIKE_STATUS", 0)
        result?.like_counts = i.getIntExtra("POST_LIKE_COUNT", 0)
        result?.comment_counts = i.getIntExtra("POST_COMMENT_COUNT", 0)
        result?.user_id = i.getStringExtra("POST_USER_ID")
        result!!.channel_id = i.getStringExtra("CHANNEL_ID")
        homeAllPosts!!.add(result)
        // page_number is still 0 and firstTime is true here, so this call creates the adapter over
        // the one-item list and schedules playback.
        setAdapter(page_number)
        // Block scrolling while a page is being loaded
        exoPlayerTalentRecyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?) = isLoading
        })
        // These two broadcasts are registered without flags, unlike the three below, which are
        // registered as not exported.
        activity.registerReceiver(loadMoreData, IntentFilter("LOAD_MORE_DATA"))
        activity.registerReceiver(reachedatBottom, IntentFilter("REACHED_AT_BOTTOM"))
        ContextCompat.registerReceiver(activity, postLikeDislike, IntentFilter("TALENT_LIKE_DISLIKE"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(activity, commentOnPost, IntentFilter("NEW_COMMENT_ADDED"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(activity, talentPostHide, IntentFilter("POST_HIDE_FROM_TALENT"), ContextCompat.RECEIVER_NOT_EXPORTED)

        exoPlayerTalentRecyclerView.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        exoPlayerTalentRecyclerView.isNestedScrollingEnabled = true

        // Fetches page 0 of related posts; the results are appended after the Intent post.
        getTalentScreenData(selectedVideoId,selectedCatId, page_number)

        try {
            // Snaps scrolling so that one item fills the screen at a time.
            val pagerSnapHelper = PagerSnapHelper()
            pagerSnapHelper.attachToRecyclerView(exoPlayerTalentRecyclerView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val loadMoreData = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Ignored while a fetch is in flight or after the last page, so repeated
            // bottom-of-list broadcasts trigger at most one request.
            if (isLoading || isLastPage) return
            page_number += 1
            isLoading = true
            // Runs the request through the frame-budgeted queue on the main thread instead of
            // directly inside onReceive.
            UIJobScheduler.submitJob {
                getTalentScreenData(selectedVideoId,selectedCatId, page_number)
            }
        }
    }

    private val reachedatBottom = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only reports the end of the feed; loading the next page is left to LOAD_MORE_DATA.
            if (isLastPage)
                HelperClass.snackbar(activity, main_layout, getString(R.string.no_more_talent_post))
        }
    }

    /**
     * Requests page page_count of related talent posts for the given video and category, sending
     * the user's auth token, the user id and the device's time zone id, and appends the results on
     * success. With no network it only resets the loading state and shows a snackbar.
     */
    fun getTalentScreenData(video_id: String, cat_id: String, page_count: Int) {
        if (HelperClass.getNetworkInfo(activity)) {

            if (page_count > 0) {
                addLoadingData()
            }
            Log.d(TAG, video_id)
            Log.d(TAG, cat_id)
            Log.d(TAG, HelperClass.getUserID(activity))
            // Also set here for page 0, which is not requested through loadMoreData.
            isLoading = true

            val apiService = ApiServices.apiService().create(ApiInterface::class.java)
            val timeZone = TimeZone.getDefault()
            val call = apiService.getRelatedVideos(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    video_id,
                    cat_id,
                    "talent",
                    page_count,
                    HelperClass.getUserID(activity),
                    timeZone.id
            )

            call.enqueue(object : Callback<HomeListingModel> {
                override fun onResponse(
                        call: Call<HomeListingModel>?,
                        response: Response<HomeListingModel>?
                ) {
                    try {

                        if (page_count > 0) {
                            removeLoadingData()
                        }
                        isLoading = false

                        // A 401 logs the user out without touching the list; a null response or
                        // body throws, and the catch below handles it with a retry snackbar.
                        if (response!!.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status) {
                                isLastPage = false
                                // Captured before addAll so that the inserted range matches the
                                // new rows.
                                dataAddedFrom = homeAllPosts.size
                                dataAddedRange = response.body()!!.result.size
                                homeAllPosts!!.addAll(response.body()!!.result)
                                // The adapter reads homeAllPosts, so the list is told of the new
                                // rows as they are added, not after their videos are cached.
                                exoPlayerTalentRecyclerView.adapter!!.notifyItemRangeInserted(dataAddedFrom, dataAddedRange)
                                homePaginatedPosts.clear()
                                homePaginatedPosts.addAll(response.body()!!.result)
                                // A fresh first page clears the application's shared concatenating
                                // media source before new videos are cached.
                                if (page_count == 0) {
                                    val application = activity.applicationContext as VoxoApplication
                                    application.concatenatingMediaSource.clear()
                                }
                                downloadCache(page_count)
                            } else {
                                // A false status on page 0 means there is nothing to show beyond
                                // the Intent post, so only the spinner is hidden; on a later page
                                // it marks the end of the feed.
                                if (page_count == 0)
                                    progress_bar.visibility = View.GONE
                                else
                                    isLastPage = true
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        progress_bar.visibility = View.GONE
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
                    }
                }

                override fun onFailure(call: Call<HomeListingModel>?, t: Throwable?) {
                    isLoading = false
                    // Undoes the increment only when no newer page has been requested since; for
                    // example, page 3 failing while page_number is 3 rolls it back to 2, so the
                    // next LOAD_MORE_DATA asks for page 3 again.
                    if (page_count > 0 && page_number == page_count) page_number -= 1
                    progress_bar.visibility = View.GONE
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))
                    t!!.printStackTrace()
                }
            })
        } else {
            isLoading = false
            if (page_count > 0 && page_number == page_count) page_number -= 1
            progress_bar.visibility = View.GONE
            HelperClass.snackbar(
                    activity,
                    main_layout,
                    getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Queues downloads for every post in the latest page that is not already cached, then counts
     * finished downloads until five have completed or failed. Any exception, including indexing
     * into an empty page, is caught and only logged.
     */
    private fun downloadCache(page_count: Int) {
        currentCachePoint = 0

        try {
            val downloadManager =
                    (activity.applicationContext as VoxoApplication).downloadManager
            val downloadTracker =
                    (activity.applicationContext as VoxoApplication).downloadTracker

            // Handles index 0 first, which may skip ahead over already cached posts before the
            // loop runs.
            createDownloadRequest(downloadTracker, page_count)
            for (i in 0 until homePaginatedPosts.size) {
                Log.d(TAG, "$i started")
                val download = downloadTracker.isDownloaded(Uri.parse(homePaginatedPosts[i].content_url))
                if (!download) {
                    // The url serves as both the request id and its uri; the request is typed as
                    // HLS and has no stream keys.
                    val downloadRequest = DownloadRequest(
                            homePaginatedPosts[i].content_url,
                            DownloadRequest.TYPE_HLS,
                            Uri.parse(homePaginatedPosts[i].content_url),
                            Collections.emptyList(),
                            null,
                            null
                    )
                    CustomDownloadService.sendAddDownload(activity, MyDownloadService::class.java, downloadRequest, false)
                } else {
                    Log.d(TAG, "$i Already downloaded")
                }
            }

            // Show the new page once the first five videos are cached or have failed
            cacheListener?.let { downloadManager.removeListener(it) }
            val listener = object : DownloadManager.Listener {
                override fun onDownloadChanged(downloadManager: DownloadManager?, download: Download?) {
                    // The listener sees every download of the shared manager, not only this
                    // page's, and both completion and failure count as progress.
                    if (download!!.state == Download.STATE_COMPLETED || download.state == Download.STATE_FAILED) {
                        Log.d(TAG, "Download completed: ")
                        currentCachePoint += 1

                        // At five, or once fewer than five posts exist and all of them have been
                        // reached, setAdapter is called; below five, createDownloadRequest handles
                        // the next index.
                        if (currentCachePoint == 5)
                            setAdapter(page_count)
                        else if (currentCachePoint <= 4) {
                            if (currentCachePoint < homePaginatedPosts.size)
                                createDownloadRequest(downloadTracker, page_count)
                            else
                                setAdapter(page_count)
                        }
                    } else if (download.state == Download.STATE_DOWNLOADING) {
                        Log.d(TAG, "Downloading: ")
                    }
                }
            }
            cacheListener = listener
            downloadManager.addListener(listener)
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * Queues the post at currentCachePoint for download, passing data as the request's data,
     * unless that post is already cached. In that case it advances and recurses, stopping at index
     * 5 or at the end of the page. For example, a page of 3 posts that are all cached moves
     * currentCachePoint to 1, 2 and then 3, and since 3 equals the size, it calls setAdapter.
     */
    private fun createDownloadRequest(downloadTracker: DownloadTracker, page_count: Int) {
        val data = byteArrayOf(
                0x80.toByte(),
                0x87.toByte(),
                0x00.toByte(),
                0x79.toByte()
        )
        if (!downloadTracker.isDownloaded(Uri.parse(homePaginatedPosts[currentCachePoint].content_url))) {
            val downloadRequest = DownloadRequest(
                    homePaginatedPosts[currentCachePoint].content_url,
                    DownloadRequest.TYPE_HLS,
                    Uri.parse(homePaginatedPosts[currentCachePoint].content_url),
                    Collections.emptyList(),
                    null,
                    data
            )
            CustomDownloadService.sendAddDownload(activity, MyDownloadService::class.java, downloadRequest, false)
        } else {
            Log.d(TAG, "$currentCachePoint Already downloaded")
            currentCachePoint += 1
            if (currentCachePoint <= 4) {
                if (currentCachePoint < homePaginatedPosts.size)
                    createDownloadRequest(downloadTracker, page_count)
                else
                    setAdapter(page_count)
            } else {
                setAdapter(page_count)
            }

        }
    }

    /**
     * Acts only on its first call: for page 0 it hides the spinner, hands homeAllPosts to the
     * recycler view and attaches a new adapter over the same list, then posts playVideo. Later
     * calls, such as those from the cache listener, only hide no_data_found.
     */
    private fun setAdapter(page_count: Int) {
        no_data_found.visibility = View.GONE

        if (page_count == 0 && firstTime) {
            progress_bar.visibility = View.GONE
            exoPlayerTalentRecyclerView.setMediaObjects(homeAllPosts)
            mAdapter = MediaRecyclerAdapterFullScreen(homeAllPosts, activity)
            exoPlayerTalentRecyclerView.adapter = mAdapter
        }

        if (firstTime) {
            firstTime = false
            // Posted so that playback starts after the recycler view has laid out its first item.
            exoPlayerTalentRecyclerView.post {
                exoPlayerTalentRecyclerView.playVideo(false)
            }
        }
    }

    private val postLikeDislike = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any value other than 0 or 1 leaves the post unchanged; a missing position defaults
            // to 0.
            val likeDislike = intent.getIntExtra("LIKE_STATUS", 0)
            val position = intent.getIntExtra("POST_POSITION", 0)
            // Positions outside the current list are dropped, for example after a post was hidden.
            if (position !in homeAllPosts.indices) return
            if (likeDislike == 0) {
                // The count is updated in the shared list without notifying the adapter.
                homeAllPosts[position].like_counts = (homeAllPosts[position].like_counts - 1)
                homeAllPosts[position].like_status = 0
            } else if (likeDislike == 1) {
                homeAllPosts[position].like_counts = (homeAllPosts[position].like_counts + 1)
                homeAllPosts[position].like_status = 1
            }
        }
    }

    private val commentOnPost = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only comments sent from this screen are counted, matched on the class's simple name.
            if (intent.getStringExtra("from") == AllTalentScreen::class.java.simpleName) {
                val position = intent.getIntExtra("POST_POSITION", 0)
                if (position !in homeAllPosts.indices) return
                homeAllPosts[position].comment_counts = (homeAllPosts[position].comment_counts + 1)
                exoPlayerTalentRecyclerView.adapter!!.notifyItemChanged(position)
            }
        }
    }

    private val talentPostHide = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val position = intent.getIntExtra("POST_POSITION", 0)
            if (position !in homeAllPosts.indices) return
            // Removing a post shifts every later post up by one, so later position-based
            // broadcasts refer to the new indices.
            homeAllPosts.removeAt(position)
            exoPlayerTalentRecyclerView.adapter!!.notifyItemRemoved(position)
            HelperClass.snackbar(activity, main_layout, getString(R.string.done))
        }
    }

    fun addLoadingData() {

    }

    fun removeLoadingData() {

    }

    override fun onPause() {
        super.onPause()
        // Pauses playback whenever the screen leaves the foreground.
        if (exoPlayerTalentRecyclerView != null)
            exoPlayerTalentRecyclerView.onPausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (exoPlayerTalentRecyclerView != null)
            exoPlayerTalentRecyclerView.releasePlayer()
        // The DownloadManager belongs to the application, so without this step the listener would
        // keep receiving download events after the activity is gone.
        cacheListener?.let { (activity.applicationContext as VoxoApplication).downloadManager.removeListener(it) }
        cacheListener = null
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; these catches keep onDestroy from failing in that case.
        try {
            activity.unregisterReceiver(loadMoreData)
            activity.unregisterReceiver(reachedatBottom)
            activity.unregisterReceiver(postLikeDislike)
            activity.unregisterReceiver(commentOnPost)
            activity.unregisterReceiver(talentPostHide)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    // Runs queued jobs on the main thread, spreading them over frames when a frame's time budget is used up
    object UIJobScheduler {
        /**
         * Per-frame budget in milliseconds; isOverMaxTime compares elapsed nanoseconds against
         * this value times 1e6, that is, 4,000,000 ns.
         */
        private const val MAX_JOB_TIME_MS = 4f

        /**
         * Nanoseconds spent running jobs since the last reset, summed across runs until the queue
         * drains or a new frame starts.
         */
        private var elapsed = 0L
        private val isOverMaxTime: Boolean get() = elapsed > MAX_JOB_TIME_MS * 1e6

        private val jobQueue = ArrayDeque<()->Unit>()
        /**
         * Created with the looper of the thread that first uses the object, which here is the main
         * thread running the receiver.
         */
        private val handler = Handler()

        fun submitJob(job: () -> Unit) {
            jobQueue += job
            // Only the job that makes the queue non-empty posts processJobs; later jobs join the
            // run that is already scheduled.
            if (jobQueue.size == 1)
                handler.post { processJobs() }
        }

        private fun processJobs() {
            // Jobs run one after another until the queue empties or more than 4 ms have been
            // spent; a running job is never interrupted, so one long job can exceed the budget.
            while (jobQueue.isNotEmpty() && !isOverMaxTime) {
                val time = System.nanoTime()
                jobQueue.poll()()
                elapsed += System.nanoTime() - time
            }

            // A drained queue resets the budget; otherwise the remaining jobs wait for the next
            // Choreographer frame, which resets the budget and continues.
            if (jobQueue.isEmpty()) elapsed = 0L
            else if (isOverMaxTime) {
                onNextFrame {
                    elapsed = 0L
                    processJobs()
                }
            }
        }

        private fun onNextFrame(callback: () -> Unit) =
                Choreographer.getInstance().postFrameCallback { callback() }
    }
}
