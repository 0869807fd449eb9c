/*
 * Shows trending videos by category. The first TRENDING_SELECTED broadcast runs init, which
 * requests the categories; their reply prepends a blank entry, builds the horizontal category
 * strip and loads page 0 for that entry. getTrendingVideos with a category clears the rows and
 * reloads from page 0, and the category adapter is handed this fragment. Further pages come from
 * LOAD_MORE_DATA through UIJobScheduler while tab 2 is current; other broadcasts hide posts and
 * show or hide the category strip.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.HomeScreen
import com.talmetec.voxo.adapters.MediaRecyclerAdapter
import com.talmetec.voxo.adapters.TrendingVideoTypesAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TopSpaceItemDecoration
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.categories_model.CategoriesModel
import com.talmetec.voxo.model.categories_model.Result as CategoryResult
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.ArrayDeque
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_trending.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val TAG = "TrendingFragmentTag"

class TrendingFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * True only while the tab is shown after init; autoplay waits for it.
     */
    var isShowing=false

    /**
     * Zero-based page last asked for. getTrendingVideos sends this field, so callers set it before
     * calling.
     */
    var page_number = 0
    /**
     * True while a page request is in flight; load-more is refused and list touches are consumed.
     */
    var isLoading = false
    /**
     * Set by any status-false reply, page 0 included, and cleared by a successful one.
     */
    private var isLastPage = false
    /**
     * Lets a reply autoplay once per category load.
     */
    var firstTime = true
    /**
     * Rows of the current category, passed to the recycler and its adapter; created in init.
     */
    private lateinit var trendingAllPosts: ArrayList<Result>
    /**
     * Kept so scrollingPosition can log the first fully visible row.
     */
    private var layoutManager: LinearLayoutManager?=null
    var mAdapter: MediaRecyclerAdapter?=null
    /**
     * Categories from the server, with a blank entry inserted at index 0.
     */
    private lateinit var videoCategoriesList: ArrayList<CategoryResult>
    /**
     * Category of the rows shown; it holds the blank id of entry 0 until getTrendingVideos is
     * called with another.
     */
    private var currentCategoryId:String=""
    /**
     * Set after init runs from the selection broadcast; onResume marks the fragment as showing
     * only when this is true.
     */
    private var isFragmentLoaded=false

    // Runs queued jobs on the main thread, spreading them over frames when they take too long
    object UIJobScheduler {
        private val jobQueue: ArrayDeque<() -> Unit> = ArrayDeque()
        private const val MAX_JOB_TIME_MS = 4f
        private var elapsed = 0L

        /**
         * Bound to the looper of the thread that first uses this object; passes posted through it
         * run there.
         */
        private val handler = Handler()
        /**
         * 4 ms expressed in nanoseconds (4,000,000), to match System.nanoTime.
         */
        private val isOverMaxTime
            get() = elapsed > MAX_JOB_TIME_MS * 1e6f

        /**
         * Posts a pass only when this job made the queue non-empty; otherwise a pass or frame
         * callback is already pending.
         */
        fun submitJob(job: () -> Unit) {

            jobQueue.add(job)

            if (jobQueue.size == 1) {

                handler.post { processJobs() }

            }

        }


        fun processJobs() {

            // and evaluates both sides every time; neither side changes any state.
            while (jobQueue.isNotEmpty() and !isOverMaxTime) {


                val jobStartTime = System.nanoTime()

                // poll returns null on an empty queue, and ?. then runs nothing.
                jobQueue.poll()?.invoke()

                elapsed += System.nanoTime() - jobStartTime

            }


            if (jobQueue.isEmpty()) {

                elapsed = 0L

            } else if (isOverMaxTime) {

                // The budget is reset inside the frame callback, just before that frame's pass.
                onNextFrame {

                    elapsed = 0L

                    processJobs()

                }

            }

        }
        /**
         * Uses the calling thread's Choreographer, so the callback runs at that thread's next
         * frame.
         */
        private fun onNextFrame(callback: () -> Unit) {

            Choreographer.getInstance()

                .postFrameCallback(object : Choreographer.FrameCallback {

                    override fun doFrame(frameTimeNanos: Long) {

                        callback()

                    }

                })

        }


    }

    /**
     * Only the selection receiver is registered here; the rest wait for init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        requireActivity().registerReceiver(thisFragmentSelected, IntentFilter("TRENDING_SELECTED"));

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trending, container, false)
    }

    /**
     * Sets up both lists and the remaining receivers. getVideoCategories returns before its reply,
     * which comes later on the main thread, so the layout manager and decoration below are in
     * place before page 0 is requested.
     */
    private fun init() {
        isShowing=true
        requireView().progress_bar.visibility =View.VISIBLE
        requireView().recyclerTrendingVideosType.layoutManager = LinearLayoutManager(
                activity, LinearLayoutManager.HORIZONTAL, false
        )

        requireView().recyclerTrendingVideosType.isNestedScrollingEnabled = true;
        trendingAllPosts  = ArrayList<Result>()
        getVideoCategories()
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        var height_in_pixel=0f;

        // Screens taller than 1400 px get 110 dp for TopSpaceItemDecoration and others get 90 dp,
        // converted to pixels and truncated. Example: density 2.75 gives 302.5, which is passed as
        // 302.
        if (displayMetrics.heightPixels>1400){
             height_in_pixel = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                110.toFloat(),
                resources.displayMetrics
            );
        }else{
             height_in_pixel = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                90.toFloat(),
                resources.displayMetrics
            );
        }
        requireView().recyclerTrendingVideos.addItemDecoration(
            TopSpaceItemDecoration(
                height_in_pixel.toInt()
            )
        )

        requireView().recyclerTrendingVideos.layoutManager=layoutManager
        requireView().recyclerTrendingVideos.isNestedScrollingEnabled = true

        requireActivity().registerReceiver(loadMoreData, IntentFilter("LOAD_MORE_DATA"));
        requireActivity().registerReceiver(scrollingPosition, IntentFilter("SCROLL_POSITION"));
        ContextCompat.registerReceiver(requireActivity(), postHide, IntentFilter("POST_HIDE_FROM_TRENDING"), ContextCompat.RECEIVER_NOT_EXPORTED);
        requireView().recyclerTrendingVideos.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return isLoading
            }

        })
    }

    //get categories list
    private fun getVideoCategories() {
        // Fetches the categories and, on success, starts the trending list. A failed or refused
        // call leaves the list unloaded and only shows a snackbar.
        if (HelperClass.getNetworkInfo(activity)) {
            val interfaces = ApiServices.apiService().create(ApiInterface::class.java)
            val call = interfaces.allCategories
            call.enqueue(object : Callback<CategoriesModel?> {
                override fun onResponse(call: Call<CategoriesModel?>, response: Response<CategoriesModel?>) {
                    // The reply may arrive after the view is gone, in which case it is dropped.
                    if (view == null) return
                    try {
                        if (response.body()!!.status) {
                            videoCategoriesList = ArrayList()
                            videoCategoriesList.addAll(response.body()!!.result)
                            var temp = CategoryResult()
                            temp._id =""
                            temp.name =""
                            temp.icon =""
                            // Its blank id becomes currentCategoryId below and is the first
                            // category requested.
                            videoCategoriesList.add(0,temp)//all category
                            requireView().recyclerTrendingVideosType.adapter =
                                    TrendingVideoTypesAdapter(requireContext(),this@TrendingFragment,videoCategoriesList)
                            currentCategoryId  =videoCategoriesList[0]._id
                            getTrendingVideos(0,currentCategoryId)

                        } else {
                            HelperClass.snackbar(activity, requireView().main_layout, response.body()!!.message)
                        }
                    } catch (e: Exception) {
                        Log.d("TrendingFragmentTag", e.toString())
                        HelperClass.snackbar(activity, requireView().main_layout, getString(R.string.try_again))
                    }
                }

                override fun onFailure(call: Call<CategoriesModel?>, t: Throwable) {
                    t.printStackTrace()
                    if (view == null) return
                    HelperClass.snackbar(activity, requireView().main_layout, getString(R.string.try_again))
                }
            })
        } else {
            HelperClass.snackbar(
                    activity,
                    requireView().main_layout,
                    getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Switches category: stores the page and category, clears the rows and tells the adapter,
     * pauses playback and allows autoplay again before fetching.
     */
    fun getTrendingVideos(pageNumber: Int, categoryId: String) {
        this.page_number = pageNumber
        this.currentCategoryId=categoryId
        this.trendingAllPosts.clear();
        requireView().recyclerTrendingVideos.adapter?.notifyDataSetChanged()
        this.firstTime=true
       if(requireView().recyclerTrendingVideos!=null) {
           requireView().recyclerTrendingVideos.onPausePlayer()
       }
        getTrendingVideos(pageNumber)


    }
    /**
     * Fetches page_number of currentCategoryId; pageNumber only picks the UI branches. Page 0
     * hides the list behind the spinner until the reply arrives.
     */
    fun getTrendingVideos(pageNumber: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            if (pageNumber == 0) {
                requireView().progress_bar.visibility =View.VISIBLE
                requireView().noDataFound.visibility =View.GONE
                requireView().recyclerTrendingVideos.visibility =View.GONE
            }
            isLoading = true
            val interfaces = ApiServices.apiService().create(ApiInterface::class.java)
            Log.d("TrendingFragmentTag", currentCategoryId)

            val call = interfaces.getTrendingVideos(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity),
                    currentCategoryId,
                    page_number,
                    TimeZone.getDefault().id
            )
            call.enqueue(object : Callback<HomeListingModel?> {
                override fun onResponse(call: Call<HomeListingModel?>, response: Response<HomeListingModel?>) {
                    try {
                        isLoading = false
                        if (response.body()!!.status) {
                            isLastPage = false
                            requireView().progress_bar.visibility =View.GONE
                            requireView().noDataFound.visibility =View.GONE
                            requireView().recyclerTrendingVideos.visibility =View.VISIBLE
                            // Rows are appended first, and the inserted range is worked out from
                            // the new size. Example: with 10 rows held and 10 arriving, the size
                            // becomes 20, so the range starts at 20 - 10 = 10 with a count of 10.
                            trendingAllPosts.addAll(response.body()!!.result as MutableList<Result>)
                            if (pageNumber > 0) {
                                requireView().recyclerTrendingVideos.adapter!!.notifyItemRangeInserted(
                                        trendingAllPosts.size - response.body()!!.result.size,
                                        response.body()!!.result.size
                                )
                            } else {

                                // Page 0 replaces the adapter, since the rows were cleared before
                                // the request.
                                requireView().recyclerTrendingVideos.setMediaObjects(trendingAllPosts as MutableList<Result>?);
                                mAdapter = MediaRecyclerAdapter(
                                        trendingAllPosts ,activity
                                )
                                requireView().recyclerTrendingVideos.adapter =mAdapter

                            }
                            // Autoplay is posted to the main looper so it runs after the new
                            // adapter is attached. It happens once, and only while the tab is
                            // showing.
                            if(firstTime&&isShowing) {
                                Handler(Looper.getMainLooper()).post(object : Runnable{
                                    override fun run() {
                                        requireView().recyclerTrendingVideos.playVideo(false);/* Auto Play Video*/
                                    }

                                })
                             firstTime=false
                            }

                        } else {
                            // Either way no further pages are requested: page 0 shows the empty
                            // label, and later pages show a no-more snackbar.
                            if (pageNumber == 0) {
                                isLastPage = true
                                requireView().progress_bar.visibility =View.GONE
                                requireView().noDataFound.visibility =View.VISIBLE
                            } else {
                                isLastPage = true
                                requireView().progress_bar.visibility =View.GONE
                                requireView().noDataFound.visibility =View.GONE
                                HelperClass.snackbar(
                                        activity,
                                        requireView().main_layout,
                                        getString(R.string.no_more_video)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // isLoading was cleared at the top, so a failed parse does not block later
                        // loads.
                        Log.d("TrendingFragmentTag", e.toString())
                        if (view != null) {
                            HelperClass.snackbar(activity, requireView().main_layout, getString(R.string.try_again))
                        }
                    }
                }

                // Clears isLoading even when the view is gone, then hides the spinner and asks the
                // user to try again.
                override fun onFailure(call: Call<HomeListingModel?>, t: Throwable) {
                    isLoading = false
                    t.printStackTrace()
                    if (view == null) return
                    requireView().progress_bar.visibility =View.GONE
                    HelperClass.snackbar(activity, requireView().main_layout, getString(R.string.try_again))
                }
            })
        } else {
            HelperClass.snackbar(
                    activity,
                    requireView().main_layout,
                    getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Releases the player only if the view still exists, which it normally no longer does here,
     * and unregisters all four receivers. thisFragmentSelected comes first, so it is removed even
     * when init never ran and the next call throws IllegalArgumentException.
     */
    override fun onDestroy() {
        if(view?.recyclerTrendingVideos!=null) {
            requireView().recyclerTrendingVideos.releasePlayer();
        }
        try {

            activity!!.unregisterReceiver(thisFragmentSelected)
            activity!!.unregisterReceiver(loadMoreData)
            activity!!.unregisterReceiver(scrollingPosition)
            activity!!.unregisterReceiver(postHide)
        }
        catch (e: NullPointerException){
            e.printStackTrace()
        }
        catch (e: IllegalArgumentException){
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        view?.recyclerTrendingVideos?.releasePlayer()
        super.onDestroyView()
    }

    /**
     * Pauses playback and stops autoplay while hidden.
     */
    override fun onPause() {
        super.onPause()
        isShowing=false
        if(requireView().recyclerTrendingVideos!=null) {
            requireView().recyclerTrendingVideos.onPausePlayer()
        }
    }

    /**
     * A tab resumed before its first selection does not count as showing.
     */
    override fun onResume() {
        super.onResume()
        isShowing = isFragmentLoaded
    }
    /**
     * Stores both values under the keys that onCreate reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                TrendingFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    private val loadMoreData: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (activity is HomeScreen) {
                val currentFragment: Int? = (activity as HomeScreen).currentFragment;
                if (currentFragment != null) {
                    // 2 is the trending tab on the home screen
                    if (currentFragment == 2) {

                            // The page number goes up when the queued job runs, only while no page
                            // is loading and more pages remain.
                            if (!isLoading && !isLastPage) {
                                // The check is repeated inside the job because state can change
                                // before the job runs. Example: two broadcasts queue two jobs, and
                                // the first sets isLoading through getTrendingVideos, so the
                                // second finds it true and does nothing.
                                UIJobScheduler.submitJob {
                                    if (!isLoading && !isLastPage) {
                                        page_number = page_number + 1
                                        getTrendingVideos(page_number)
                                    }
                                }
                            }


                    }
                }
            }
        }
    }
    /**
     * Drops a hidden post and ignores positions outside the list, including the default 0 on an
     * empty list. Removing row 0 also rebuilds the adapter and media objects over the same rows.
     */
    private val postHide: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val position = intent.getIntExtra("POST_POSITION", 0)
            if (position !in trendingAllPosts.indices) {
                return
            }

            trendingAllPosts.removeAt(position)
            requireView().recyclerTrendingVideos.adapter!!.notifyItemRemoved(position)
            if(position==0){
                requireView().recyclerTrendingVideos.setMediaObjects(trendingAllPosts as MutableList<Result>?);
                mAdapter = MediaRecyclerAdapter(
                        trendingAllPosts ,activity
                )
                requireView().recyclerTrendingVideos.adapter =mAdapter
            }
            HelperClass.snackbar(activity, requireView().main_layout, getString(R.string.done))
        }
    }

 /**
  * Runs init on the first selection only.
  */
 private val thisFragmentSelected: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
           if(!isFragmentLoaded){
               init()
               isFragmentLoaded=true
           }

        }
    }

    /**
     * DOWN hides the category strip; UP shows it again with a slide-in and logs the first fully
     * visible row. Kotlin's equals on a null String returns false, so a missing extra matches
     * neither.
     */
    private val scrollingPosition: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("SCROLL_POSITION").equals("DOWN")) {

                if(requireView().recyclerTrendingVideosType.visibility ==View.VISIBLE) {
                    requireView().recyclerTrendingVideosType.visibility = View.GONE
                }

            } else if (intent.getStringExtra("SCROLL_POSITION").equals("UP")) {
                Log.d("TrendingFragmentTag",
                layoutManager!!.findFirstCompletelyVisibleItemPosition().toString()
                    +"")

                requireView().recyclerTrendingVideosType.visibility = View.VISIBLE
                YoYo.with(Techniques.SlideInDown).duration(500).playOn(
                    requireView().recyclerTrendingVideosType
                );



            }
        }


    }

}
