/*
 * Shows a channel's posts as a paged vertical list that grows as the user scrolls to the bottom.
 * After the view is created, a delayed init() resets paging, sets up the RecyclerView and requests
 * page 0. Reaching the end of the list calls loadMoreChannelPosts, which requests the next page.
 * Each Retrofit callback appends results to channelAllVideos and then shows the list, the empty
 * message or a snackbar. isLoading, isLastPage and page_number are shared between the scroll
 * listener and the callbacks, and they stop the listener from starting a request while another is
 * pending.
 */
package com.talmetec.voxo.fragments.channel_profile_fragments

import android.os.Bundle
import android.os.Handler
import android.util.Log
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
import java.util.TimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ChannelProfileTalentFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChannelProfileTalentFragment : Fragment() {
    /**
     * Read from ARG_PARAM1 in onCreate and sent as the channel id of every posts request.
     */
    private var channelId: String? = null
    private var param2: String? = null

    /**
     * True from the moment a request is enqueued until its onResponse or onFailure runs;
     * loadMoreChannelPosts will not start another page while it is set.
     */
    private var isLoading = false
    /**
     * Set when the server answers with status false, and it blocks further loads until init clears
     * it.
     */
    private var isLastPage = false
    /**
     * Index of the highest page requested; when a later page fails it is rolled back by one, so
     * the same page is asked for again.
     */
    private var page_number = 0
    /**
     * Collects the results of every page; init creates it before the first request, so the
     * callbacks always have a list to append to.
     */
    lateinit var channelAllVideos: ArrayList<Result>

    private val initHandler = Handler()
    private val initRunnable = Runnable { init() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            channelId = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() reads view!!, so this delayed call runs a second after the layout is inflated
        // and is cancelled in onDestroyView.
        initHandler.postDelayed(initRunnable, 1000)
    }

    override fun onDestroyView() {
        initHandler.removeCallbacks(initRunnable)
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_channel_profile_talent, container, false)
    }

    /**
     * Clears the list and paging state so page 0 starts fresh, then sets up the RecyclerView
     * before making the first request.
     */
    private fun init() {
        channelAllVideos = ArrayList()
        page_number = 0
        isLastPage = false

        view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_talent).layoutManager =
            LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
        view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_talent).isNestedScrollingEnabled =
            true
        view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_talent)
            .addItemDecoration(BottomSpaceItemDecoration(HelperClass.getComplexUnitDip(90, activity)))

        // Load the next page once the list is scrolled to the bottom
        view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_talent)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Checks only once scrolling stops; canScrollVertically(1) is false when no
                    // content remains below, so a list resting at its bottom asks for the next
                    // page.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!recyclerView.canScrollVertically(1))
                            loadMoreChannelPosts()
                    }
                }
            })

        getChannelPosts(page_number)
    }

    /**
     * Because of the pre-increment, page_number already holds the new page when getChannelPosts
     * runs; after page 0, for example, it requests page 1.
     */
    fun loadMoreChannelPosts() {
        if (!isLastPage && !isLoading)
            getChannelPosts(++page_number)
    }

    private fun getChannelPosts(pageNumber: Int) {
        // With no network nothing is enqueued and isLoading stays false, so the next scroll to the
        // bottom tries again.
        if (HelperClass.getNetworkInfo(activity)) {

            isLoading = true

            Log.d("channelId", channelId)
            val apiService = ApiServices.apiService().create(ApiInterface::class.java)
            // Sends the field page_number, not pageNumber; the two match on both call paths (0
            // from init, the incremented value from loadMoreChannelPosts); the last argument is
            // the device's default time zone ID.
            apiService.getChannelPosts(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                channelId,
                HelperClass.getUserID(activity),
                page_number,
                "talent",
                (TimeZone.getDefault()).id
            ).enqueue(object : Callback<HomeListingModel> {
                override fun onResponse(
                    call: Call<HomeListingModel>,
                    response: Response<HomeListingModel>
                ) {
                    try {
                        // Cleared first, so the next page can still load even if a later line in
                        // this block throws.
                        isLoading = false

                        view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility =
                            View.GONE

                        // A 401 logs the user out and leaves the list as it is.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)

                        } else {
                            // If the body is null, this line throws and the catch below handles it
                            // like any other failure.
                            if (response.body()!!.status) {

                                isLastPage = false

                                view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_talent).visibility =
                                    View.VISIBLE
                                view!!.findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                                    View.GONE

                                channelAllVideos.addAll(response.body()!!.result)

                                // Page 0 creates the adapter over channelAllVideos; later pages
                                // only append to that list and call notifyDataSetChanged.
                                if (pageNumber == 0) {
                                    view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_talent).adapter =
                                        VoxoWallAdapter(
                                            activity!!,
                                            channelAllVideos,
                                            null,
                                            this@ChannelProfileTalentFragment
                                        )

                                } else
                                    view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_talent).adapter!!.notifyDataSetChanged()

                            } else {
                                // Status false means no further items: on page 0 the empty message
                                // replaces the list, and on later pages a snackbar reports that
                                // there are no more posts.
                                isLastPage = true

                                if (pageNumber == 0) {
                                    view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_talent).visibility =
                                        View.GONE
                                    view!!.findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                                        View.VISIBLE
                                } else
                                    HelperClass.snackbar(
                                        activity,
                                        (activity as ChannelProfileScreen).findViewById<ScrollView>(R.id.main_layout),
                                        getString(R.string.no_more_posts)
                                    )
                            }
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Rolls page_number back so the failed page is requested again; if page 3
                        // fails, page_number becomes 2 and the next loadMoreChannelPosts asks for
                        // page 3.
                        if (pageNumber > 0) page_number = pageNumber - 1

                        // The snackbar is shown only when the host is ChannelProfileScreen,
                        // because it needs that activity's main_layout.
                        if (activity is ChannelProfileScreen)
                            HelperClass.snackbar(
                                activity,
                                (activity as ChannelProfileScreen).findViewById<ScrollView>(R.id.main_layout),
                                getString(R.string.try_again)
                            )
                    }
                }

                override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
                    t.printStackTrace()

                    isLoading = false
                    // Uses ?. so a view that has already been destroyed is skipped instead of
                    // throwing, since onFailure has no catch.
                    view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
                    // Same rollback as in onResponse, so the next scroll to the bottom retries
                    // this page.
                    if (pageNumber > 0) page_number = pageNumber - 1

                    if (activity is ChannelProfileScreen)
                        HelperClass.snackbar(
                            activity,
                            (activity as ChannelProfileScreen).findViewById<ScrollView>(R.id.main_layout),
                            getString(R.string.try_again)
                        )
                }
            })
        } else {
            // Rolls the page back so it is retried once the connection returns; page 0 is never
            // changed.
            if (pageNumber > 0) page_number = pageNumber - 1
            HelperClass.snackbar(
                activity,
                (activity as ChannelProfileScreen).findViewById<ScrollView>(R.id.main_layout),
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
         * @return A new instance of fragment ChannelProfileTalentFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ChannelProfileTalentFragment().apply {
                // ARG_PARAM1 carries the channel id that onCreate reads into channelId; ARG_PARAM2
                // is stored in param2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
