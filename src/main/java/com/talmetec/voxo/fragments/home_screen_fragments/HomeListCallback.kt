/*
 * Retrofit callback for one page of the wall feed, built with the page number it asked for. On a
 * response it clears the fragment's loading flag and refresh and progress indicators, then
 * branches on a 401, a missing body, a true status or a false status. On failure it undoes the
 * page_number step so the same page can be asked for again. All state lives on the fragment:
 * homeAllPosts, mAdapter, isLoading, isLastPage, page_number and firstTime.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.ExoPlayerRecyclerView
import com.talmetec.voxo.adapters.MediaRecyclerAdapter
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.model.home_list_model.HomeListingModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fills the wall with one page of the home feed: page 0 builds the adapter (and autoplays when
 * the wall is showing), later pages are appended; a false status means an empty feed on page 0
 * and the end of the feed after that.
 */
class HomeListCallback(private val fragment: VoxoWallFragment, private val pageCount: Int) : Callback<HomeListingModel> {

    override fun onResponse(call: Call<HomeListingModel>, response: Response<HomeListingModel>) {
        // If the fragment's view is gone, requireView throws and the catch below drops the page
        // silently; isLoading may already be false by then.
        try {
            if (pageCount > 0) {
                fragment.removeLoadingData()
            }
            // Cleared before anything else so LoadMoreDataReceiver can ask for the next page.
            fragment.isLoading = false
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            fragment.requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(fragment.activity)
            } else if (response.body() == null) {
                HelperClass.snackbar(fragment.activity, fragment.requireView().findViewById(R.id.main_layout), fragment.getString(R.string.try_again))
            } else if (response.body()!!.status) {
                fragment.isLastPage = false
                val result = response.body()!!.result
                val recyclerView = fragment.requireView().findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView)
                fragment.homeAllPosts.addAll(result)
                if (pageCount == 0) {
                    // The RecyclerView and the adapter get the same list object, so later appends
                    // to homeAllPosts are seen by both.
                    recyclerView.setMediaObjects(fragment.homeAllPosts)
                    fragment.mAdapter = MediaRecyclerAdapter(fragment.homeAllPosts, fragment.activity)
                    recyclerView.adapter = fragment.mAdapter
                    if (fragment.firstTime && fragment.isShowing) {
                        // Posted to run after this callback returns, not while the new adapter has
                        // only just been set; with firstTime cleared, autoplay happens once only.
                        Handler(Looper.getMainLooper()).post { recyclerView.playVideo(false) }
                        fragment.firstTime = false
                    }
                } else {
                    // New items sit at the end of the list; e.g. 20 posts plus 10 new gives size
                    // 30, so the range starts at 20 with 10 items.
                    recyclerView.adapter!!.notifyItemRangeInserted(fragment.homeAllPosts.size - result.size, result.size)
                }
            } else if (pageCount == 0) {
                fragment.requireView().findViewById<CustomTextViewMedium>(R.id.no_data_found).visibility = View.VISIBLE
            } else {
                fragment.isLastPage = true
                HelperClass.snackbar(fragment.activity, fragment.requireView().findViewById(R.id.main_layout), fragment.getString(R.string.no_more_video))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
        fragment.isLoading = false
        // E.g. LoadMoreDataReceiver raised page_number to 3 and page 3 failed: it goes back to 2,
        // so the next scroll asks for 3 again. It is only undone while page_number still equals
        // this page, and never for page 0.
        if (pageCount > 0 && fragment.page_number == pageCount) fragment.page_number -= 1
        // requireView would throw once the view is destroyed, so the UI steps are skipped then.
        if (fragment.view == null) return
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        fragment.requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        HelperClass.snackbar(fragment.activity, fragment.requireView().findViewById(R.id.main_layout), fragment.getString(R.string.try_again))
        t.printStackTrace()
    }
}
