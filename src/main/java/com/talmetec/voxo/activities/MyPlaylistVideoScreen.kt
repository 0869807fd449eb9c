/*
 * Shows the videos of one playlist as a vertically scrolling list that loads more pages from the
 * server on demand. The playlist ID and name come from the launching intent. Page 0 is requested
 * on start, and a scroll listener requests the next page once the list comes to rest at its
 * bottom. Every response is appended to one shared list, which the adapter created for page 0 also
 * displays. The fields isLoading, isLastPage and pageNumber control whether the listener may start
 * another request and which page that request asks for.
 */
package com.talmetec.voxo.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.MyPlaylistVideoAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.my_playlist_model.MyPlaylistModel
import com.talmetec.voxo.model.my_playlist_model.Result

import java.util.ArrayList
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyPlaylistVideoScreen : AppCompatActivity() {

    val activity: MyPlaylistVideoScreen = this@MyPlaylistVideoScreen
    /**
     * Read from the intent in init and sent with every page request.
     */
    private var playlistId = ""
    /**
     * Zero-based index of the last page requested: the scroll listener increments it before a
     * request, and each failure path steps it back so the same page is requested again.
     */
    private var pageNumber = 0
    /**
     * Stays true while a request is in flight, so that further scroll-end events do not start a
     * second request for the same page.
     */
    private var isLoading = false
    /**
     * Set once the server answers a later page with a false status; after that the scroll listener
     * requests no more pages.
     */
    private var isLastPage = false
    /**
     * Holds every page received so far; the page-0 adapter is given this same list, so appending
     * to it and notifying the adapter shows the new items.
     */
    lateinit var myPlaylistVideos: ArrayList<Result>
    lateinit var main_layout: ViewGroup
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_playlist_screen)
        init()
    }

    private fun init() {

        main_layout = findViewById(R.id.main_layout)

        var intent = intent

        // Callers must supply PLAYLIST_ID, because a missing extra makes this cast throw.
        playlistId = intent.getStringExtra("PLAYLIST_ID") as String

        findViewById<CustomTextViewRegular>(R.id.playlist_name).text =
            intent.getStringExtra("PLAYLIST_NAME")

        val backBtn = findViewById<RelativeLayout>(R.id.back_icon)
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        myPlaylistVideos = arrayListOf()
        findViewById<RecyclerView>(R.id.recycler_my_playlist).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_my_playlist).isNestedScrollingEnabled = false

        // The first page is requested before the scroll listener is attached, with pageNumber
        // still 0.
        getPlaylist(pageNumber)
        findViewById<RecyclerView>(R.id.recycler_my_playlist).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only at the bottom of the list. For example,
                    // if page 1 is loaded and the list comes to rest there, pageNumber becomes 2
                    // and page 2 is requested.
                    if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                        pageNumber++
                        getPlaylist(pageNumber)
                    }
                }
            }
        })
    }

    private fun getPlaylist(pageNumber1: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true
            // The first load uses the main progress bar, and later pages use the smaller load-more
            // bar.
            if (pageNumber1 == 0) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            } else if (pageNumber1 > 0) {
                findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.VISIBLE
            }
            val apiService = ApiServices.apiService().create(ApiInterface::class.java)
            // The arguments are the form content type, the stored auth token, the playlist, the
            // page index and the device's time-zone ID.
            apiService.getUserPlaylistVideos(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                playlistId,
                pageNumber1,
                TimeZone.getDefault().id
            ).enqueue(object : Callback<MyPlaylistModel> {
                override fun onResponse(
                    call: Call<MyPlaylistModel>,
                    response: Response<MyPlaylistModel>
                ) {
                    try {
                        // Both bars are hidden whichever one was shown, because this callback does
                        // not track which was used.
                        isLoading = false
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE

                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {

                            // A null body throws here, and the catch block below handles it like a
                            // failure.
                            if (response.body()!!.status) {

                                myPlaylistVideos.addAll(response.body()!!.result)

                                if (pageNumber1 == 0) {
                                    findViewById<RecyclerView>(R.id.recycler_my_playlist).adapter =
                                        MyPlaylistVideoAdapter(activity, myPlaylistVideos)
                                } else {
                                    // This step relies on the adapter that the page-0 response
                                    // installed.
                                    findViewById<RecyclerView>(R.id.recycler_my_playlist).adapter!!.notifyDataSetChanged()

                                }
                            } else {
                                // A false status on page 0 means there is nothing to list, so the
                                // server's own message is shown.
                                if (pageNumber1 == 0) {
                                    HelperClass.snackbar(
                                        activity,
                                        main_layout,
                                        response.body()!!.message
                                    )
                                } else {
                                    isLastPage = true
                                    HelperClass.snackbar(
                                        activity,
                                        main_layout,
                                        activity.getString(R.string.no_more_posts)
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // This rolls back the page the scroll listener advanced to. For example,
                        // if page 3 fails, pageNumber returns to 2, so the next scroll to the
                        // bottom asks for page 3 again.
                        if (pageNumber1 > 0) pageNumber = pageNumber1 - 1
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                        HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                    }
                }

                override fun onFailure(call: Call<MyPlaylistModel>, t: Throwable) {
                    // Cleared so that the scroll listener can make further page requests.
                    isLoading = false
                    if (pageNumber1 > 0) pageNumber = pageNumber1 - 1
                    t.printStackTrace()
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                }
            })
        } else {
            // No request was sent, so the page is stepped back and isLoading stays untouched.
            if (pageNumber1 > 0) pageNumber--
            HelperClass.snackbar(
                activity,
                main_layout,
                activity.getString(R.string.check_internet_connection)
            )
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The activity is closed explicitly after the default back handling.
        finish()
    }
}
