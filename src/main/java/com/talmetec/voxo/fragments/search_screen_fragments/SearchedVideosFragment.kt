/*
 * Shows video search results in a three-column grid and loads further pages as the user scrolls to
 * the bottom. The public searchVideos starts a fresh search: it clears the results, resets the
 * page counter and increments searchGeneration, then the private overload enqueues a request for
 * one page. Callbacks carry the generation they started under and are dropped if a newer search
 * has begun, so results from an old keyword never mix into a new list. The scroll listener and the
 * callbacks share page_number, isLoading and isLastPage, and a failed page is rolled back so it
 * can be requested again.
 */
package com.talmetec.voxo.fragments.search_screen_fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.AllSearchedVideosAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.HomeListingModel

import java.util.TimeZone

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_searched_videos.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SearchedVideosFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Holds the results of every page loaded so far. The adapter is built over this same list, so
     * clear or addAll followed by notifyDataSetChanged is how the grid changes. It is only created
     * in init, which is why the public searchVideos returns before touching it while there is no
     * view.
     */
    private lateinit var allSearchedVideos:ArrayList<com.talmetec.voxo.model.home_list_model.Result>
    /**
     * Zero-based index of the page last requested. The scroll listener raises it before a request,
     * and failures lower it again.
     */
    private var page_number = 0
    private var isLoading = false
    private var isLastPage = false
    private var searchedKeyword = ""
    /**
     * Raised once per new search. Each request copies the current value, and its callbacks return
     * early if the value has changed since.
     */
    private var searchGeneration = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init touches views that exist only after onCreateView, so it runs here.
        init()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_searched_videos, container, false)
    }

    private fun init()
    {
        // Three items per row.
        searchedVideoRecyclerView.layoutManager = GridLayoutManager(activity!!, 3)
        searchedVideoRecyclerView.isNestedScrollingEnabled = true
        allSearchedVideos = ArrayList()
        no_data_found.visibility = View.GONE
        progress_bar.visibility = View.GONE
        searchedVideoRecyclerView.visibility = View.GONE
        search_videos_text.visibility = View.VISIBLE
        // Load the next page once the list is scrolled to the bottom
        searchedVideoRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false only at the bottom of the list, and a page is
                // requested there only when none is in flight and the end has not been reached.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!isLoading) {
                        if (!isLastPage) {
                            page_number++
                            searchVideos(searchedKeyword,page_number)
                        }
                    }
                }
            }

        })
        // Runs the first search with whatever keyword an earlier searchVideos call stored before
        // the view existed.
        searchVideos(searchedKeyword)
    }

    /**
     * Starts a new search from page 0. Before the view exists it only stores the keyword, which
     * init then searches.
     */
    fun searchVideos(keyword: String ) {
        // Before the view exists, the keyword is kept and nothing else is reset.
        if (view == null) {
            searchedKeyword = keyword
            return
        }
        // Invalidates any request still in flight, and clears isLoading so the scroll listener is
        // not blocked by a response that will now be ignored.
        searchGeneration++
        isLoading = false
        allSearchedVideos.clear()
        searchedVideoRecyclerView?.adapter?.notifyDataSetChanged()
        page_number = 0
        searchedKeyword = keyword
        searchVideos(keyword,0)
    }

    /**
     * The page_number parameter hides the field of the same name, so the field is written through
     * this@SearchedVideosFragment.
     */
    private fun searchVideos(keyword: String,page_number:Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            val generation = searchGeneration
            isLoading = true
            // The full progress bar appears only for the first page, and later pages load without
            // it.
            if (page_number==0)
            {
                progress_bar.visibility = View.VISIBLE
            }
            search_videos_text.visibility = View.GONE
            no_data_found.visibility = View.GONE
            val apiInterface =
                ApiServices.apiService().create(ApiInterface::class.java)

            val authToken = HelperClass.getAuthToken(activity)
            val userType = "video"
            val userID = HelperClass.getUserID(activity)
            val callSearchVideos = apiInterface.search("application/x-www-form-urlencoded",authToken,keyword,userType,page_number,userID,TimeZone.getDefault().id)
            callSearchVideos.enqueue(object :Callback<HomeListingModel>{
                override fun onResponse(call: Call<HomeListingModel>, response: Response<HomeListingModel>) {
                    // Ignores responses that belong to an earlier search.
                    if (generation != searchGeneration) return
                    // Any exception here is printed and the rest of the update is skipped.
                    try {
                        search_videos_text.visibility = View.GONE
                        progress_bar.visibility = View.GONE
                        isLoading = false
                        isLastPage = false
                        // A 401 response logs the user out, and nothing in the list changes.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else if (response.body() == null) {
                            // Rolls the counter back so the same page is asked for again, e.g. if
                            // page 3 returns no body, the field goes back to 2 and the next scroll
                            // to the bottom requests 3 again.
                            if (page_number > 0) this@SearchedVideosFragment.page_number = page_number - 1
                            HelperClass.snackbar(activity, searched_videos_main_layout, getString(R.string.try_again))
                        } else {

                            if (response.body()!!.status) {
                                no_data_found.visibility = View.GONE
                                searchedVideoRecyclerView.visibility = View.VISIBLE
                                allSearchedVideos.addAll(response.body()!!.result)
                                // The first page gets a new adapter over the shared list, and
                                // later pages only refresh the existing one with the appended
                                // items.
                                if (page_number == 0) {
                                    searchedVideoRecyclerView.adapter = AllSearchedVideosAdapter(
                                        activity!! as Activity,
                                        allSearchedVideos
                                    )
                                } else {
                                    searchedVideoRecyclerView.adapter!!.notifyDataSetChanged()
                                }
                            } else {
                                // A false status on the first page means no results, while on a
                                // later page it marks the end of the list, which stops the scroll
                                // listener until another response resets isLastPage.
                                if (page_number == 0) {
                                    no_data_found.visibility = View.VISIBLE
                                    searchedVideoRecyclerView.visibility = View.GONE
                                } else {
                                    isLastPage = true
                                    HelperClass.snackbar(
                                        activity,searched_videos_main_layout,getString(R.string.no_more_video))
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
                    if (generation != searchGeneration) return
                    isLoading = false
                    if (page_number > 0) this@SearchedVideosFragment.page_number = page_number - 1
                    // The counters are restored before this check so paging state stays consistent
                    // even when the view is already gone.
                    if (view == null) return
                    no_data_found.visibility = View.GONE
                    search_videos_text.visibility = View.GONE
                    progress_bar.visibility = View.GONE
                    searchedVideoRecyclerView.visibility = View.GONE
                    HelperClass.snackbar(activity, searched_videos_main_layout,getString(R.string.try_again))
                    t.printStackTrace()
                }

            })
        } else {
            // With no connection no request is made, so isLoading stays as it was, and only the
            // counter is rolled back.
            if (page_number > 0) this@SearchedVideosFragment.page_number = page_number - 1
            HelperClass.snackbar(
                activity,
                searched_videos_main_layout,
                getString(R.string.check_internet_connection)
            )
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SearchedVideosFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SearchedVideosFragment().apply {
                // Stores both values in the arguments bundle so onCreate can read them back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
