/*
 * Shows a paged list of streaming channels, fetched from a server, in a RecyclerView. onCreate
 * posts init to a Handler with a one-second delay, and onDestroy drops that pending post. init
 * creates the list, adds a scroll listener that asks for the next page when scrolling stops at the
 * bottom, and loads page 0. getVideoChannels shows a progress bar, calls the API asynchronously,
 * adds each page to videoList and replaces the adapter while keeping the scroll position.
 * isLoading and isLastPage are shared between the scroll listener and the network callbacks, and
 * they block overlapping requests and any request past the end.
 */
package com.talmetec.voxo.fragments.streaming_channels_fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.VideoChannelListAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.streaming_channels_list_model.Result
import com.talmetec.voxo.model.streaming_channels_list_model.StreamingChannelsList
import com.google.android.exoplayer2.SimpleExoPlayer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keys under which newInstance stores its two strings; onCreate reads back the same literal
 * strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class VideoChannelsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private val TAG = "VCFTAG"
    /**
     * True from the start of a request until onResponse or onFailure runs; the scroll listener
     * makes no request while it is set.
     */
    private var isLoading = false
    /**
     * Set once a page after page 0 returns status false; from then on, scrolling to the bottom
     * requests nothing.
     */
    private var isLastPage = false
    /**
     * Page 0 is the first page; the scroll listener increments this before each load-more request,
     * so requests go 0, 1, 2 and so on.
     */
    private var pageNumber = 0
    /**
     * Assigned only in init, which runs a second after onCreate; it is first read in onResponse,
     * after init has run.
     */
    lateinit var videoList: ArrayList<Result>
    private var exoplayer: SimpleExoPlayer? = null
    private val handler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

        // init calls requireView(), so it must run after onCreateView; the delay posts it to the
        // Handler's looper instead of running it inside onCreate.
        handler.postDelayed({ init() }, 1000)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_channels, container, false)
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so if the fragment is destroyed within the
        // first second, init never runs against a missing view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun init() {
        videoList = arrayListOf()

        requireView().findViewById<RecyclerView>(R.id.recycler_video_channels)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // canScrollVertically(1) is false when the list cannot move further down:
                        // either it is at the bottom or its content fits on screen.
                        if (recyclerView.canScrollVertically(1).not()) {
                            if (isLoading.not() && isLastPage.not()) {
                                pageNumber++
                                getVideoChannels(pageNumber)
                            }
                        }
                    }
                }
            })

        // Page 0 is requested directly, because no scroll event has happened yet.
        getVideoChannels(pageNumber)

    }


    private fun getVideoChannels(pageNumber: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            // Page 0 uses the main progress bar and later pages use the load-more bar; both are
            // hidden again in every callback.
            if (pageNumber == 0) requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                View.VISIBLE else requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility =
                View.VISIBLE

            isLoading = true

            // Passes a content type, the stored auth token, a fixed type string and the page
            // number, then enqueues the call so the result arrives in the callback below.
            ApiServices.apiService().create(ApiInterface::class.java)
                .getStreamingChannelsList(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    "streaming_link",
                    pageNumber
                )
                .enqueue(object : Callback<StreamingChannelsList> {
                    override fun onResponse(
                        call: Call<StreamingChannelsList>,
                        response: Response<StreamingChannelsList>
                    ) {
                        try {
                            isLoading = false
                            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                View.GONE
                            requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility =
                                View.GONE

                            // A 401 response logs the user out and leaves the list and paging
                            // state unchanged.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // A null body makes !! throw; the catch below handles it and shows
                                // the try-again snackbar.
                                if (response.body()!!.status) {
                                    videoList.addAll(response.body()!!.result)
                                    val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_video_channels)
                                    // A new adapter holding the whole accumulated list replaces
                                    // the old one. Saving the layout manager state first and
                                    // restoring it afterwards keeps the user at the position they
                                    // had scrolled to.
                                    val scrollState = recycler.layoutManager?.onSaveInstanceState()
                                    recycler.adapter = VideoChannelListAdapter(activity!!, videoList)
                                    recycler.layoutManager?.onRestoreInstanceState(scrollState)
                                } else {
                                    // Status false on page 0 means there are no channels at all;
                                    // on a later page it marks the end of the list.
                                    if (pageNumber == 0) HelperClass.snackbar(
                                        activity,
                                        requireView().findViewById(R.id.main_layout),
                                        getString(R.string.no_channel_found)
                                    ) else {
                                        isLastPage = true
                                        HelperClass.snackbar(
                                            activity,
                                            requireView().findViewById(R.id.main_layout),
                                            activity!!.getString(R.string.no_more_channels)
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // If the fragment's view is already gone, requireView() would throw,
                            // so the handler returns before touching any views.
                            if (view == null) return
                            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                View.GONE
                            requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility =
                                View.GONE

                            HelperClass.snackbar(
                                activity, requireView().findViewById(R.id.main_layout),
                                getString(R.string.try_again)
                            )
                        }
                    }

                    override fun onFailure(call: Call<StreamingChannelsList>, t: Throwable) {
                        // Cleared before the view check, so a later scroll can retry even if the
                        // view no longer exists.
                        isLoading = false
                        t.printStackTrace()
                        if (view == null) return
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                            View.GONE
                        requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility =
                            View.GONE

                        HelperClass.snackbar(
                            activity, requireView().findViewById(R.id.main_layout),
                            getString(R.string.try_again)
                        )
                    }

                })
        } else HelperClass.snackbar(
            activity, requireView().findViewById(R.id.main_layout),
            getString(R.string.check_internet_connection)
        )
    }


    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment VideoChannelsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            VideoChannelsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
