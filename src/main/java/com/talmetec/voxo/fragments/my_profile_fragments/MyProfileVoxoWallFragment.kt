/*
 * Shows the signed-in user's own posts as a vertically paged list that loads one page at a time
 * from getUserPosts through Retrofit. init prepares the RecyclerView, requests page 0 and adds a
 * scroll listener that asks for the next page when the list reaches its end. Each response either
 * appends to userPostsList and refreshes the adapter, or marks the end of the data. isLoading,
 * isLastPage, pageNumber and postsCall are shared between the scroll listener, the request
 * callbacks and onDestroyView. The host activity must be a MyPostsScreen, because every snackbar
 * is anchored on its main_layout.
 */
package com.talmetec.voxo.fragments.my_profile_fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.MyPostsScreen
import com.talmetec.voxo.adapters.MyPostsAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result

import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_my_profile_voxo_wall.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MyProfileVoxoWallFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set when a page after the first comes back with a false status, which stops the scroll
     * listener from asking for more.
     */
    private var isLastPage = false
    /**
     * Stays true while a request is in flight, so a second idle scroll at the bottom cannot start
     * a duplicate request for the same page.
     */
    private var isLoading = false
    /**
     * Zero-based index of the last page requested. It is rolled back by one when a later page
     * fails, so the next scroll asks for that page again.
     */
    private var pageNumber = 0
    /**
     * Only the most recent request is kept here, so that onDestroyView can cancel it.
     */
    private var postsCall: Call<HomeListingModel>? = null
    /**
     * Holds the posts of every loaded page in order. It is created in init and handed to the
     * adapter when page 0 arrives.
     */
    lateinit var userPostsList: ArrayList<Result>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() calls requireView(), so it has to run after onCreateView has returned the layout.
        init()
    }

    override fun onDestroyView() {
        // Cancelling makes Retrofit call onFailure with isCanceled true, which returns before it
        // touches the views that are being torn down.
        postsCall?.cancel()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_profile_voxo_wall, container, false)
    }

    private fun init() {
        // Paging state is reset each time a view is created, because a cancelled request returns
        // before clearing isLoading, and the list must not keep posts from an earlier view.
        userPostsList = arrayListOf()
        pageNumber = 0
        isLastPage = false
        isLoading = false
        requireView().recycler_my_posts.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().recycler_my_posts.isNestedScrollingEnabled = false
        getMyPostsList(pageNumber)

        requireView().recycler_my_posts.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only when the list cannot move further down.
                    // Example: with page 1 loaded and nothing in flight, reaching the bottom sets
                    // pageNumber to 2 and requests it.
                    if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                        pageNumber++
                        getMyPostsList(pageNumber)
                    }
                }
            }
        })
    }

    /**
     * The pageNumber parameter hides the field, so the callbacks compare against the page this
     * call asked for. Rollbacks write to the field explicitly.
     */
    private fun getMyPostsList(pageNumber: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true

            // The first page shows the main progress bar, and later pages show the smaller
            // load-more bar.
            if (pageNumber == 0) {
                requireView().progress_bar.visibility = View.VISIBLE
            } else if (pageNumber > 0) {
                requireView().progress_bar_load_more.visibility = View.VISIBLE
            }

            Log.d("userId", HelperClass.getUserID(activity))

            val apiServices: ApiInterface =
                ApiServices.apiService().create(ApiInterface::class.java)

            // Sends the form content type, auth token, user id, page index and the device's
            // time-zone ID.
            val list = apiServices.getUserPosts(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                pageNumber,
                TimeZone.getDefault().id
            )
            postsCall = list
            list.enqueue(object : Callback<HomeListingModel> {

                override fun onResponse(
                    call: Call<HomeListingModel>,
                    response: Response<HomeListingModel>
                ) {
                    // The view is null once it has been destroyed, and requireView below would
                    // throw.
                    if (view == null) return
                    try {

                        isLoading = false
                        requireView().progress_bar.visibility = View.GONE
                        requireView().progress_bar_load_more.visibility = View.GONE
                        requireView().no_data_found.visibility = View.GONE

                        if (response.code() == 401) {

                            HelperClass.logOutDueToUnauthorization(activity)
                        } else if (response.body()!!.status) {

                            userPostsList.addAll(response.body()!!.result)

                            // Page 0 creates the adapter around userPostsList. Later pages only
                            // append to that list and notify the adapter that already exists.
                            if (pageNumber == 0) {
                                with(requireView().recycler_my_posts) {

                                    adapter =
                                        MyPostsAdapter(
                                            activity!!,
                                            userPostsList,
                                            this@MyProfileVoxoWallFragment
                                        )
                                }
                            } else {
                                requireView().recycler_my_posts.adapter!!.notifyDataSetChanged()
                            }
                        } else {
                            // A false status on page 0 means the user has no posts. On a later
                            // page it means paging has ended.
                            if (pageNumber == 0) {
                                requireView().no_data_found.visibility = View.VISIBLE
                            } else {
                                isLastPage = true

                                HelperClass.snackbar(
                                    activity,
                                    (activity as MyPostsScreen).findViewById<LinearLayout>(R.id.main_layout),
                                    activity!!.getString(R.string.no_more_posts)
                                )
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // A null body reaches this handler through the !! operators. Rolling back
                        // the page lets the next scroll retry it.
                        e.printStackTrace()
                        if (pageNumber > 0) this@MyProfileVoxoWallFragment.pageNumber = pageNumber - 1
                        requireView().progress_bar.visibility = View.GONE
                        requireView().progress_bar_load_more.visibility = View.GONE
                        HelperClass.snackbar(
                            activity,
                            (activity as MyPostsScreen).findViewById<LinearLayout>(R.id.main_layout),
                            activity!!.getString(R.string.try_again)
                        )
                    }
                }


                override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
                    // The rollback comes before the cancel check, so a cancelled request also
                    // lowers the page counter.
                    if (pageNumber > 0) this@MyProfileVoxoWallFragment.pageNumber = pageNumber - 1
                    if (call.isCanceled || view == null) return
                    isLoading = false
                    t.printStackTrace()
                    requireView().progress_bar.visibility = View.GONE
                    requireView().progress_bar_load_more.visibility = View.GONE
                    HelperClass.snackbar(
                        activity,
                        (activity as MyPostsScreen).findViewById<LinearLayout>(R.id.main_layout),
                        activity!!.getString(R.string.try_again)
                    )
                }
            })
        } else {
            // No request is sent in this branch, so isLoading and the progress bars are left as
            // they were. Only the page counter is rolled back.
            if (pageNumber > 0) this@MyProfileVoxoWallFragment.pageNumber = pageNumber - 1
            HelperClass.snackbar(
                activity,
                (activity as MyPostsScreen).findViewById<LinearLayout>(R.id.main_layout),
                activity!!.getString(R.string.check_internet_connection)
            )
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MyProfileVoxoWallFragment().apply {
                // The two strings are stored in the arguments bundle so that onCreate can read
                // them back, including after the fragment is recreated.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
