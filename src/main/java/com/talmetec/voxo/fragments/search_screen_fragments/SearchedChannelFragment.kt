/*
 * Shows channel search results in a four-column grid and loads more pages as the user scrolls. A
 * keyword enters through the public searchChannels, which resets the paging state and requests
 * page 0. The private overload enqueues a Retrofit call and fills a list that is shared with the
 * adapter. The fields searchCall, isLoading, isLastPage and pageNumber are shared between the
 * scroll listener and the callbacks: stale replies are dropped, only one page loads at a time, and
 * paging stops at the end of the results. Responses rely on init, which runs one second after
 * onCreate, having created allSearchedChannels.
 */
package com.talmetec.voxo.fragments.search_screen_fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.AllSearchedChannelsAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.search_channel_model.ChannelModel
import com.talmetec.voxo.model.search_channel_model.Result

import java.util.TimeZone

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * These are the bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SearchedChannelFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    /**
     * These flags gate the scroll listener, so no new page is requested while one is loading or
     * after a later page came back empty.
     */
    private var isLoading = false
    private var isLastPage = false
    /**
     * This is the zero-based page index. Page 0 is the first page, and it gets the full-screen
     * progress bar and a new adapter.
     */
    private var pageNumber = 0
    private lateinit var allSearchedChannels: ArrayList<Result>
    private var searchedKeyword: String = ""
    /**
     * This holds the most recent call. Both callbacks ignore any call other than this one, so
     * results for an earlier keyword are never appended.
     */
    private var searchCall: Call<ChannelModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Setup is delayed by 1000 ms. The view check skips init if the view was not created or
        // was already destroyed when the delay ends.
        Handler().postDelayed({
            if (view != null) init()
        }, 1000)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_searched_channel, container, false)
    }

    /**
     * This resets the screen so that only the search prompt is visible. It then attaches the
     * paging listener and searches for the current keyword, which is empty unless
     * searchChannels(keyword) ran first.
     */
    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.searchedChannelRecyclerView).layoutManager =
            GridLayoutManager(activity!!, 4)
        requireView().findViewById<RecyclerView>(R.id.searchedChannelRecyclerView).isNestedScrollingEnabled =
            true
        allSearchedChannels = ArrayList()
        requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
            View.GONE
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.searchedChannelRecyclerView).visibility =
            View.GONE
        requireView().findViewById<CustomTextViewRegular>(R.id.search_channel_text).visibility =
            View.VISIBLE

        requireView().findViewById<RecyclerView>(R.id.searchedChannelRecyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // If canScrollVertically(1) is false, the grid is at its bottom. This check
                    // runs on every scroll-state change made while at the bottom.
                    if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                        // The page advances only when a network is available. Offline, the same
                        // page number is passed, and the request path shows the connection
                        // snackbar instead of making a call.
                        if (HelperClass.getNetworkInfo(activity)) pageNumber += 1
                        searchChannels(searchedKeyword, pageNumber)
                    }
                }
            })
        searchChannels(searchedKeyword)
    }

    /**
     * This starts a fresh search. Clearing searchCall makes any reply that is still in flight be
     * ignored, and clearing the list empties the grid at once. isLastPage is reset when the page 0
     * reply arrives.
     */
    fun searchChannels(keyword: String) {
        searchCall = null
        isLoading = false
        if (::allSearchedChannels.isInitialized)
            allSearchedChannels.clear()
        view?.findViewById<RecyclerView>(R.id.searchedChannelRecyclerView)?.adapter?.notifyDataSetChanged()
        searchedKeyword = keyword
        pageNumber = 0
        searchChannels(keyword, pageNumber)
    }

    /**
     * When offline, this only shows a snackbar and leaves isLoading unchanged. When online, it
     * sends the form content type, auth token, keyword, the type "channel", the page, the user ID
     * and the device time zone ID.
     */
    private fun searchChannels(keyword: String, pageNumber: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true
            if (pageNumber == 0) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }
            requireView().findViewById<CustomTextViewRegular>(R.id.search_channel_text).visibility =
                View.GONE
            requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                View.GONE

            var api: ApiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            // The call is stored before it is enqueued, so the callbacks can recognise it as the
            // current one.
            api.searchChannel(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity), keyword,
                "channel", pageNumber, HelperClass.getUserID(activity),
                TimeZone.getDefault().id
            ).also { searchCall = it }.enqueue(object : Callback<ChannelModel> {
                override fun onResponse(
                    call: Call<ChannelModel>,
                    response: Response<ChannelModel>
                ) {
                    // A reply to a superseded call is dropped without touching the list or the
                    // views.
                    if (call != searchCall) return
                    // Any exception in handling, including a null body, is printed and a retry
                    // snackbar shown; isLoading and the hidden progress bar are already reset by then.
                    try {
                        requireView().findViewById<CustomTextViewRegular>(R.id.search_channel_text).visibility =
                            View.GONE
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                            View.GONE
                        isLoading = false
                        isLastPage = false
                        // A 401 response logs the user out, and the list is left unchanged.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // The new results are appended to the shared list. Page 0 builds a new
                            // adapter over that list, while later pages only notify the existing
                            // adapter, which holds the same list.
                            if (response.body()!!.status) {
                                requireView().findViewById<RecyclerView>(R.id.searchedChannelRecyclerView).visibility =
                                    View.VISIBLE
                                requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                                    View.GONE
                                allSearchedChannels.addAll(response.body()!!.result)
                                if (pageNumber == 0) {
                                    requireView().findViewById<RecyclerView>(R.id.searchedChannelRecyclerView).adapter =
                                        AllSearchedChannelsAdapter(activity!!, allSearchedChannels)
                                } else
                                    requireView().findViewById<RecyclerView>(R.id.searchedChannelRecyclerView).adapter!!.notifyDataSetChanged()
                            } else {
                                // An unsuccessful status on page 0 means there are no matches. On
                                // a later page it means the end of the results, so isLastPage
                                // stops further scroll requests.
                                if (pageNumber == 0) {
                                    requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<RecyclerView>(R.id.searchedChannelRecyclerView).visibility =
                                        View.GONE
                                } else {
                                    isLastPage = true
                                    HelperClass.snackbar(
                                        activity,
                                        requireView().findViewById<RelativeLayout>(R.id.searched_videos_main_layout),
                                        getString(R.string.no_more_video)
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        view?.let { HelperClass.snackbar(activity, it.findViewById(R.id.searched_videos_main_layout), getString(R.string.try_again)) }
                    }
                }

                // A failed call hides the state views, and on the first page the grid too, leaving
                // the retry snackbar.
                override fun onFailure(call: Call<ChannelModel>, t: Throwable) {
                    if (call != searchCall) return
                    isLoading = false
                    // The listener's increment is rolled back so the next scroll to the bottom
                    // retries the same page. For example, if page 3 fails, the field goes back to
                    // 2 and the next scroll requests 3 again. The page number here is the captured
                    // parameter, not the field.
                    if (pageNumber > 0) this@SearchedChannelFragment.pageNumber = pageNumber - 1
                    // If the view is gone, only the state fields are updated.
                    if (view == null) return
                    requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                        View.GONE
                    requireView().findViewById<CustomTextViewRegular>(R.id.search_channel_text).visibility =
                        View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                        View.GONE
                    // A first page that fails leaves the grid hidden, because there is nothing to
                    // show. A later page that fails keeps the results that are already loaded.
                    if (pageNumber == 0)
                        requireView().findViewById<RecyclerView>(R.id.searchedChannelRecyclerView).visibility =
                            View.GONE
                    HelperClass.snackbar(
                        activity,
                        requireView().findViewById<RelativeLayout>(R.id.searched_videos_main_layout),
                        getString(R.string.try_again)
                    )
                    t.printStackTrace()
                }
            })
        } else {
            // Here isLoading stays false, so the scroll listener can try again at once on the next
            // scroll.
            HelperClass.snackbar(
                activity,
                requireView().findViewById<RelativeLayout>(R.id.searched_videos_main_layout),
                getString(R.string.check_internet_connection)
            )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): SearchedChannelFragment {
            // The two strings go into the fragment arguments, which the framework keeps when it
            // recreates the fragment.
            return SearchedChannelFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
        }
    }
}
