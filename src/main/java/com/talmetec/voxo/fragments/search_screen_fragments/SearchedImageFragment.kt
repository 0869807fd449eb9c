/*
 * Shows image search results in a three-column grid, fetching them page by page from the search
 * API. The public searchImages(keyword) resets the list and paging state, then asks the private
 * overload for page 0. The scroll listener asks for the next page once the list reaches its
 * bottom. Each request captures searchGeneration, and its callbacks return early when a newer
 * search has started since. Page loads that fail or find no connection roll page_number back so
 * the next scroll retries the same page. init() must run only after the view exists, because it
 * and the callbacks reach widgets through requireView().
 */
package com.talmetec.voxo.fragments.search_screen_fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.AllSearchedImagesAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result

import java.util.ArrayList
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_searched_image.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SearchedImageFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SearchedImageFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Zero-based number of the page most recently requested for searchedKeyword.
     */
    private var page_number = 0
    /**
     * True while a request is in flight, so the scroll listener does not request the same page
     * twice.
     */
    private var isLoading = false
    /**
     * Set once a later page returns status false, which stops further paging until a response
     * clears it.
     */
    private var isLastPage = false

    /**
     * The one list shared with AllSearchedImagesAdapter, so clear, addAll and notifyDataSetChanged
     * are enough to update the grid.
     */
    private var allSearchedImages: ArrayList<Result>? = null

    private var searchedKeyword = ""
    /**
     * Counts keyword searches so that callbacks belonging to an older search can recognise
     * themselves and be ignored.
     */
    private var searchGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the keys written by newInstance; both stay null when no arguments were set.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() runs here because it calls requireView(), which throws
        // unless onCreateView has already returned a view.
        init()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_searched_image, container, false)
    }

    private fun init() {
        // activity!! throws if the fragment is not attached to an activity.
        requireView().searchedImageRecyclerView.layoutManager = GridLayoutManager(activity!!, 3)
        requireView().searchedImageRecyclerView.isNestedScrollingEnabled = true

        allSearchedImages = ArrayList()

        requireView().no_data_found.visibility = View.GONE
        requireView().progress_bar.visibility = View.GONE

        requireView().searchedImageRecyclerView.visibility = View.GONE
        requireView().search_images_text.visibility = View.VISIBLE


        requireView().searchedImageRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) returning false means the grid cannot scroll further
                // down, so the bottom has been reached.
                if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                    page_number++
                    searchImages(searchedKeyword, page_number)
                }
            }
        })

        // The first load runs with an empty keyword.
        searchImages(searchedKeyword)
    }

    /*
    * Api Calling
    *
    * */
    fun searchImages(keyword: String) {
        // Example: a page-0 request for "cat" captures generation 1; the user then searches "dog",
        // raising it to 2; the late "cat" response sees 1 != 2 and is dropped.
        searchGeneration++
        if (allSearchedImages != null) {
            allSearchedImages!!.clear()
            view?.searchedImageRecyclerView?.adapter?.notifyDataSetChanged()
        }
        searchedKeyword = keyword
        page_number = 0
        // Clears the flag from a request of the old search, so the scroll listener is not blocked
        // by a callback that will now return early.
        isLoading = false
        searchImages(keyword, 0)
    }

    private fun searchImages(keyword: String, pageNumber: Int) {
        // Without a connection no request is sent; only the snackbar and the page rollback run.
        val isConnected = HelperClass.getNetworkInfo(activity)
        if (isConnected) {
            val generation = searchGeneration
            isLoading = true
            // The full-screen progress bar is shown only for the first page; later pages load
            // without it.
            if (pageNumber == 0) {
                requireView().progress_bar.visibility = View.VISIBLE
            }
            requireView().search_images_text.visibility = View.GONE
            requireView().no_data_found.visibility = View.GONE
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            val authToken: String? = HelperClass.getAuthToken(activity)
            val userId: String? = HelperClass.getUserID(activity)
            val tz = TimeZone.getDefault()
            apiInterface.search("application/x-www-form-urlencoded", authToken,
                    keyword, "image", pageNumber, userId, tz.id)
                    .enqueue(object : Callback<HomeListingModel> {
                        override fun onResponse(call: Call<HomeListingModel>, response: Response<HomeListingModel>) {
                            // Dropping stale responses keeps results for an old keyword out of the
                            // shared list.
                            if (generation != searchGeneration) return
                            try {
                                requireView().search_images_text.visibility = View.GONE
                                requireView().progress_bar.visibility = View.GONE
                                isLoading = false
                                isLastPage = false
                                // A 401 logs the user out instead of changing the list.
                                if (response.code() == 401) {
                                    HelperClass.logOutDueToUnauthorization(activity)
                                } else if (response.body() == null) {
                                    // Example: a page-3 request fails here, so page_number returns
                                    // to 2 and the next scroll requests page 3 again.
                                    if (pageNumber > 0) page_number = pageNumber - 1
                                    HelperClass.snackbar(activity,
                                            requireView().findViewById<RelativeLayout>(R.id.searched_videos_main_layout),
                                            getString(R.string.try_again))
                                } else {
                                    // A false status on page 0 means no results at all; on a later
                                    // page it means the results are exhausted.
                                    if (response.body()!!.status) {
                                        requireView().searchedImageRecyclerView.visibility = View.VISIBLE
                                        requireView().no_data_found.visibility = View.GONE

                                        allSearchedImages!!.addAll(response.body()!!.result)
                                        if (pageNumber == 0) {
                                            // Page 0 installs a new adapter over the shared list;
                                            // later pages only tell the existing adapter that the
                                            // list grew.
                                            requireView().searchedImageRecyclerView.adapter = AllSearchedImagesAdapter(activity!!, allSearchedImages!!)
                                        } else {
                                            val adapter = requireView().searchedImageRecyclerView.adapter!!
                                            adapter.notifyDataSetChanged()
                                        }
                                    } else {
                                        if (pageNumber == 0) {
                                            requireView().no_data_found.visibility = View.VISIBLE
                                            requireView().searchedImageRecyclerView.visibility = View.GONE
                                        } else {
                                            isLastPage = true
                                            HelperClass.snackbar(activity,
                                                    requireView().findViewById<RelativeLayout>(R.id.searched_videos_main_layout),
                                                    getString(R.string.no_more_posts))
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                // Catches exceptions thrown inside the handler, such as
                                // requireView() once the view is gone, so they are only printed.
                                e.printStackTrace()
                            }
                        }

                        override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
                            if (generation != searchGeneration) return
                            isLoading = false
                            // The rollback happens before the view check, so the page is still
                            // retried after the view is recreated.
                            if (pageNumber > 0) page_number = pageNumber - 1
                            if (view == null) return
                            requireView().no_data_found.visibility = View.GONE
                            requireView().search_images_text.visibility = View.GONE
                            requireView().progress_bar.visibility = View.GONE
                            // A failed first page hides the grid; a failed later page leaves the
                            // rows already loaded on screen.
                            if (pageNumber == 0) requireView().searchedImageRecyclerView.visibility = View.GONE
                            HelperClass.snackbar(activity,
                                    requireView().findViewById<RelativeLayout>(R.id.searched_videos_main_layout),
                                    getString(R.string.try_again))
                            t.printStackTrace()
                        }
                    })
        } else {
            HelperClass.snackbar(activity,
                    requireView().findViewById<RelativeLayout>(R.id.searched_videos_main_layout),
                    getString(R.string.check_internet_connection))
            // Same rollback as on failure; isLoading was never set, so scrolling can retry at
            // once.
            if (pageNumber > 0) page_number = pageNumber - 1
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SearchedImageFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                SearchedImageFragment().apply {
                    // The factory stores both values under the keys that onCreate reads back.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
