/*
 * Shows a dialog listing the user's channels, loaded page by page from the server into a vertical
 * RecyclerView. init requests page 0. A scroll listener asks for the next page when scrolling
 * stops at the bottom, unless a request is running or the end has been reached. getUserChannels
 * sends the page number with the auth token, user ID and device time zone, appends each returned
 * page to one shared list and builds a new adapter over it. The listener and the callbacks share
 * pageNumber, isLoading and isLastPage, and a failed page moves pageNumber back so the next scroll
 * asks for the same page again.
 */
package com.talmetec.voxo.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.ChooseChannelAdaper
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.search_channel_model.ChannelModel
import com.talmetec.voxo.model.search_channel_model.Result
import java.util.TimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyChannelsDialog(
    //Create a member variable, that remembers the Activity
    val activity: Activity
) : Dialog(activity) {

    /**
     * Index of the last page requested; it starts at 0 and goes down by one when a request fails.
     */
    private var pageNumber = 0
    /**
     * True from the start of a request until its response or failure, so repeated idle events at
     * the bottom don't send duplicate requests.
     */
    private var isLoading = false
    /**
     * Set when a page after the first comes back with a false status; after that, scrolling
     * requests nothing more.
     */
    private var isLastPage = false
    /**
     * Holds every page's results in arrival order; each new adapter is built over this same list.
     */
    private lateinit var  channelsList: ArrayList<Result>

    //Override the onCreate() method
    protected override fun onCreate(savedInstanceState: Bundle?) {

        //Call the super method
        super.onCreate(savedInstanceState)
        //REmove the title
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //Set the content view
        setContentView(R.layout.dialog_my_channel)

        //Call init() to set any listeners or other properties
        init()
    }

    private fun init() {

        channelsList = ArrayList()

        findViewById<RecyclerView>(R.id.recycler_my_channels).layoutManager =
            LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
        findViewById<RecyclerView>(R.id.recycler_my_channels).isNestedScrollingEnabled = false

        //Load the next page once the list is scrolled to its end
        findViewById<RecyclerView>(R.id.recycler_my_channels).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false once the list can't move further down,
                    // meaning the last row is on screen.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!isLoading!! && !isLastPage!!) {
                            // Example: with pages 0 and 1 loaded, pageNumber becomes 2 and page 2
                            // is requested; if that fails it drops back to 1, so the next scroll
                            // asks for 2 again.
                            pageNumber++
                            getUserChannels(pageNumber)
                        }
                    }
                }
            }
        })
        getUserChannels(pageNumber)
    }

    private fun getUserChannels(page: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true

            // The first page uses the main spinner; later pages use the load-more spinner instead.
            if(page == 0)
                findViewById<ProgressBar>(R.id.progress_bar).visibility= View.VISIBLE
            else
                findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility= View.VISIBLE

            Log.d("userId", HelperClass.getUserID(activity))

            val tz = TimeZone.getDefault()
            Log.d("userId", tz.id)

            // The token gets a "Bearer " prefix, and the default time zone ID (for example
            // "Asia/Karachi") goes along with the page and user ID.
            val call = ApiServices.apiService().create(ApiInterface::class.java)
                .getUserChannels(
                    "application/x-www-form-urlencoded",
                    "Bearer " + HelperClass.getAuthToken(activity),
                    page, HelperClass.getUserID(activity),
                    TimeZone.getDefault().id
                )
            call.enqueue(object : Callback<ChannelModel?> {


                override fun onResponse(
                    call: Call<ChannelModel?>,
                    response: Response<ChannelModel?>
                ) {
                    try {
                        // isLoading is cleared before the body is touched, so a response that
                        // throws below still allows later pages.
                        isLoading = false
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE


                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {

                            // A false status on page 0 shows the server's message; on a later page
                            // it is taken as the end of the list.
                            if (response.body()!!.status) {
                                channelsList.addAll(response.body()!!.result)
                                // Setting a new adapter over the grown list shows the earlier
                                // pages together with the new one.
                                findViewById<RecyclerView>(R.id.recycler_my_channels).adapter =
                                    ChooseChannelAdaper(activity, channelsList)

                            } else {
                                if (page == 0)
                                    HelperClass.snackbar(
                                        activity,
                                        findViewById<CardView>(R.id.main_layout),
                                        response.body()!!.message
                                    )
                                else{
                                    isLastPage = true
                                    HelperClass.snackbar(
                                        activity, findViewById<CardView>(R.id.main_layout),
                                        activity.getString(R.string.no_more_channels)
                                    )
                                }
                            }

                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        // An exception here, such as the null body of a non-401 error, moves the
                        // page back as a network failure does.
                        pageNumber = page - 1
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                        HelperClass.snackbar(
                            activity, findViewById<CardView>(R.id.main_layout),
                            activity.getString(R.string.try_again)
                        )
                    }
                }


                override fun onFailure(call: Call<ChannelModel?>, t: Throwable) {
                    isLoading = false
                    pageNumber = page - 1
                    t.printStackTrace()
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE

                    HelperClass.snackbar(
                        activity, findViewById<CardView>(R.id.main_layout),
                        activity.getString(R.string.try_again)
                    )
                }
            })
        } else {
            // With no connection the page also moves back so the next scroll retries it; isLoading
            // was never set, so nothing else needs to be cleared.
            pageNumber = page - 1
            HelperClass.snackbar(
            activity, findViewById<CardView>(R.id.main_layout),
            activity.getString(R.string.check_internet_connection)
            )
        }
    }


}
