/*
 * Shows a paged list of a channel's subscribers, loading one page at a time from the server and
 * appending it as the user scrolls to the bottom. init reads CHANNEL_ID from the launching intent,
 * requests page 0 and installs a scroll listener that requests the next page. getSubscribers sends
 * the request, and its callback updates the shared subscribersList, the adapter, the progress bars
 * and the empty state. isLoading blocks overlapping requests and isLastPage stops paging once a
 * later page reports a false status. pageNumber is stepped back whenever a page fails, so the same
 * page is asked for again.
 */
package com.talmetec.voxo.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.SubscribersAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.subscribers_list_model.Result
import com.talmetec.voxo.model.subscribers_list_model.SubscribersListModel

import kotlinx.android.synthetic.main.activity_subscribers_screen.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscribersScreen : AppBaseActivity() {

    val activity: SubscribersScreen = this
    /**
     * Accumulates every page received so far; it is lateinit and created in init, so reading it
     * before init has run throws.
     */
    lateinit  var subscribersList: ArrayList<Result>
    /**
     * Zero-based index of the last page requested; the scroll listener increments it before a
     * request and the failure paths step it back by one.
     */
    private var pageNumber = 0
    private var channelId = ""
    /**
     * True from the moment a request is sent until its response or failure arrives, so the scroll
     * listener never sends a second request for a page still in flight.
     */
    private var isLoading = false
    /**
     * Set when a page after the first returns a false status, which stops the scroll listener from
     * asking for more.
     */
    private var isLastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribers_screen)
        init()
    }
    private fun init() {

        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener {
            onBackPressed()
        }

        subscribersList = ArrayList()
        // The launching intent is expected to carry CHANNEL_ID; the value is sent with every page
        // request.
        channelId = intent.getStringExtra("CHANNEL_ID")
        recycler_subscribers.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler_subscribers.isNestedScrollingEnabled = false
        getSubscribers(pageNumber)

        recycler_subscribers.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false once the list is at its bottom. For example,
                    // with pages 0 and 1 loaded, stopping at the last row raises pageNumber to 2
                    // and requests page 2.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!isLoading && !isLastPage) {
                            pageNumber++
                            getSubscribers(pageNumber)
                        }
                    }
                }
            }
        })
    }

    /**
     * The parameter shadows the field, so the callbacks below use the page number captured at call
     * time and reach the field through this@SubscribersScreen.
     */
    private fun getSubscribers(pageNumber:Int) {

        if (HelperClass.getNetworkInfo(activity)) {

            isLoading = true
            // Page 0 shows the full-screen spinner and later pages show the smaller load-more one.
            if(pageNumber == 0) {
                progress_bar.visibility = View.VISIBLE
            } else if(pageNumber > 0){
                progress_bar_load_more.visibility = View.VISIBLE
            }

            Log.d("userId", HelperClass.getUserID(activity))

            val call = ApiServices.apiService().create(ApiInterface::class.java)
                .getSubscribersList("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), channelId, pageNumber)
            call.enqueue(object : Callback<SubscribersListModel> {

                override fun onResponse(call: Call<SubscribersListModel>, response: Response<SubscribersListModel>) {

                    try {

                        isLoading = false
                        progress_bar.visibility = View.GONE
                        progress_bar_load_more.visibility = View.GONE

                        // A 401 response hands off to the shared logout routine and leaves the
                        // list unchanged.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {

                            // A missing body or status throws here and is handled by the catch
                            // below like a failed request.
                            val status = response.body()!!.status

                            if (status!!) {

                                no_data_found.visibility = View.GONE
                                subscribersList.addAll(response.body()!!.result)

                                // Page 0 creates the adapter over subscribersList; later pages
                                // only notify that adapter, so it must already exist from a
                                // successful page 0.
                                if(pageNumber == 0) {
                                    recycler_subscribers.adapter = SubscribersAdapter(activity,subscribersList)
                                } else {
                                    recycler_subscribers.adapter!!.notifyDataSetChanged()
                                }

                            } else {

                               // A false status on page 0 means the channel has no subscribers; on
                               // a later page it marks the end of the list.
                               if(pageNumber == 0){
                                   no_data_found.visibility = View.VISIBLE
                                   recycler_subscribers.visibility = View.GONE
                               } else {

                                   isLastPage = true
                                   HelperClass.snackbar(activity,main_layout,activity.getString(R.string.no_more_subscribers))
                               }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Step the shared counter back so the next scroll to the bottom retries
                        // this page; for example, a failed page 3 leaves pageNumber at 2, and the
                        // next attempt requests 3 again.
                        if (pageNumber > 0) this@SubscribersScreen.pageNumber = pageNumber - 1
                        progress_bar.visibility = View.GONE
                        progress_bar_load_more.visibility = View.GONE
                        HelperClass.snackbar(activity,main_layout,activity.getString(R.string.try_again))
                    }
                }

                override fun onFailure(call: Call<SubscribersListModel>, t: Throwable) {
                    isLoading = false
                    // Clearing isLoading lets the listener fire again, and the rollback makes that
                    // retry ask for the same page.
                    if (pageNumber > 0) this@SubscribersScreen.pageNumber = pageNumber - 1
                    t.printStackTrace()
                    progress_bar.visibility = View.GONE
                    progress_bar_load_more.visibility = View.GONE
                    HelperClass.snackbar(activity,main_layout,activity.getString(R.string.try_again))
                }
            })
        } else {
            // Without a connection no request is made and isLoading stays unchanged; the counter
            // is rolled back just as in the failure paths.
            if (pageNumber > 0) this.pageNumber = pageNumber - 1
            HelperClass.snackbar(activity, main_layout,activity.getString(R.string.check_internet_connection))
        }
    }

    /**
     * Restarts paging from page 0 with an emptied list; the page 0 response then attaches a new
     * adapter.
     */
    fun refreshNotificationList(){
        pageNumber = 0
        subscribersList.clear()
        getSubscribers(pageNumber)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
