/*
 * Shows category search results for a keyword in a three-column grid, loading them page by page
 * from a Retrofit search endpoint. onCreate schedules init, which resets the views, attaches a
 * scroll listener and requests page 0. The public searchCategory starts a new search, and the
 * private overload sends one page request. The fields page_number, isLoading, isLastPage,
 * activeCall and the shared result list carry the paging state between the scroll listener and the
 * callbacks, and each callback ignores any call that is no longer activeCall.
 */
package com.talmetec.voxo.fragments.search_screen_fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.AllSearchedCategoriesAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.TimeZone

/**
 * Bundle keys: newInstance writes the two strings under these keys and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class SearchedCategoryFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Zero-based page last requested. The scroll listener raises it, a new search resets it to 0,
     * and a failed later page lowers it by one so that page is asked for again.
     */
    private var page_number: Int = 0
    /**
     * Cleared at the start of every handled response and set true only when a page after 0 comes
     * back with status false, which stops further scroll paging.
     */
    private var isLastPage: Boolean = false
    /**
     * True from the moment a request is enqueued until its response or failure is handled. While
     * it is true the scroll listener starts no overlapping page request.
     */
    private var isLoading: Boolean = false
    /**
     * Keyword reused by scroll-driven page requests. It stays empty until the public
     * searchCategory sets it, so the first request made by init uses an empty keyword.
     */
    private var searchedKeyword: String = ""
    /**
     * Pages are appended to this one list, and the adapter is built over the same object. It is
     * null until init runs, so before then the clear in the public searchCategory does nothing.
     */
    private var allSearchedCategories: ArrayList<Result>? =
        null
    /**
     * Latest request sent. Callbacks for any other call return at once, so results from an earlier
     * keyword never mix into the list.
     */
    private var activeCall: Call<HomeListingModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // init() runs one second after onCreate, not right away, because it reaches the layout
        // through requireView(). requireView() throws IllegalStateException if the fragment has no
        // view at that moment, so init() is skipped then.
        Handler().postDelayed({
            if (view != null) init()
        }, 1000)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_searched_category, container, false)
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView).layoutManager =
            GridLayoutManager(activity!! as Context, 3)
        requireView().findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView)
            .isNestedScrollingEnabled = true
        allSearchedCategories =
            ArrayList()

        // Initial state: only search_category_text is visible. The list, progress bar and no-data
        // text stay hidden until a request changes them.
        requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
            View.GONE
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView).visibility =
            View.GONE
        requireView().findViewById<CustomTextViewRegular>(R.id.search_category_text).visibility =
            View.VISIBLE

        // Loads the next page once the list is scrolled to the bottom
        requireView().findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(1) returns false once the list cannot move further down,
                    // so this fires at the bottom.
                    if (!recyclerView.canScrollVertically(1)
                        && !isLoading && !isLastPage
                    ) {
                        // The page advances only when online; offline the same page is passed and
                        // the private overload just shows the connection snackbar. Example: with
                        // page 2 shown and the network up, page 3 is requested.
                        if (HelperClass.getNetworkInfo(activity)) page_number++
                        searchCategory(
                            searchedKeyword, page_number
                        )
                    }

                }
            })
        // First request uses page 0 and the current searchedKeyword.
        searchCategory(searchedKeyword)
    }

    /**
     * Starts a new search. It empties the list, refreshes the adapter and sets activeCall to null
     * so pending callbacks are ignored, then requests page 0.
     */
    fun searchCategory(keyword: String) {
        allSearchedCategories?.clear()
        view?.findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView)?.adapter?.notifyDataSetChanged()
        activeCall = null
        isLoading = false
        searchedKeyword = keyword
        page_number = 0
        searchCategory(keyword, 0)
    }

    /**
     * The parameter hides the field. Callbacks compare this captured value and write the field
     * through this@SearchedCategoryFragment.
     */
    private fun searchCategory(
        keyword: String,
        page_number: Int
    ) {
        // Offline: only a snackbar is shown, and isLoading and the views stay as they were.
        if (!HelperClass.getNetworkInfo(activity)) {
            HelperClass.snackbar(activity,requireView().findViewById(R.id.searched_videos_main_layout),getString(
                R.string.check_internet_connection))
        }else{

        isLoading = true

        // The spinner shows only for the first page. Later pages load under the list that is
        // already visible.
        if (page_number == 0) {
            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        }
        requireView().findViewById<CustomTextViewRegular>(R.id.search_category_text).visibility =
            View.GONE
        requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
            View.GONE

        var apiInterface =
            ApiServices.apiService().create(ApiInterface::class.java)

        // Sends a form content type, the auth token, the keyword, the type "category", the page,
        // the user ID and the device's default time zone ID.
        val call: Call<HomeListingModel> = apiInterface.search(
            "application/x-www-form-urlencoded",
            HelperClass.getAuthToken(activity),
            keyword, "category", page_number,
            HelperClass.getUserID(activity), (TimeZone.getDefault().id)
        )
        // Stored before enqueue so the callbacks can tell whether they belong to the newest
        // request.
        activeCall = call

        call.enqueue(object : Callback<HomeListingModel> {
            override fun onResponse(
                call: Call<HomeListingModel>,
                response: Response<HomeListingModel>
            ) {
                if (call !== activeCall) return
                // Any exception thrown in here, such as from the !! on a null body, is printed and
                // a retry message is shown while the view exists.
                try {

                    requireView().findViewById<CustomTextViewRegular>(R.id.search_category_text).visibility =
                        View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                        View.GONE
                    isLoading = false
                    isLastPage = false

                    // A 401 logs the user out, and the list and paging state are left untouched.
                    if (response.code() == 401) {
                        HelperClass.logOutDueToUnauthorization(activity)
                    } else {

                        if (response.body()!!.status!!) {
                            requireView().findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView).visibility =
                                View.VISIBLE
                            requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                                View.GONE

                            // Appends this page's items to the list the adapter already holds.
                            allSearchedCategories!!.addAll(response.body()!!.result)
                            // Page 0 builds a new adapter over the shared list. Later pages only
                            // notify the existing adapter, because the list object is the same.
                            if (page_number == 0) {
                                requireView().findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView).adapter =
                                    AllSearchedCategoriesAdapter(
                                        activity!! as Activity,
                                        allSearchedCategories!!
                                    )
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView).adapter!!.notifyDataSetChanged()
                            }
                        } else {
                            // Status false on page 0 means nothing matched. On a later page it
                            // means the results are used up.
                            if (page_number == 0) {
                                requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                                        View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView).visibility =
                                        View.GONE
                            } else {
                                isLastPage = true
                                HelperClass.snackbar(
                                    activity,
                                    requireView().findViewById(R.id.searched_videos_main_layout),
                                    getString(R.string.no_more_video)
                                )
                            }
                        }
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                    // With no body on a later page, the field drops back one page so the next
                    // bottom scroll requests it again. Example: page 3 fails, the field becomes 2,
                    // and the next scroll raises it to 3.
                    if (response.body() == null && page_number > 0) this@SearchedCategoryFragment.page_number = page_number - 1
                    view?.let {
                        HelperClass.snackbar(
                            activity,
                            it.findViewById(R.id.searched_videos_main_layout),
                            getString(R.string.try_again)
                        )
                    }
                }
            }

            // Network or conversion failure: clears isLoading and rolls the page back before
            // checking for a view, so the state stays consistent even when nothing can be shown.
            override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
                if (call !== activeCall) return
                isLoading = false
                if (page_number > 0) this@SearchedCategoryFragment.page_number = page_number - 1
                if (view == null) return
                requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                    View.GONE
                requireView().findViewById<CustomTextViewRegular>(R.id.search_category_text).visibility =
                    View.GONE
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // Only a failed first page hides the list. A failed later page keeps the items
                // already loaded on screen.
                if (page_number == 0) requireView().findViewById<RecyclerView>(R.id.searchedCategoryRecyclerView).visibility =
                    View.GONE
                HelperClass.snackbar(
                    activity,
                    requireView().findViewById(R.id.searched_videos_main_layout),
                    getString(R.string.try_again)
                )
                t.printStackTrace()
            }
        })
    }
    }

    companion object {

        /**
         * Creates the fragment with both strings stored in its arguments bundle, which onCreate
         * reads.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SearchedCategoryFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
