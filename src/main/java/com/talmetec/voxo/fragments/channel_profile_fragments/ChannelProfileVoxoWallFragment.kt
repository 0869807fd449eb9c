/*
 * Shows one channel's video posts in a vertical list that loads page by page from the server.
 * onCreate reads the channel id from the arguments. About one second later it calls init, but only
 * if the view exists by then. init sets up the list and asks for page 0. Whenever scrolling stops
 * at the bottom of the list, loadMoreChannelPosts asks for the next page. The isLoading and
 * isLastPage flags keep requests from overlapping or going past the end. Each response adds its
 * posts to channelAllVideos, and a failed request moves page_number back so the same page is asked
 * for again.
 */
package com.talmetec.voxo.fragments.channel_profile_fragments

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.ChannelProfileScreen
import com.talmetec.voxo.adapters.VoxoWallAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.BottomSpaceItemDecoration
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result

import java.util.ArrayList
import java.util.TimeZone

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Argument key for the channel id that onCreate copies into channelId.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ChannelProfileVoxoWallFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChannelProfileVoxoWallFragment : Fragment() {
    private var channelId: String? = null
    private var param2: String? = null

    /**
     * Created in init, so reading it before init has run throws. Every page of results is appended
     * here.
     */
    lateinit var channelAllVideos: ArrayList<Result>
    /**
     * Index of the newest page requested. It starts at 0, goes up by one for each load-more, and
     * goes back down by one when a request for a page above 0 fails.
     */
    private var page_number: Int = 0

    /**
     * Set once a response reports a false status, which stops loadMoreChannelPosts. Any later
     * successful response clears it again.
     */
    private var isLastPage = false
    /**
     * True from the moment a request is sent until onResponse or onFailure runs, so a second
     * scroll to the bottom cannot start a parallel request.
     */
    private var isLoading  =false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            channelId = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        // init runs on a one-second delay. The view check skips init if the view has not been
        // created yet or has already been destroyed.
        Handler().postDelayed({
            if (view != null) init()
        }, 1000)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_channel_profile_voxo_wall, container, false)
    }

    private fun init() {
        channelAllVideos = ArrayList()
        requireView().findViewById<RecyclerView>(R.id.recycler_channel_profile_voxo_wall).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_channel_profile_voxo_wall).isNestedScrollingEnabled =
            true
        val endMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 90f,
            resources.displayMetrics
        ).toInt()
        // Adds a BottomSpaceItemDecoration built from a 90 dip value.
        requireView().findViewById<RecyclerView>(R.id.recycler_channel_profile_voxo_wall).addItemDecoration(BottomSpaceItemDecoration(HelperClass.getComplexUnitDip(90, activity)))
        requireView().findViewById<RecyclerView>(R.id.recycler_channel_profile_voxo_wall)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // canScrollVertically(1) is false only when the list cannot scroll any
                        // further down, so the next page loads once scrolling stops at the bottom.
                        if (!recyclerView.canScrollVertically(1)) {
                            loadMoreChannelPosts()
                        }
                    }
                }
            })
        getChannelPosts(page_number)
    }

    fun loadMoreChannelPosts() {
        if (!isLastPage && !isLoading)
            // The pre-increment changes page_number before the request. For example, 0 becomes 1,
            // and page 1 is requested.
            getChannelPosts(++page_number)
    }

    /**
     * pageNumber only decides whether the adapter is created or refreshed and how far a failure
     * rolls back. The request itself sends the page_number field.
     */
    private fun getChannelPosts(pageNumber: Int) {
        // Without a network connection no request is made, isLoading stays false, and the page
        // counter is rolled back in the else branch.
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true
            Log.d("channelId", channelId)
            Log.d("channelId", "userId: ${HelperClass.getUserID(activity)}")

            val service = ApiServices.apiService().create(ApiInterface::class.java)
            // The request also sends the device's default time zone id.
            val timeZone: TimeZone = TimeZone.getDefault()
            val call = service.getChannelPosts(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                channelId,
                HelperClass.getUserID(activity),
                page_number,
                "video",
                timeZone.id
            )
            call.enqueue(object : Callback<HomeListingModel> {
                override fun onResponse(
                    call: Call<HomeListingModel>,
                    response: Response<HomeListingModel>
                ) {
                    try {
                        isLoading = false
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                            View.GONE
                        // A 401 response leads straight to logout and leaves the list as it is.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // If the body is null, the !! throws, and the catch block handles it
                            // as a failed request.
                            if (response.body()!!.status) {
                                // Clears the end-of-list flag again, so after a success more pages
                                // can be requested.
                                isLastPage = false
                                requireView().findViewById<RecyclerView>(R.id.recycler_channel_profile_voxo_wall).visibility =
                                    View.VISIBLE
                                requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                                    View.GONE
                                channelAllVideos.addAll(response.body()!!.result)
                                // The first page creates the adapter over channelAllVideos. Later
                                // pages only call notifyDataSetChanged, which depends on the
                                // adapter that the page 0 response set.
                                if (pageNumber == 0) {
                                    requireView().findViewById<RecyclerView>(R.id.recycler_channel_profile_voxo_wall).adapter =
                                        VoxoWallAdapter(
                                            activity!!,
                                            channelAllVideos,
                                            this@ChannelProfileVoxoWallFragment,
                                            null
                                        )
                                } else {
                                    requireView().findViewById<RecyclerView>(R.id.recycler_channel_profile_voxo_wall).adapter!!.notifyDataSetChanged()
                                }
                            } else {
                                // A false status counts as the end of the data. On page 0 the
                                // empty-state text is shown in place of the list. On later pages a
                                // no-more-posts snackbar appears instead.
                                isLastPage = true
                                if (pageNumber == 0) {
                                    requireView().findViewById<RecyclerView>(R.id.recycler_channel_profile_voxo_wall).visibility =
                                        View.GONE
                                    requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                                        View.VISIBLE
                                } else {
                                    HelperClass.snackbar(
                                        activity, (activity as ChannelProfileScreen).findViewById<ScrollView>(
                                            R.id.main_layout
                                        ),
                                        getString(R.string.no_more_posts)
                                    )
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        // Rolls the counter back so the next scroll asks for the same page. For
                        // example, a failure on page 2 sets page_number to 1, and the next
                        // load-more asks for 2 again.
                        if (pageNumber > 0) page_number = pageNumber - 1
                        if (activity is ChannelProfileScreen) {
                            HelperClass.snackbar(
                                activity, (activity as ChannelProfileScreen).findViewById<ScrollView>(
                                    R.id.main_layout
                                ),
                                getString(R.string.try_again)
                            )
                        }
                    }

                }

                override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
                    t.printStackTrace()
                    isLoading = false
                    // Uses view?. so nothing happens here when the fragment's view is gone.
                    // onResponse uses requireView inside its try block, so there a missing view
                    // throws and lands in the catch.
                    view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
                    if (pageNumber > 0) page_number = pageNumber - 1
                    if (activity is ChannelProfileScreen) {
                        HelperClass.snackbar(
                            activity, (activity as ChannelProfileScreen).findViewById<ScrollView>(
                                R.id.main_layout
                            ),
                            getString(R.string.try_again)
                        )
                    }
                }

            })

        } else {
            // The offline branch moves the counter back the same way as the failure branches. It
            // casts the activity to ChannelProfileScreen without an is check.
            if (pageNumber > 0) page_number = pageNumber - 1
            HelperClass.snackbar(
                activity, (activity as ChannelProfileScreen).findViewById<ScrollView>(
                    R.id.main_layout
                ),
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
         * @return A new instance of fragment ChannelProfileVoxoWallFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ChannelProfileVoxoWallFragment().apply {
                // param1 is stored under ARG_PARAM1 and becomes channelId in onCreate. param2 is
                // stored under ARG_PARAM2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
