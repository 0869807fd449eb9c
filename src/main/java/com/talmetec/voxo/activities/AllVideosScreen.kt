/*
 * Shows a vertical video feed that starts with the video described by the launching intent and
 * then appends related videos fetched from the server page by page. Each "LOAD_MORE_DATA"
 * broadcast advances page_number, sets isLoading and queues a fetch through UIJobScheduler, which
 * runs queued jobs on the main thread within a small time budget per frame. getAllVideos clears
 * isLoading when it gets a response, a failure or no network, and rolls page_number back on
 * failure. While isLoading is true, touches on the list are consumed, so it cannot be scrolled.
 */
package com.talmetec.voxo.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Choreographer
import android.view.Gravity
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.MediaRecyclerAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.ArrayDeque
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_all_videos_screen.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllVideosScreen : AppBaseActivity() {

    val activity = this
    /**
     * Created in init; the same list goes to setMediaObjects and to the adapter, and appends to it
     * are followed by notifyItemRangeInserted.
     */
    lateinit var allVideos: ArrayList<Result>
    var mAdapter: MediaRecyclerAdapter? = null
    /**
     * Ensures playVideo is posted only on the first run of the delayed setup.
     */
    var firstTime = true
    var selectedVideoId = ""
    var selectedCatId = ""
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    /**
     * Page 0 is the first request made from init; the receiver increments this before each later
     * request.
     */
    var page_number = 0
    var isScreenLoaded = false

    private val TAG = "AllVideosScreenTag"
    private val delayHandler = Handler()
    /**
     * Ignores the broadcast while a request is in flight or after the last page. isLoading is set
     * before the job is queued, so a second broadcast that arrives before the job runs is also
     * ignored.
     */
    private val loadMoreData: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isScreenLoaded && !isLoading && !isLastPage) {
                page_number++
                isLoading = true
                UIJobScheduler.submitJob {
                    getAllVideos(
                        selectedVideoId,
                        selectedCatId,
                        page_number
                    )
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity.window.run {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(activity, R.color.black)
        }

        setContentView(R.layout.activity_all_videos_screen)
        init()
    }

    private fun init() {
        isScreenLoaded = true
        allVideos = ArrayList()

        // The !! throws if either extra is missing, so both must be supplied by the launching
        // intent.
        selectedVideoId = intent.getStringExtra("POST_ID")!!
        selectedCatId = intent.getStringExtra("category_id")!!

        // The tapped video is built from intent extras as item 0, so it can be shown before any
        // related videos arrive.
        val model = Result().apply {
            _id = intent.getStringExtra("POST_ID")
            content_type = "video"
            content_url = intent.getStringExtra("VIDEO_LINK")
            thumbnail = intent.getStringExtra("POST_THUMBNAIL")
            user_profile_pic = intent.getStringExtra("user_image")
            title = intent.getStringExtra("POST_TITLE")
            user_name = intent.getStringExtra("USER_NAME")
            created_at = intent.getStringExtra("POST_TIME")
            views = intent.getIntExtra("POST_VIEWS", 0)
            description = intent.getStringExtra("POST_DESCRIPTION")
            like_status = intent.getIntExtra("LIKE_STATUS", 0)
            like_counts = intent.getIntExtra("POST_LIKE_COUNT", 0)
            comment_counts = intent.getIntExtra("POST_COMMENT_COUNT", 0)
            user_id = intent.getStringExtra("POST_USER_ID")
            video_height = intent.getStringExtra("VIDEO_HEIGHT")
            video_width = intent.getStringExtra("VIDEO_WIDTH")
            channel_id = intent.getStringExtra("CHANNEL_ID")
        }

        allVideos.add(model)

        allVideoExoPlayerRecyclerView.setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
        allVideoExoPlayerRecyclerView.nestedScrollingEnabled = true

        // The adapter and the fade-in animation are set up 500 ms later on delayHandler; onDestroy
        // removes this runnable if it is still pending.
        delayHandler.postDelayed(Runnable {

            YoYo.with(Techniques.FadeInUp).duration(500).playOn(allVideoExoPlayerRecyclerView)

            allVideoExoPlayerRecyclerView.setMediaObjects(allVideos)
            mAdapter = MediaRecyclerAdapter(allVideos, activity)
            allVideoExoPlayerRecyclerView.adapter = mAdapter

            if(firstTime) {
                // start playback only once the adapter is attached
                Handler(Looper.getMainLooper()).post(Runnable {
                    allVideoExoPlayerRecyclerView.playVideo(false)
                })

                firstTime = false
            }

        }, 500)

        // Registered here and unregistered in onDestroy.
        registerReceiver(loadMoreData, IntentFilter("LOAD_MORE_DATA"))

        // block scrolling while a page is loading
        allVideoExoPlayerRecyclerView.setOnTouchListener { v, event ->
            isLoading
        }

        // The first page is requested directly, not through UIJobScheduler.
        getAllVideos(selectedVideoId, selectedCatId, page_number)
    }

    fun getAllVideos(video_id: String, cat_id: String, page_count: Int) {
        // Offline: no request is made; isLoading is cleared and page_number is rolled back.
        if (HelperClass.getNetworkInfo(activity)) {
            Log.d(TAG, "VideoId: $video_id")
            Log.d(TAG, "CatId: $cat_id")
            // Also set for the initial page-0 call, which blocks scrolling and load-more
            // broadcasts until the first page returns.
            isLoading = true
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            val authtoken: String = HelperClass.getAuthToken(activity)
            val userID: String = HelperClass.getUserID(activity)
            val call: Call<HomeListingModel> = apiInterface.getRelatedVideos(
                "application/x-www-form-urlencoded",
                authtoken, video_id, cat_id, "video", page_count, userID, TimeZone.getDefault().id
            )
            call.enqueue(object : Callback<HomeListingModel> {
                override fun onResponse(
                    call: Call<HomeListingModel>,
                    response: Response<HomeListingModel>
                ) {
                    try {
                        // Cleared before the body is read, so isLoading is already false if a
                        // later line throws into the catch.
                        isLoading = false
                        // A 401 logs the user out, and the list is left unchanged.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status) {

                                isLastPage = false
                                val oldSize = allVideos.size
                                // Example: with only the intent item in the list and 10 results,
                                // oldSize is 1 and items 1 to 10 are reported as inserted.
                                allVideos.addAll(response.body()!!.result)
                                allVideoExoPlayerRecyclerView.getAdapter()!!.notifyItemRangeInserted(oldSize, response.body()!!.result.size)

                            } else {
                                //no more data
                                if (page_count != 0) {
                                    // A false status on page 0 shows no alert and leaves
                                    // isLastPage false; on any later page, it stops further
                                    // loading.
                                    HelperClass.showTopAlert(
                                        activity,
                                        "No more videos!",
                                        "",
                                        android.R.drawable.ic_dialog_alert,
                                        Gravity.BOTTOM
                                    )
                                    isLastPage = true
                                }

                            }
                        }
                    } catch (e: Exception) {
                        // A null body makes the !! above throw, and the exception is swallowed
                        // here.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
                    isLoading = false
                    // Example: if page 3 fails, page_number becomes 2, so the next broadcast asks
                    // for page 3 again. Page 0 is never rolled back.
                    if (page_count > 0) page_number = page_count - 1
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again))

                    t.printStackTrace()
                }
            })
        } else {
            isLoading = false
            if (page_count > 0) page_number = page_count - 1
            HelperClass.snackbar(
                activity,
                main_layout,
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * position must be a valid index into allVideos.
     */
    fun removePost(position: Int) {
        allVideos.removeAt(position)
        allVideoExoPlayerRecyclerView.getAdapter()!!.notifyItemRemoved(position)
        HelperClass.snackbar(activity, main_layout ,getString(R.string.done))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending setup runnable so it does not run after the activity is destroyed.
        delayHandler.removeCallbacksAndMessages(null)
        try {
            unregisterReceiver(loadMoreData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        allVideoExoPlayerRecyclerView.onPausePlayer()
    }

    /**
     * A singleton shared by every instance of the screen. Its Handler uses the looper of the
     * thread that first touches the object, which here is the main thread that delivers the
     * broadcast.
     */
    object UIJobScheduler {
        private val jobQueue = ArrayDeque<() -> Unit>()
        private val handler = Handler()
        /**
         * Compared against nanoseconds: 4 × 1,000,000 = 4,000,000 ns.
         */
        private const val MAX_JOB_TIME_MS = 4f
        private var elapsed: Long = 0

        private fun isOverMaxTime(): Boolean {
            return elapsed > MAX_JOB_TIME_MS * 1000000
        }

        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            // A run is posted only when the queue goes from empty to one job. With more queued
            // jobs, a run is already posted or waiting for the next frame.
            if (jobQueue.size == 1) {
                handler.post { processJobs() }
            }
        }

        private fun processJobs() {
            // The budget is checked before each job, so one long job can overrun it. Example: with
            // three 3 ms jobs, the first brings elapsed to 3 ms and the second to 6 ms, which
            // exceeds 4 ms, so the third job runs on the next frame.
            while (jobQueue.isNotEmpty() && !isOverMaxTime()) {
                val start = System.nanoTime()
                jobQueue.poll()?.invoke()
                val end = System.nanoTime()
                elapsed += end - start
            }

            when {
                // An empty queue resets the budget, so the next submitted job starts a run at
                // zero.
                jobQueue.isEmpty() -> elapsed = 0
                // If jobs remain, elapsed is reset and processing resumes on the next
                // Choreographer frame.
                isOverMaxTime() -> onNextFrame {
                    elapsed = 0
                    processJobs()
                }
            }
        }

        /**
         * Choreographer.getInstance belongs to the calling thread, so this must run on a thread
         * with a Looper, here the main thread.
         */
        private fun onNextFrame(callback: () -> Unit) {
            Choreographer.getInstance().postFrameCallback(object :
                Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    callback()
                }
            })
        }
    }
}
