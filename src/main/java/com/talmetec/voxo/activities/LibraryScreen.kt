/*
 * Shows the user's library screen: rows that open other screens, plus two horizontal lists, the
 * user's channels and playlists, each loaded page by page from the API. Tapping a section header
 * fetches page zero the first time and afterwards only shows or hides the list. Scrolling to the
 * right end requests the next page, while a loading flag and a last-page flag keep each section
 * from sending duplicate requests or asking past the end. Each section has its own page counter,
 * which goes back by one when a later page fails so the same page is requested again. A broadcast
 * receiver reloads playlists from page zero, and onResume resets the channel section.
 */
package com.talmetec.voxo.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.AllSearchedChannelsAdapter
import com.talmetec.voxo.adapters.PlayListAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.dialog.CreatePlayListDialog
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.getplaylist_model.GetPlayListModel
import com.talmetec.voxo.model.search_channel_model.ChannelModel
import com.talmetec.voxo.model.search_channel_model.Result
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_library_screen.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LibraryScreen : AppBaseActivity() {

    val activity: LibraryScreen = this@LibraryScreen
    /**
     * Zero-based page index for the channel list, advanced by the scroll listener and rolled back
     * when a request for that page does not succeed.
     */
    private var pageNumber = 0
    var pageNumberPlayList = 0
    /**
     * True from the moment a channel request is enqueued until its response or failure arrives;
     * while set, reaching the list end does not start another request.
     */
    private var isLoading = false
    private var isLoadingPlayList = false
    /**
     * Set only when a page after the first comes back with status false, which stops further
     * channel paging until onResume clears it.
     */
    private var isLastPage = false
    private var isLastPagePlayList = false
    /**
     * The same list instance is handed to the adapter on page zero, so later pages appended here
     * show up after notifyDataSetChanged without building a new adapter.
     */
    private lateinit var channelsList : ArrayList<Result>
    lateinit var playList : ArrayList<com.talmetec.voxo.model.getplaylist_model.Result>
    /**
     * Holds the single section currently opened by expandRecyclerView, so opening another one
     * collapses it first; null when none is open.
     */
    private var expandedView : ViewGroup? = null
    /**
     * Decides what a tap on the channels header does: false fetches from the current page, true
     * only toggles the list's visibility.
     */
    private var myChannelsRetrieved = false
    var playListRetrieved = false
    private var TAG = LibraryScreen::class.java.simpleName

    /**
     * Any broadcast with the REMOVED_FROM_PLAYLIST action reloads playlists from the first page,
     * so a removed item disappears from this screen.
     */
    private val postRemovedFromPlaylist = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshUserPlaylist()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_screen)
        // Must run after setContentView, because the synthetic view references used in init
        // resolve against the inflated layout.
        init()
    }


    private fun init() {

        // Both lateinit lists are created here, before any adapter or network callback reads them.
        channelsList = ArrayList()
        playList = ArrayList()

        recycler_my_channels.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Turns off nested scrolling so the horizontal list does not take part in nested scrolling
        // with its parent.
        recycler_my_channels.isNestedScrollingEnabled = false

        recycler_playlist.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_playlist.isNestedScrollingEnabled = false

        recycler_my_channels.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is SCROLL_STATE_IDLE, so the check runs once a scroll settles.
                // canScrollHorizontally(1) being false means the right end is reached; with
                // pageNumber at 2 and no request in flight, page 3 is requested.
                if (newState == 0) {
                    if (!recyclerView.canScrollHorizontally(1)) {
                        if (!isLoading && !isLastPage) {
                            pageNumber += 1
                            getUserChannels(pageNumber)
                        }
                    }
                }
            }
        })

        recycler_playlist.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == 0) {
                    if (!recyclerView.canScrollHorizontally(1)) {
                        if (!isLoadingPlayList && !isLastPagePlayList) {
                            pageNumberPlayList += 1
                            getUserPlaylist(pageNumberPlayList)
                        }
                    }
                }
            }
        })

        back_icon.setOnClickListener {
            onBackPressed()
        }

        my_posts_layout.setOnClickListener {
            startActivity(Intent(this@LibraryScreen, MyPostsScreen::class.java))
        }

        offline_layout.setOnClickListener {
            HelperClass.toast(this@LibraryScreen, "Offline")
        }

        my_channels_layout.setOnClickListener {
            // Before the first successful load this fetches the current page, which onResume has
            // set to 0.
            if (!myChannelsRetrieved) {
                getUserChannels(pageNumber)
            } else {
                if (recycler_my_channels.visibility == View.VISIBLE) {
                    recycler_my_channels.visibility = View.GONE
                } else {
                    recycler_my_channels.visibility = View.VISIBLE
                }
            }
        }

        create_channel.setOnClickListener {
            startActivity(Intent(this@LibraryScreen, CreateChannelScreen::class.java))
        }

        watch_later_layout.setOnClickListener {
            startActivity(Intent(this@LibraryScreen, WatchLaterScreen::class.java))
        }

        playlist_layout.setOnClickListener {
            if (!playListRetrieved) {
                getUserPlaylist(pageNumberPlayList)
            } else {
                if (recycler_playlist.visibility == View.VISIBLE) {
                    recycler_playlist.visibility = View.GONE
                } else {
                    recycler_playlist.visibility = View.VISIBLE
                }
            }
        }

        create_playlist.setOnClickListener {
            // The transparent window background lets the dialog's own layout set its shape.
            // window!! throws if the dialog has no window, and cancelling the dialog hides the
            // keyboard.
            val dialog = CreatePlayListDialog(this@LibraryScreen)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setOnCancelListener { HelperClass.hideKeyboard(this@LibraryScreen) }
            dialog.show()
        }

        // Registered for the life of the activity and paired with unregisterReceiver in onDestroy.
        registerReceiver(postRemovedFromPlaylist, IntentFilter("REMOVED_FROM_PLAYLIST"))
    }

    /**
     * The pageNumber parameter shadows the field, so rollbacks write the field through
     * this@LibraryScreen and base the new value on the page that was requested.
     */
    private fun getUserChannels(pageNumber: Int) {
        // When offline, no request is sent and the spinner is never shown, so isLoading keeps its
        // current value.
        if (HelperClass.getNetworkInfo(activity)) {
            my_channels_progress.visibility = View.VISIBLE
            my_channels_icon.visibility = View.GONE
            // Set before enqueueing so a scroll that ends while the request is in flight cannot
            // start a second request for the same page.
            isLoading = true
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)

            // Form-encoded call sending the content type, auth token, page, user id and the
            // device's default time zone id, in that order.
            apiInterface.getUserChannels(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                pageNumber,
                HelperClass.getUserID(activity),
                TimeZone.getDefault().id
            ).enqueue(object : Callback<ChannelModel> {
                // On Android, Retrofit delivers this on the main thread, which is why views are
                // changed directly here.
                override fun onResponse(
                    call: Call<ChannelModel>,
                    response: Response<ChannelModel>,
                ) {
                    try {
                        // The flag and spinner are reset first so they are restored on every path,
                        // including the early return on 401.
                        isLoading = false
                        my_channels_progress.visibility = View.GONE
                        my_channels_icon.visibility = View.VISIBLE

                        // A 401 ends the session through the helper and leaves the list and page
                        // counter untouched.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(this@LibraryScreen)
                            return
                        }

                        // A null body makes body()!! throw; the catch below then rolls back the
                        // page and shows the retry message.
                        if (response.body()!!.status) {
                            myChannelsRetrieved = true
                            // Page zero replaces the list and builds a fresh adapter. Later pages
                            // append to that same list and only notify the adapter.
                            if (pageNumber == 0) {
                                channelsList.clear()
                                channelsList.addAll(response.body()!!.result)
                                recycler_my_channels.adapter =
                                    AllSearchedChannelsAdapter(this@LibraryScreen, channelsList)
                            } else {
                                channelsList.addAll(response.body()!!.result)
                                recycler_my_channels.adapter!!.notifyDataSetChanged()
                            }
                            recycler_my_channels.visibility = View.VISIBLE
                        } else {
                            // On page zero a false status shows the server's message. On a later
                            // page it is read as being past the end: the page counter is not
                            // rolled back and paging stops.
                            if (pageNumber == 0) {
                                HelperClass.snackbar(
                                    this@LibraryScreen,
                                    main_layout,
                                    response.body()!!.message
                                )
                            } else {
                                isLastPage = true
                                HelperClass.snackbar(
                                    this@LibraryScreen,
                                    main_layout,
                                    getString(R.string.no_more_channels)
                                )
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Example: a request for page 3 that throws sets the field back to 2, so
                        // the next time the list end is reached page 3 is requested again. Page 0
                        // stays 0.
                        if (pageNumber > 0) this@LibraryScreen.pageNumber = pageNumber - 1
                        my_channels_progress.visibility = View.GONE
                        my_channels_icon.visibility = View.VISIBLE
                        HelperClass.snackbar(
                            this@LibraryScreen,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }
                }

                // Called for network errors or a response that cannot be converted, and reset in
                // the same way as the catch block.
                override fun onFailure(call: Call<ChannelModel>, t: Throwable) {
                    isLoading = false
                    if (pageNumber > 0) this@LibraryScreen.pageNumber = pageNumber - 1
                    t.printStackTrace()
                    my_channels_progress.visibility = View.GONE
                    my_channels_icon.visibility = View.VISIBLE
                    HelperClass.snackbar(this@LibraryScreen, main_layout, getString(R.string.try_again))
                }

            })
        } else {
            // The same rollback as a failed request, so a page skipped while offline is requested
            // again later.
            if (pageNumber > 0) this@LibraryScreen.pageNumber = pageNumber - 1
            HelperClass.snackbar(
                activity, main_layout, getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Starts playlist paging over from page zero; the page-zero branch then clears the list and
     * sets a new adapter.
     */
    fun refreshUserPlaylist() {
        pageNumberPlayList = 0
        isLastPagePlayList = false
        getUserPlaylist(pageNumberPlayList)
    }

    /**
     * Same flow as getUserChannels, using the playlist counter and flags. It also hides the
     * keyboard first and sends the user id before the page number.
     */
    fun getUserPlaylist(pageNumber: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.hideKeyboard(activity)
            playlist_progress.visibility = View.VISIBLE
            playlist_icon.visibility = View.GONE
            isLoadingPlayList = true
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)

            apiInterface.getPlaylist(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                pageNumber
            ).enqueue(object : Callback<GetPlayListModel> {
                override fun onResponse(
                    call: Call<GetPlayListModel>,
                    response: Response<GetPlayListModel>,
                ) {
                    try {
                        isLoadingPlayList = false
                        playlist_progress.visibility = View.GONE
                        playlist_icon.visibility = View.VISIBLE

                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(this@LibraryScreen)
                            return
                        }

                        if (response.body()!!.status) {
                            playListRetrieved = true
                            if (pageNumber == 0) {
                                playList.clear()
                                playList.addAll(response.body()!!.result)
                                recycler_playlist.adapter = PlayListAdapter(
                                    this@LibraryScreen, playList
                                )
                            } else {
                                playList.addAll(response.body()!!.result)
                                recycler_playlist.adapter!!.notifyDataSetChanged()
                            }
                            recycler_playlist.visibility = View.VISIBLE
                        } else {
                            if (pageNumber == 0) {
                                HelperClass.snackbar(
                                    this@LibraryScreen,
                                    main_layout,
                                    response.body()!!.message
                                )
                            } else {
                                // Marks the playlist end so its scroll listener stops requesting
                                // pages; refreshUserPlaylist is what clears this flag.
                                isLastPagePlayList = true
                                HelperClass.snackbar(
                                    this@LibraryScreen,
                                    main_layout,
                                    getString(R.string.no_more_channels)
                                )
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Rolls back only pageNumberPlayList, so channel paging is not affected by
                        // playlist failures.
                        if (pageNumber > 0) pageNumberPlayList = pageNumber - 1
                        playlist_progress.visibility = View.GONE
                        playlist_icon.visibility = View.VISIBLE
                        HelperClass.snackbar(
                            this@LibraryScreen,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }
                }

                override fun onFailure(call: Call<GetPlayListModel>, t: Throwable) {
                    isLoadingPlayList = false
                    if (pageNumber > 0) pageNumberPlayList = pageNumber - 1
                    t.printStackTrace()
                    playlist_progress.visibility = View.GONE
                    playlist_icon.visibility = View.VISIBLE
                    HelperClass.snackbar(this@LibraryScreen, main_layout, getString(R.string.try_again))
                }
            })
        } else {
            if (pageNumber > 0) pageNumberPlayList = pageNumber - 1
            HelperClass.snackbar(
                activity,
                main_layout,
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Collapses any open section first. It then grows the view from one pixel to its measured
     * height, switching to WRAP_CONTENT on the last frame so later content changes can still
     * resize it.
     */
    private fun expandRecyclerView(view: ViewGroup) {
        if (expandedView != null) {
            collapseRecyclerView(expandedView!!)
        }
        view.measure(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The target height is whatever the measure call leaves in measuredHeight.
        val targetHeight = view.measuredHeight

        // The view starts at one pixel and is made visible so the first animated frame grows it
        // from almost nothing.
        view.layoutParams.height = 1
        view.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation,
            ) {
                // Example: with a target of 300 px, interpolatedTime 0.5 gives 150 px, and the
                // final frame (1f) gives WRAP_CONTENT.
                view.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                view.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // 1dp/ms
        animation.duration = (targetHeight / view.context.resources.displayMetrics.density).toInt().toLong()
        // Example: 300 px at density 2.0 is 150 dp, giving a 150 ms animation.
        view.startAnimation(animation)
        expandedView = view
    }

    /**
     * Shrinks the view from its last measured height to nothing. On the final frame it is set to
     * GONE rather than given a height of 0, so its height param keeps the last interpolated value.
     */
    private fun collapseRecyclerView(view: ViewGroup) {
        val initialHeight = view.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation,
            ) {
                if (interpolatedTime == 1f) {
                    view.visibility = View.GONE
                } else {
                    view.layoutParams.height =
                        initialHeight - (initialHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // 1dp/ms
        animation.duration = (initialHeight / view.context.resources.displayMetrics.density).toInt().toLong()
        view.startAnimation(animation)
        // Cleared when the animation starts rather than when it ends, so a following expand does
        // not collapse this view again.
        expandedView = null
    }

    override fun onResume() {
        super.onResume()
        // Each resume clears the retrieved flag and the paging and hides the channel list, so the
        // next tap on the section fetches channels again from the first page instead of only
        // toggling visibility.
        myChannelsRetrieved = false
        pageNumber = 0
        isLastPage = false
        recycler_my_channels.visibility = View.GONE
        Log.d(TAG, HelperClass.getUserID(activity))

    }

    override fun onBackPressed() {
        // When the deleted-video flag is set, HomeScreen is started as the only activity in a new
        // task. The flag is then cleared so the next back press just closes this screen.
        if (HelperClass.IsVideoDeleted(activity)) {
            val intent = Intent(activity, HomeScreen::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            HelperClass.videoDeleted(false, activity)
            finish()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Removes the receiver registered in init so it no longer outlives the activity.
            unregisterReceiver(postRemovedFromPlaylist)
        } catch (e : NullPointerException) {
            e.printStackTrace()
        }
    }

}
