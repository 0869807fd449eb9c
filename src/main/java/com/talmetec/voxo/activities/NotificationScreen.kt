/*
 * Shows the user's notifications as a vertical list that is fetched from the API one page at a
 * time. init wires the back button and list layout, requests page 0, and adds a scroll listener
 * that requests the next page when the list reaches its bottom. getNotifications enqueues the
 * request, and its callback appends each page's results to the shared notificationList, building
 * the adapter on page 0 and only refreshing it after that. pageNumber, isLoading and isLastPage
 * carry paging state between the listener, the callback and refreshNotificationList, which resets
 * them and reloads from page 0.
 */
package com.talmetec.voxo.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.NotificationAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.notification_list_model.NotificationListModel
import com.talmetec.voxo.model.notification_list_model.Result

import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationScreen : AppBaseActivity() {
    /**
     * The adapter is built on this same list object, so later pages appear through addAll followed
     * by notifyDataSetChanged rather than through a new adapter.
     */
    lateinit var notificationList: ArrayList<Result>
    private var isLoading: Boolean = false
    private var isLastPage: Boolean = false
    /**
     * Zero-based page index. It is incremented before each load-more request and stepped back by
     * one when that request fails, so the same page is asked for again on the next bottom scroll.
     */
    private var pageNumber = 0
    val activity = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_screen)
        init()
    }

    private fun init() {
        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        notificationList = ArrayList()

        findViewById<RecyclerView>(R.id.recycler_notifications).layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.recycler_notifications).isNestedScrollingEnabled = false

        // The first page is requested before the scroll listener is attached, so page 0 is never
        // requested by scrolling.
        getNotifications(pageNumber)

        // Load the next page once the list is scrolled to the bottom
        findViewById<RecyclerView>(R.id.recycler_notifications).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Canscrollvertically(1) is false only at the bottom edge. Paging stops once
                    // isLastPage is set, until a refresh clears it, and is held off while isLoading
                    // is true.
                    if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                        // Example: after pages 0 and 1 have loaded, pageNumber is 1; reaching the
                        // bottom makes it 2 and requests page 2.
                        pageNumber++
                        getNotifications(pageNumber)
                    }
                }
            }
        })
    }


    private fun getNotifications(page: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            // Set before the call so the scroll listener cannot start a second request for the
            // same page while this one is running; both onResponse and onFailure clear it.
            isLoading = true
            // Page 0 shows the full-screen progress bar and later pages show the smaller load-more
            // bar; every callback path hides both.
            if (page == 0)
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            else if (page > 0)
                findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.VISIBLE

            Log.d("userId",HelperClass.getUserID(activity))
            var apiService: ApiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            var call: Call<NotificationListModel> = apiService.getNotificationsList(
                "application/x-www-form-urlencoded",
                "Bearer " + HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                page,
                TimeZone.getDefault().id
            )
            call.enqueue(object : Callback<NotificationListModel> {
                override fun onResponse(
                    call: Call<NotificationListModel>,
                    response: Response<NotificationListModel>
                ) {
                    try {
                        isLoading = false
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                        // A 401 logs the user out and leaves the list untouched.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // A false status on page 0 means there is nothing to show, so the
                            // empty view replaces the list. On a later page it marks the end of
                            // the data and sets isLastPage, so further scrolling stops requesting.
                            if (response.body()!!.status) {
                                findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.VISIBLE
                                notificationList.addAll(response.body()!!.result)

                                // Page 0 attaches a new adapter over notificationList. Later pages
                                // only notify the adapter that page 0 set, which is why the !!
                                // there expects an adapter to exist.
                                if (page == 0) {
                                    findViewById<RecyclerView>(R.id.recycler_notifications).adapter =
                                        NotificationAdapter(activity, notificationList)
                                } else {
                                    findViewById<RecyclerView>(R.id.recycler_notifications).adapter!!.notifyDataSetChanged()
                                }
                            } else if (page == 0) {
                                findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.GONE
                            } else {
                                isLastPage = true
                                HelperClass.snackbar(
                                    activity, findViewById<LinearLayout>(R.id.main_layout),
                                    getString(R.string.no_more_notifications)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Reached when handling throws, for example when !! meets a null body on a
                        // non-401 error response. isLoading was already cleared at the top of the
                        // try block, so only the page index needs to be rolled back here.
                        if (page > 0) pageNumber = page - 1
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                        HelperClass.snackbar(
                            activity, findViewById<LinearLayout>(R.id.main_layout),
                            getString(R.string.try_again)
                        )
                    }
                }

                // Runs on network or conversion failure: it clears isLoading, rolls back the page
                // index, hides both bars and asks the user to try again.
                override fun onFailure(call: Call<NotificationListModel>, t: Throwable) {
                    isLoading = false
                    if (page > 0) pageNumber = page - 1
                    t.printStackTrace()
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                    HelperClass.snackbar(
                        activity, findViewById<LinearLayout>(R.id.main_layout),
                        getString(R.string.try_again)
                    )
                }
            })
        } else {
            // When offline, nothing is requested. isLoading was never set on this path, so the
            // next bottom scroll retries the same page straight away.
            if (page > 0) pageNumber = page - 1
            HelperClass.snackbar(
                activity, findViewById<LinearLayout>(R.id.main_layout),
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Restarts paging from scratch. The list is cleared and the adapter notified before page 0 is
     * fetched, so the old rows disappear at once, and the page-0 response then attaches a fresh
     * adapter.
     */
    fun refreshNotificationList() {
        pageNumber = 0
        isLastPage = false
        notificationList.clear()
        findViewById<RecyclerView>(R.id.recycler_notifications).adapter?.notifyDataSetChanged()
        getNotifications(pageNumber)
    }

    /**
     * The back icon set up in init also routes here, so both paths close the screen the same way.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
