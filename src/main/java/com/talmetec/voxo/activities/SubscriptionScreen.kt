/*
 * Shows a paged list of the channels the signed-in user is subscribed to, fetched one page at a
 * time and appended as the user scrolls to the bottom. The scroll listener set up in init calls
 * getSubscriptionList with the next page index. The request's callback updates the shared
 * subscriptionsList, the adapter, both progress bars and the empty-state view. isLoading keeps
 * requests from overlapping and isLastPage ends paging once a later page returns a false status.
 * pageNumber is stepped back after any failure so the same page is requested again.
 */
package com.talmetec.voxo.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.SubscriptionAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.subscription_list_model.Result
import com.talmetec.voxo.model.subscription_list_model.SubscriptionListModel

import kotlinx.android.synthetic.main.activity_subscription_screen.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscriptionScreen : AppBaseActivity() {

    private val activity: SubscriptionScreen = this
    /**
     * Holds every page fetched so far; it is created in init, so it is only usable after onCreate
     * has run.
     */
    lateinit  var subscriptionsList: ArrayList<Result>
    /**
     * Index of the most recent page asked for, starting at 0.
     */
    private var pageNumber = 0
    /**
     * Prevents a second request while one is in flight; it is set before enqueueing and cleared in
     * both callbacks.
     */
    private var isLoading = false
    /**
     * Once this is true the scroll listener stops requesting pages; refreshSubscriptionList resets
     * it.
     */
    private var isLastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_screen)
        init()
    }

    private fun init() {

        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener {
            onBackPressed()
        }
        subscriptionsList = ArrayList()
        recycler_subscription.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler_subscription.isNestedScrollingEnabled = false
        getSubscriptionList(pageNumber)

        recycler_subscription.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Direction 1 checks downward scrolling, so this branch runs only when the
                    // list has settled at its last item.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!isLoading && !isLastPage) {
                            // Because the counter is incremented before the call, the failure
                            // paths must undo it; for example, 1 becomes 2 here and goes back to 1
                            // if page 2 fails.
                            pageNumber++
                            getSubscriptionList(pageNumber)
                        }
                    }
                }
            }
        })
    }



    /**
     * Callbacks capture this pageNumber argument rather than the field it shadows, and write the
     * field through this@SubscriptionScreen.
     */
    private fun getSubscriptionList(pageNumber:Int) {

        if (HelperClass.getNetworkInfo(activity)) {

            isLoading = true

            // The full-screen spinner shows for the first page and the load-more spinner for later
            // ones.
            if(pageNumber == 0) {
                progress_bar.visibility = View.VISIBLE
            } else if(pageNumber > 0){
                progress_bar_load_more.visibility = View.VISIBLE
            }

            Log.d("userId", HelperClass.getUserID(activity))

            val call = ApiServices.apiService().create(ApiInterface::class.java)
                .getSubscriberedChannelsList("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), HelperClass.getUserID(activity), pageNumber)
            call.enqueue(object : Callback<SubscriptionListModel> {

                override fun onResponse(call: Call<SubscriptionListModel>, response: Response<SubscriptionListModel>) {

                    try {

                        isLoading = false
                        progress_bar.visibility = View.GONE
                        progress_bar_load_more.visibility = View.GONE

                        // An unauthorized response logs the user out instead of touching the list.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {

                            // A null body or status raises an exception, which the catch block
                            // turns into a retry message.
                            val status = response.body()!!.status

                            if (status!!) {

                                no_data_found.visibility = View.GONE
                                // The list is shown again here because a refresh can follow an
                                // earlier empty page 0 that hid it.
                                recycler_subscription.visibility = View.VISIBLE
                                subscriptionsList.addAll(response.body()!!.result)

                                // A fresh adapter is attached only for page 0; appended pages
                                // reuse it, which depends on page 0 having succeeded first.
                                if(pageNumber == 0) {
                                    recycler_subscription.adapter = SubscriptionAdapter(activity,subscriptionsList)
                                } else {
                                    recycler_subscription.adapter!!.notifyDataSetChanged()
                                }

                            } else {

                               // A false status on page 0 means there are no subscriptions to
                               // show; on a later page it marks the end of the list.
                               if(pageNumber == 0){
                                   no_data_found.visibility = View.VISIBLE
                                   recycler_subscription.visibility = View.GONE
                               } else {

                                   isLastPage = true
                                   HelperClass.snackbar(activity,main_layout,activity.getString(R.string.no_more_posts))
                               }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Roll the counter back to the page before the one that failed, so
                        // scrolling to the bottom retries it.
                        if (pageNumber > 0) this@SubscriptionScreen.pageNumber = pageNumber - 1
                        progress_bar.visibility = View.GONE
                        progress_bar_load_more.visibility = View.GONE
                        HelperClass.snackbar(activity,main_layout,activity.getString(R.string.try_again))
                    }
                }

                override fun onFailure(call: Call<SubscriptionListModel>, t: Throwable) {
                    isLoading = false
                    // isLoading is cleared so the listener can retry, and the counter is stepped
                    // back for the same reason as in the catch block.
                    if (pageNumber > 0) this@SubscriptionScreen.pageNumber = pageNumber - 1
                    t.printStackTrace()
                    progress_bar.visibility = View.GONE
                    progress_bar_load_more.visibility = View.GONE
                    HelperClass.snackbar(activity,main_layout,activity.getString(R.string.try_again))
                }
            })
        } else {
            // No request goes out offline; undoing the increment makes the next attempt ask for
            // the same page.
            if (pageNumber > 0) this.pageNumber = pageNumber - 1
            HelperClass.snackbar(activity, main_layout,activity.getString(R.string.check_internet_connection))
        }
    }

    /**
     * Clears the list and notifies the adapter before asking for page 0, so stale rows disappear
     * while it loads; the page 0 response then installs a new adapter.
     */
    fun refreshSubscriptionList(){
        pageNumber = 0
        isLastPage = false
        subscriptionsList.clear()
        recycler_subscription.adapter?.notifyDataSetChanged()
        getSubscriptionList(pageNumber)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
