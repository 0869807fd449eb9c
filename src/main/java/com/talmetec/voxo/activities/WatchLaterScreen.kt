/*
 * Shows the user's watch-later videos in a vertical list and fetches them from the API one page at
 * a time. onCreate calls init, which wires the back button, sets up the list and loads page 0. A
 * scroll listener asks for the next page when the list comes to rest at its bottom.
 * getWatchLaterList picks a spinner, sends the request and appends each page's results to the
 * shared watchLaterList. When a load fails, pageNumber is rolled back so the same page is retried.
 * isLastPage stops further loads once a later page returns status false.
 */
package com.talmetec.voxo.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.WatchLaterListAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.watch_later_list_model.Result
import com.talmetec.voxo.model.watch_later_list_model.WatchLaterListModel

import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_watch_later_screen.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WatchLaterScreen : AppBaseActivity() {
    /**
     * Kept so the anonymous listener and callback objects below can pass the activity as a
     * Context; inside them a bare this would mean the inner object.
     */
    val activity = this
    /**
     * Set once a later page comes back with status false; after that, reaching the bottom starts
     * no more requests.
     */
    private var isLastPage = false
    /**
     * True while a request is in flight, so hitting the bottom again does not start a second
     * request for the same page.
     */
    private var isLoading = false
    /**
     * Zero-based index of the last page requested; it is raised before each load and lowered again
     * when that load fails.
     */
    private var pageNumber = 0
    lateinit var watchLaterList:ArrayList<Result>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_later_screen)
        init()

    }

    private fun init(){
        watchLaterList = ArrayList()
        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })
        recycler_watch_later.layoutManager=LinearLayoutManager(activity,RecyclerView.VERTICAL,false)
        recycler_watch_later.isNestedScrollingEnabled = false
        getWatchLaterList(pageNumber)
        recycler_watch_later.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Direction 1 means downward, so false here means the list cannot scroll
                    // further and the next page is wanted.
                    if (!recyclerView.canScrollVertically(1)) {
                        // bottom of list!
                        if (!isLoading && !isLastPage) {
                            // Raised before the request so the API receives the new page. If page
                            // 3 fails, the field drops back to 2, and the next bottom hit asks for
                            // 3 again.
                            pageNumber++
                            getWatchLaterList(pageNumber)
                        }
                    }
                }

            }

        })

    }

    private fun getWatchLaterList(pageNumber:Int){
        // Without a connection no request is sent and isLoading is left unchanged; the else branch
        // only undoes the page increment.
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true
            // show loader
            if (pageNumber == 0) {
                // The first page uses the main spinner; later pages use the smaller load-more
                // spinner.
                progress_bar.visibility = View.VISIBLE
            } else {
                progress_bar_load_more.visibility = View.VISIBLE
            }

            Log.d("userId", HelperClass.getUserID(activity))
            val apiService: ApiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            val call: Call<WatchLaterListModel> = apiService.getWatchLaterList("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), HelperClass.getUserID(activity), pageNumber, TimeZone.getDefault().id)
            call.enqueue(object : Callback<WatchLaterListModel> {
                override fun onResponse(call: Call<WatchLaterListModel>, response: Response<WatchLaterListModel>) {
                    try {
                        isLoading = false
                        progress_bar.visibility = View.GONE
                        progress_bar_load_more.visibility = View.GONE
                        no_data_found.visibility = View.GONE
                        // A 401 status means the token was rejected, so the user is logged out
                        // instead of the body being read.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {

                            // If the body is null, the !! throws, and the catch block below shows
                            // the retry message and rolls the page back.
                            if (response.body()!!.status) {
                                // Pages accumulate in one list; the adapter is built once and
                                // told about each newly added range.
                                val start = watchLaterList.size
                                watchLaterList.addAll(response.body()!!.result)
                                if (recycler_watch_later.adapter == null) {
                                    recycler_watch_later.adapter= WatchLaterListAdapter(activity,watchLaterList)
                                } else {
                                    // With 10 items shown and a page of 10 arriving, start is 10,
                                    // so rows 10 to 19 are announced as inserted.
                                    recycler_watch_later.adapter!!.notifyItemRangeInserted(start, watchLaterList.size - start)
                                }
                            } else {
                                // Status false on page 0 means there is nothing saved; on a later
                                // page it marks the end of the list.
                                if (pageNumber == 0) {
                                    // show error message
                                    no_data_found.visibility = View.VISIBLE

                                } else {
                                    isLastPage = true
                                    // show error message
                                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.no_more_video))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Inside the callback, pageNumber is the parameter, so the field is named
                        // explicitly to roll back the page that just failed.
                        if (pageNumber > 0) this@WatchLaterScreen.pageNumber = pageNumber - 1
                        // hide loader
                        progress_bar.visibility = View.GONE
                        progress_bar_load_more.visibility = View.GONE

                        // show error message
                        HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))

                    }

                }

                override fun onFailure(call: Call<WatchLaterListModel>, t: Throwable) {
                    isLoading = false
                    // Same rollback as in the catch block, so the failed page is requested again
                    // on the next bottom hit.
                    if (pageNumber > 0) this@WatchLaterScreen.pageNumber = pageNumber - 1
                    t.printStackTrace()
                    progress_bar.visibility = View.GONE
                    progress_bar_load_more.visibility = View.GONE

                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))

                }

            })

        } else {
            if (pageNumber > 0) {
                this.pageNumber--
            }
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection))
        }
    }

    /**
     * Calls finish after the default back handling, closing this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
