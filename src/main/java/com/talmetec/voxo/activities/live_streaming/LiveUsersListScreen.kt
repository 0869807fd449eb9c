/*
 * Shows a two-column grid of live streams fetched from the server one page at a time, and lets the
 * user go back or start their own stream. init wires the buttons, loads page 0 and adds a scroll
 * listener that asks for the next page once the list reaches the bottom while idle.
 * getLiveUsersList appends each page to the shared liveUsersList, while isLoading and isLastPage
 * stop extra or useless requests. The nested UIJobScheduler runs queued UI jobs on the main thread
 * within a per-frame time budget.
 */
package com.talmetec.voxo.activities.live_streaming

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.LiveUsersListAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.MyPlayer
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.live_users_list_model.LiveUsersListModel
import com.talmetec.voxo.model.live_users_list_model.Result

import java.util.ArrayDeque
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveUsersListScreen : AppBaseActivity() {
    val activity: LiveUsersListScreen = this
    /**
     * Zero-based index of the last requested page; the scroll listener increments it before each
     * load-more request and the failure callback steps it back.
     */
    private var pageNumber: Int = 0
    /**
     * True while a request is in flight, so the scroll listener does not send a second request at
     * the same time.
     */
    private var isLoading: Boolean = false
    /**
     * Set once a page after the first comes back with status false; no further pages are requested
     * after that.
     */
    private var isLastPage: Boolean = false
    /**
     * Holds rows from every page loaded so far; the adapter is built over this same list, so
     * appending and then notifying shows the new rows.
     */
    lateinit var liveUsersList: ArrayList<Result>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_users_list_screen)
        init()
    }

    private fun init() {
        liveUsersList = ArrayList()

        // The go-live button is revealed through the scheduler, then after a further 500 ms delay
        // it becomes visible and zooms in.
        UIJobScheduler.submitJob {
            Handler().postDelayed({
                findViewById<LinearLayout>(R.id.golive_icon).visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in)
                findViewById<LinearLayout>(R.id.golive_icon).startAnimation(animation)
            }, 500)
        }

        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.golive_icon).setOnClickListener {
            // Releases the shared player before opening GoLiveScreen, and finish removes this
            // screen from the back stack.
            MyPlayer.releaseMyPlayer(true)
            startActivity(Intent(activity, GoLiveScreen::class.java))
            finish()
        }

        findViewById<RecyclerView>(R.id.recycler_live_users).layoutManager = GridLayoutManager(activity, 2)
        findViewById<RecyclerView>(R.id.recycler_live_users).isNestedScrollingEnabled = false

        getLiveUsersList(pageNumber)

        //Pagination
        findViewById<RecyclerView>(R.id.recycler_live_users).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only when the list cannot scroll further
                    // down, meaning the last row is showing.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!isLoading && !isLastPage) {
                            pageNumber += 1
                            getLiveUsersList(pageNumber)
                        }
                    }
                }
            }
        })
    }


    private fun getLiveUsersList(pageNumber: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true
            // The first page uses the full-screen spinner and later pages use the smaller
            // load-more spinner.
            if (pageNumber == 0)
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            else
                findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.VISIBLE

            Log.d("userId", HelperClass.getUserID(activity))
            // Sends the auth token, the page index and the device time zone ID, for example
            // "Europe/London", with a form-encoded content type.
            ApiServices.apiService().create(ApiInterface::class.java).getLiveUsersList("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), pageNumber, TimeZone.getDefault().id).enqueue(object : Callback<LiveUsersListModel> {
                override fun onFailure(call: Call<LiveUsersListModel>, t: Throwable) {
                    isLoading = false
                    // Sets the shared counter to one below the failed page, so the next scroll to
                    // the bottom asks for that page again; a failed page 3 leaves it at 2, and the
                    // next attempt increments it back to 3.
                    this@LiveUsersListScreen.pageNumber = pageNumber - 1
                    t.printStackTrace()
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE

                    HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.try_again))
                }

                override fun onResponse(call: Call<LiveUsersListModel>, response: Response<LiveUsersListModel>) {
                    try {
                        isLoading = false
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                        findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility = View.GONE

                        // A 401 logs the user out and leaves the list as it is.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // A missing body throws here and lands in the catch block below, which
                            // shows the retry message.
                            val status = response.body()!!.status
                            if (status) {
                                liveUsersList.addAll(response.body()!!.result)

                                // Page 0 creates the adapter over the shared list, and later pages
                                // only notify the existing adapter.
                                if (pageNumber == 0)
                                    findViewById<RecyclerView>(R.id.recycler_live_users).adapter = LiveUsersListAdapter(activity, liveUsersList)
                                else
                                    findViewById<RecyclerView>(R.id.recycler_live_users).adapter!!.notifyDataSetChanged()
                            } else {
                                // Status false on page 0 means there are no streams at all; on a
                                // later page it marks the end of the list.
                                if (pageNumber == 0)
                                    findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility = View.VISIBLE
                                else {
                                    isLastPage = true
                                    HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.no_more_streams))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // isLoading was already cleared at the top of the try, so a later scroll
                        // can request again after this error.
                        e.printStackTrace()
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE

                        HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.try_again))
                    }
                }
            })
        } else {
            // Without a network connection no request is sent and the loading flags are left
            // unchanged.
            HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    //Runs queued UI jobs, deferring the rest to the next frame once the time budget is used up
    object UIJobScheduler {
        /**
         * A 4 ms budget per frame for running queued jobs.
         */
        private val MAX_JOB_TIME_MS = 4f

        /**
         * Jobs waiting to run, oldest first.
         */
        private val jobQueue: ArrayDeque<(() -> Unit)> = ArrayDeque()
        /**
         * Nanoseconds spent running jobs in the current frame.
         */
        private var elapsed = 0L
        /**
         * A Handler made without arguments binds to the looper of the thread that first touches
         * this object, which is the main thread when it is first used from onCreate.
         */
        private val handler = Handler()
        /**
         * Compares against a budget in nanoseconds: 1,000,000 × 4 = 4,000,000 ns, which is 4 ms.
         */
        private fun isOverMaxTime() = elapsed > 1000000 * MAX_JOB_TIME_MS

        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)

            // Only a job added to an empty queue posts a drain; later jobs wait for that pending
            // pass, so only one drain is scheduled at a time.
            if (jobQueue.size == 1) {
                handler.post { processJobs() }
            }
        }

        internal fun processJobs() {
            // The budget is checked before each job, so a long job can run past it. With jobs of 3
            // ms and 2 ms, both run because elapsed is still 3 ms when the second starts, and the
            // loop stops at 5 ms.
            while (jobQueue.isNotEmpty() && !isOverMaxTime()) {
                val time = System.nanoTime()
                jobQueue.poll()()
                elapsed += System.nanoTime() - time
            }

            if (jobQueue.isEmpty()) {
                elapsed = 0 //reset for next frame
            } else if (isOverMaxTime()) { //jobs remain but the budget is used up
                // Jobs are left over, so the counter is zeroed inside the next frame's callback
                // before draining resumes.
                onNextFrame {
                    elapsed = 0
                    processJobs()
                }
            }
        }

        //delay until next frame
        private fun onNextFrame(callback: () -> Unit) {
            // The Choreographer runs the callback just before the next frame is drawn.
            Choreographer.getInstance().postFrameCallback { callback() }
        }
    }

}
