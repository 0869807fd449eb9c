/*
 * Shows a paged, three-column grid of talent search results fetched through the app's search API.
 * One second after creation, the grid, its scroll listener and the prompt, progress and empty
 * views are set up, and the stored keyword is searched. Callers start a fresh search with the
 * public searchTalent, which clears the shared result list and requests page 0. Reaching the
 * bottom of the grid requests the next page. Each request captures a generation counter so
 * responses from a superseded search are ignored, while isLoading, isLastPage and page_number gate
 * and track paging across the callbacks.
 */
package com.talmetec.voxo.fragments.search_screen_fragments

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
import com.talmetec.voxo.adapters.AllSearchedVideosAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result

import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SearchedTalentFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SearchedTalentFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * One list instance is created in init and handed to the adapter on page 0, so clearing or
     * appending here changes what the grid shows once the adapter is notified.
     */
    private var allSearchedVideos: ArrayList<Result>? = null
    /**
     * True while a request is in flight; the scroll listener only asks for another page when it is
     * false.
     */
    private var isLoading = false
    /**
     * Set when a later page comes back with a false status, which stops further page requests;
     * each handled response first resets it to false.
     */
    private var isLastPage = false
    /**
     * Zero-based page of the current search that was most recently requested.
     */
    private var page_number:Int = 0
    /**
     * Kept so that init and the scroll listener reuse the last keyword; it stays empty until a
     * search is started.
     */
    private var searchedKeyword:String = ""
    /**
     * Bumped on every new search; callbacks compare it with the value they captured and drop
     * results that belong to older searches.
     */
    private var searchGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Setup waits one second on the main looper and is skipped if the view is gone by then,
        // because init looks up views through requireView.
        Handler().postDelayed({
            if (view != null) init()
        }, 1000)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_searched_talent, container, false)
    }

    private fun init(){
        val rv: RecyclerView = requireView().findViewById(R.id.searchedTalentRecyclerView)
        // Three columns per row.
        val mLayoutManager = GridLayoutManager(requireActivity(), 3)
        rv.layoutManager=mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.searchedTalentRecyclerView).isNestedScrollingEnabled=true
        // A new list replaces any previous one, and page-0 responses wrap this list in a new
        // adapter.
        allSearchedVideos = ArrayList()
        requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.searchedTalentRecyclerView).visibility = View.GONE
        // Until a request starts, only the search prompt is visible.
        requireView().findViewById<CustomTextViewRegular>(R.id.search_talent_text).visibility = View.VISIBLE

        requireView().findViewById<RecyclerView>(R.id.searchedTalentRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) returning false means the grid is at its bottom. When
                // offline, the page is not advanced and searchTalent only shows the connection
                // snackbar, so the same page is tried on the next scroll.
                if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                    // Pages are zero-based: the first request uses 0, and each time the bottom is
                    // reached online the page number goes up by one.
                    if (HelperClass.getNetworkInfo(activity)) page_number++
                    searchTalent(searchedKeyword, page_number)
                }
            }
        })
        // Runs the stored keyword through the page-0 request, so a keyword set before setup is
        // searched once the views exist.
        searchTalent(searchedKeyword)
    }

    fun searchTalent(keyword: String){
        // Invalidates callbacks still pending from the previous keyword. Clearing isLoading lets
        // paging start for the new search even if an older request never returned.
        searchGeneration++
        isLoading = false
        allSearchedVideos?.clear()
        // The adapter holds this same list, so notifying it empties the grid at once.
        view?.findViewById<RecyclerView>(R.id.searchedTalentRecyclerView)?.adapter?.notifyDataSetChanged()
        page_number=0
        searchedKeyword=keyword
        searchTalent(keyword, 0)
    }

    private fun searchTalent(keyword: String, pageNumber: Int) {
        if(HelperClass.getNetworkInfo(activity)) {
            // Captured so both callbacks can tell whether a newer search started in the meantime.
            val generation = searchGeneration
            isLoading=true
            // Only the first page shows the progress bar; later pages load behind the existing
            // results.
            if(pageNumber==0) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<CustomTextViewRegular>(R.id.search_talent_text).visibility = View.GONE
            requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                View.GONE
            // The arguments are the content type, auth token, keyword, search type "talent", page,
            // user id and the device time zone id.
            val getResponse = ApiServices.apiService().create(ApiInterface::class.java)
            getResponse.search(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                keyword,
                "talent",
                pageNumber,
                HelperClass.getUserID(activity),
                TimeZone.getDefault().id
            )
                .enqueue(object : Callback<HomeListingModel> {
                    override fun onResponse(
                        call: Call<HomeListingModel>,
                        response: Response<HomeListingModel>
                    ) {
                        // A response from an older search leaves all state untouched.
                        if (generation != searchGeneration) return
                        // A null body (from the !! calls) or a missing view throws inside this
                        // block. The exception is printed with a retry snackbar, and the views keep
                        // the state set before the throw.
                        try {
                            requireView().findViewById<CustomTextViewRegular>(R.id.search_talent_text).visibility = View.GONE
                            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                            isLoading=false
                            isLastPage=false
                            // A 401 logs the user out without touching the list.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                if (response.body()!!.status) {
                                    requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility = View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.searchedTalentRecyclerView).visibility = View.VISIBLE
                                    // Appends to the shared list: pages 0 and 1 with n items each
                                    // leave 2n items in the list.
                                    allSearchedVideos!!.addAll(response.body()!!.result)
                                    if (pageNumber == 0) {
                                        // Page 0 gets a new adapter over the list; later pages
                                        // only notify the existing one.
                                        requireView().findViewById<RecyclerView>(R.id.searchedTalentRecyclerView).adapter =
                                            AllSearchedVideosAdapter(
                                                requireActivity(),
                                                allSearchedVideos!!
                                            )
                                    } else {
                                        requireView().findViewById<RecyclerView>(R.id.searchedTalentRecyclerView).adapter!!.notifyDataSetChanged()
                                    }
                                } else {
                                    // A false status on page 0 means there are no matches and
                                    // shows the empty view; on a later page it means the results
                                    // have run out.
                                    if (pageNumber == 0) {
                                        requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility = View.VISIBLE
                                        requireView().findViewById<RecyclerView>(R.id.searchedTalentRecyclerView).visibility =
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
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            view?.let { HelperClass.snackbar(activity, it.findViewById(R.id.searched_videos_main_layout), getString(R.string.try_again)) }
                        }
                    }

                    // On network failure isLoading is cleared, the content views are hidden (the
                    // list only on the first page) and a retry message is shown.
                    override fun onFailure(call: Call<HomeListingModel?>, t: Throwable) {
                        if (generation != searchGeneration) return
                        isLoading=false
                        // Rolls back the page counter so the next bottom scroll asks for the
                        // failed page again: if page 3 fails, page_number goes back to 2, and the
                        // next scroll raises it to 3.
                        if (pageNumber > 0) page_number = pageNumber - 1
                        // The loading flag and page counter are reset even when the view is gone;
                        // only the view updates are skipped.
                        if (view == null) return
                        requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found)
                            .visibility =
                            View.GONE
                        requireView().findViewById<CustomTextViewRegular>(R.id.search_talent_text).visibility = View.GONE
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                            View.GONE
                        if (pageNumber == 0) requireView().findViewById<RecyclerView>(R.id.searchedTalentRecyclerView).visibility = View.GONE
                        HelperClass.snackbar(
                            activity,
                            requireView().findViewById(R.id.searched_videos_main_layout),
                            getString(R.string.try_again)
                        )
                        t.printStackTrace()
                    }
                })
        }else{
            // No request is made, so isLoading keeps its value; the scroll listener did not
            // advance page_number, so nothing needs rolling back.
            HelperClass.snackbar(activity, requireView().findViewById(R.id.searched_videos_main_layout),getString(R.string.check_internet_connection) )
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SearchedTalentFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SearchedTalentFragment().apply {
                // Stores both strings in the arguments bundle, where onCreate reads them after the
                // fragment is created.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
