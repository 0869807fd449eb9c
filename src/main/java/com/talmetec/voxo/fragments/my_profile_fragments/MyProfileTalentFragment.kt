/*
 * Loads the signed-in user's talent posts from the API one page at a time and shows them in a
 * vertical RecyclerView, asking for the next page when the list settles at its bottom.
 * onCreateView inflates the layout, then onViewCreated calls init, which resets the paging state
 * and requests page 0. Each Retrofit callback updates page_number, isLoading and isLastPage and
 * appends to userPostsList, which the adapter shares. Errors, the offline case and the end of the
 * list are reported by a snackbar in a layout looked up on the host activity, which is cast to
 * MyPostsScreen.
 */
package com.talmetec.voxo.fragments.my_profile_fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.MyPostsScreen
import com.talmetec.voxo.adapters.MyTalentAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result

import java.util.ArrayList
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MyProfileTalentFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Zero-based number of the last page that loaded with a true status. It is set only in
     * onResponse, so a failed or empty request does not move paging forward.
     */
    private var page_number: Int = 0
    /**
     * True while a request is in flight, so loadMoreChannelPosts ignores further bottom-of-list
     * events until a callback clears it.
     */
    private var isLoading: Boolean = false
    /**
     * Set once a page after page 0 comes back with a false status, which stops any further paging.
     */
    private var isLastPage: Boolean = false
    /**
     * Holds the results of every loaded page in order. The same instance is passed to
     * MyTalentAdapter, so adding to it and then calling notifyDataSetChanged shows the appended
     * rows.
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
        // init() runs here because it calls requireView(), which throws until onCreateView has
        // returned the inflated layout.
        init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_profile_talent, container, false)
    }

    private fun init() {
        // Resetting here means a recreated view starts again from an empty list and page 0 instead
        // of keeping stale state.
        userPostsList = arrayListOf()
        page_number = 0
        isLastPage = false
        isLoading = false
        requireView().findViewById<RecyclerView>(R.id.recycler_my_talent).apply {
            layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_my_talent).apply {
            isNestedScrollingEnabled=true
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_my_talent).addOnScrollListener(object:
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Acting only once scrolling stops keeps a fling from sending repeated requests;
                // canScrollVertically(1) being false means no content is left below, so the list
                // is at its bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        loadMoreChannelPosts()
                    }
                }
            }
        })
        getMyPostsList(page_number)
    }

    fun loadMoreChannelPosts(){
        if(isLastPage || isLoading){
            return
        }
        // Pages are zero-based. init() requests page 0, and each scroll to the bottom requests the
        // page after the counter, which advances once that page loads, giving 1, 2, 3 and so on.
        var num=page_number+1
        getMyPostsList(num)
    }
    /**
     * Requests one page and, in the callback, either appends it, shows the empty state, marks the
     * end of the list, logs out on 401, or reports an error.
     */
    private fun getMyPostsList(pageNumber: Int) {
        // When offline no request is sent and isLoading stays false, so a later scroll can try
        // again.
        if(HelperClass.getNetworkInfo(activity)){
            isLoading = true
            // The first page uses the full-screen progress bar; later pages use the smaller
            // load-more bar.
            if(pageNumber==0){
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility=View.VISIBLE
            }else if(pageNumber>0){
                requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility=View.VISIBLE
            }
            Log.d("userId",HelperClass.getUserID(activity))
            var apiInterface:ApiInterface= ApiServices.apiService().create(ApiInterface::class.java)
            // Sends the content type, auth token, user id, page and the device time zone id, such
            // as "Europe/London".
            var call=apiInterface.getUserTalent("application/x-www-form-urlencoded",HelperClass.getAuthToken(activity),HelperClass.getUserID(activity),pageNumber,TimeZone.getDefault().id)
            call.enqueue(object :Callback<HomeListingModel>{
                override fun onResponse(
                    call: Call<HomeListingModel>,
                    response: Response<HomeListingModel>
                ) {
                    try {
                        // Cleared before the view check so that a response arriving after the view
                        // is gone still leaves the fragment able to load again.
                        isLoading = false
                        // After onDestroyView the view is null and requireView would throw, so the
                        // UI updates are skipped.
                        if (this@MyProfileTalentFragment.view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility=View.GONE
                        requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility=View.GONE
                        requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility=View.GONE
                        if(response.code()==401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        }else {
                            // With status true the page is appended and recorded. For example,
                            // once page 2 loads, page_number becomes 2 and the next scroll to the
                            // bottom asks for page 3.
                            if (response.body()!!.status) {
                                userPostsList.addAll(response.body()!!.result)
                                page_number = pageNumber
                                // The adapter is created only for page 0; later pages just notify
                                // the existing adapter, which reads the shared list.
                                if (pageNumber == 0) {
                                    requireView().findViewById<RecyclerView>(R.id.recycler_my_talent).adapter =
                                        MyTalentAdapter(requireActivity(), userPostsList, this@MyProfileTalentFragment)
                                } else {
                                    requireView().findViewById<RecyclerView>(R.id.recycler_my_talent).adapter!!.notifyDataSetChanged()
                                }
                            } else {
                                // A false status on page 0 means the user has no posts, so the
                                // no-data text is shown; on a later page it means the list has
                                // ended.
                                if (pageNumber == 0) {
                                    requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility = View.VISIBLE
                                } else {
                                    isLastPage = true
                                    HelperClass.snackbar(activity,(activity as MyPostsScreen).findViewById<LinearLayout>(R.id.main_layout), requireActivity().getString(R.string.no_more_talent_post))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility=View.GONE
                        requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility=View.GONE
                        HelperClass.snackbar(activity, (activity as MyPostsScreen).findViewById<LinearLayout>(
                            R.id.main_layout),
                            requireActivity().getString(R.string.try_again)
                        )
                    }
                }

                // Called for transport failures where no HTTP response arrived. It clears loading
                // and reports the error the same way as the exception path.
                override fun onFailure(call: Call<HomeListingModel>, t: Throwable) {
                isLoading = false
                if (this@MyProfileTalentFragment.view == null) return
                t.printStackTrace()
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility=View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility=View.GONE
                    HelperClass.snackbar(activity, (activity as MyPostsScreen).findViewById<LinearLayout>(R.id.main_layout), requireActivity().getString(R.string.try_again))

                }
            })
        }else{
            HelperClass.snackbar(activity,(getActivity() as MyPostsScreen).findViewById<LinearLayout>(R.id.main_layout),requireActivity().getString(
                R.string.check_internet_connection))
        }
    }

    /**
     * Puts the two strings into the arguments bundle so that onCreate can read them back when the
     * fragment is created or restored.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MyProfileTalentFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MyProfileTalentFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
