/*
 * Shows a paged list of help videos loaded from the server over Retrofit. init sets up the
 * RecyclerView, resets the paging state and asks for page 0, then adds a scroll listener that asks
 * for the next page when scrolling stops at the bottom. getMyPostsList checks the network and
 * enqueues the call. Its callbacks clear isLoading, hide the progress bars and append each page to
 * the shared helpVideos list. The adapter is created on page 0 and only notified after that, while
 * a false status on a later page sets isLastPage.
 */
package com.talmetec.voxo.fragments.help_and_support_fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.HelpVideosAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.help_videos_model.HelpVideosModel
import com.talmetec.voxo.model.help_videos_model.Result

import kotlinx.android.synthetic.main.fragment_help.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HelpFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Gathers every page loaded so far; later pages are appended here and the adapter is only
     * notified, not rebuilt.
     */
    private lateinit var helpVideos: ArrayList<Result>
    /**
     * Index of the last page requested: 0 at start, raised before each load-more and lowered again
     * when that call fails.
     */
    private var pageNumber = 0
    private var isLastPage: Boolean = false
    /**
     * True while a call is in flight, so the scroll listener does not ask for the same page twice.
     */
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() calls requireView(), so it runs once the view exists, each time it is created.
        init()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    private fun init() {
        requireView().recycler_all_videos.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().recycler_all_videos.isNestedScrollingEnabled = true

        // Reset on every view creation, so coming back to the fragment reloads from page 0 instead
        // of appending to the old list.
        helpVideos = ArrayList()
        pageNumber = 0
        isLastPage = false

        getMyPostsList(pageNumber)

        // Load the next page once the list is scrolled to the bottom
        requireView().recycler_all_videos.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Checking only when idle gives one request per settled scroll;
                // canScrollVertically(1) is false at the bottom edge, so a fling to the end after
                // page 0 raises pageNumber to 1 and loads page 1.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                        pageNumber++
                        getMyPostsList(pageNumber)
                    }
                }
            }
        })
    }

    private fun getMyPostsList(pageNumber: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            // Only load-more calls show the bottom spinner; this code only ever hides
            // progress_bar.
            if (pageNumber > 0) {
                requireView().progress_bar_load_more.visibility = View.VISIBLE
            }
            isLoading = true
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            // Sends the form content type, the stored auth token and the page index.
            val mCall = apiInterface.getHelpVideos("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), pageNumber)
            mCall.enqueue(object : Callback<HelpVideosModel> {
                override fun onFailure(call: Call<HelpVideosModel>, t: Throwable) {
                    // Clearing isLoading and stepping back the page lets the next scroll to the
                    // bottom request the failed page again.
                    isLoading = false
                    this@HelpFragment.pageNumber = pageNumber - 1
                    t.printStackTrace()
                    // The user may have left before the reply came, and requireView would throw
                    // with no view.
                    if (view == null) return

                    requireView().progress_bar.visibility = View.GONE
                    requireView().progress_bar_load_more.visibility = View.GONE
                    HelperClass.snackbar(activity, requireView().main_layout, activity!!.getString(R.string.try_again))
                }

                override fun onResponse(call: Call<HelpVideosModel>, response: Response<HelpVideosModel>) {
                    // isLoading is cleared even with no view, because init does not reset it and a
                    // stale true would block paging on a recreated view.
                    if (view == null) {
                        isLoading = false
                        return
                    }
                    try {
                        isLoading = false
                        requireView().progress_bar.visibility = View.GONE
                        requireView().progress_bar_load_more.visibility = View.GONE

                        // A 401 hands off to HelperClass logout and leaves the list untouched.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // True status appends the page; false on page 0 shows the server
                            // message; false later means the end, so page 3 returning false sets
                            // isLastPage and scrolling loads nothing more.
                            if(response.body()!!.status){
                                helpVideos.addAll(response.body()!!.result)

                                if (pageNumber == 0) {
                                    requireView().recycler_all_videos.adapter = HelpVideosAdapter(activity!!, helpVideos)
                                } else {
                                    requireView().recycler_all_videos.adapter!!.notifyDataSetChanged()
                                }
                            }

                            else if(pageNumber == 0) {
                                HelperClass.snackbar(activity, requireView().main_layout, response.body()!!.message)
                            }

                            else {
                                isLastPage = true
                                HelperClass.snackbar(activity, requireView().main_layout, activity!!.getString(R.string.no_more_video))
                            }
                        }
                    } catch (e: Exception) {
                        // A null body or any other error while handling ends here; pageNumber
                        // keeps its value in this path.
                        e.printStackTrace()
                        requireView().progress_bar.visibility = View.GONE
                        requireView().progress_bar_load_more.visibility = View.GONE
                        HelperClass.snackbar(activity, requireView().main_layout, activity!!.getString(R.string.try_again))
                    }
                }
            })
        } else
            HelperClass.snackbar(activity, requireView().main_layout, activity!!.getString(R.string.check_internet_connection))
    }

    /**
     * Puts both strings in the fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                HelpFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
