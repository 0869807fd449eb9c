/*
 * Hosts the main screen: a four-page pager holding the wall, talent, trending and search
 * fragments, a side drawer menu, a search field, upload and download permission flows, a
 * notification badge and routing of the intent's data URI. init runs once from onCreate and wires
 * every listener, and onPageSelected then keeps the tab toggles, top bar, upload icon, page
 * broadcast and player pauses in step with the selected page, recording it in currentFragment for
 * the double-tap handlers. MyPagerAdapter builds the page fragments and writes them back into the
 * activity's fragment fields so that pages not on screen can be paused. Deferred work, such as the
 * unfinished-upload prompt and the notification count request, goes through UIJobScheduler, which
 * runs queued lambdas on the main thread within a per-frame time budget. onResume refreshes the
 * side menu user info and the badge, then routes any data URI.
 */
package com.talmetec.voxo.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.cardview.widget.CardView
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.live_streaming.LiveUsersListScreen
import com.talmetec.voxo.adapters.ExoPlayerFullScreenRecyclerView
import com.talmetec.voxo.adapters.ExoPlayerRecyclerView
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.DownloadVideo
import com.talmetec.voxo.classes.DownloadVideoAsync
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.MyPlayer
import com.talmetec.voxo.custom_classes.CustomButtonMediumText
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.custom_classes.NonSwipeableViewPager
import com.talmetec.voxo.fragments.home_screen_fragments.SearchFragment
import com.talmetec.voxo.fragments.home_screen_fragments.TalentFragment
import com.talmetec.voxo.fragments.home_screen_fragments.TrendingFragment
import com.talmetec.voxo.fragments.home_screen_fragments.VoxoWallFragment
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.notification_count_model.NotificationCountModel
import com.talmetec.voxo.services.AppStatusService
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayDeque

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeScreen : AppBaseActivity() {

    /**
     * Filled in by MyPagerAdapter.getItem for pages 0, 1 and 2. onPageSelected calls onPause on
     * the ones not being shown.
     */
    var trendingFragment: Fragment? = null
    var talentFragment: Fragment? = null
    var voxoWallFragment: Fragment? = null
    /**
     * Set by a back press on page 0 and cleared by a reset posted 2000 ms later. A back press on
     * page 0 while it is still true sends the home intent.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Built in init before the touch listeners that dereference them with !! are attached, so they
     * are non-null whenever a touch on the wall or talent tab arrives.
     */
    var tapGestureTalent: GestureDetector? = null
    var tapGesture: GestureDetector? = null
    /**
     * Alias of this, so lambdas and anonymous listeners can pass the activity as a Context without
     * writing this@HomeScreen.
     */
    val activity: HomeScreen = this

    /**
     * Index of the page last reported to onPageSelected, 0 to 3. It starts at 0 because the pager
     * opens on page 0 and onPageSelected does not fire for the initial page. The double-tap
     * handlers scroll their list to the top only when this matches their own page.
     */
    var currentFragment: Int? = 0
    /**
     * Returned by getCount and used as offscreenPageLimit. With four pages a limit of four keeps
     * every created page attached, so findViewById on the activity can reach views inside pages
     * that are not on screen.
     */
    private val HOME_SCREEN_FRAGMENTS_SIZE = 4
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * between resuming the upload flow and the download flow.
     */
    private val RC_CAMERA_APP_PERM = 3
    private val RC_STORAGE_APP_PERM = 5
    var adapter: MyPagerAdapter? = null
    /**
     * URL last passed to checkDownloadingRequiredPermission, kept so that
     * onRequestPermissionsResult can build the download after storage access is granted.
     */
    private var downloadUrl = ""
    /**
     * Set after the first resume that opens a shared_id post. The launching intent keeps its data,
     * so later resumes see the same URI and take the finish branch instead of opening the post
     * again.
     */
    var seenIntent = false
    /**
     * Log tag used when a data URI matches none of the routing rules in onResume.
     */
    private var TAG = "HomeScreentj"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_screen)
        // The layout must be set before init, because init looks up every view by id. Starting a
        // service that is already running only delivers another onStartCommand to it.
        init()
        startService(Intent(activity, AppStatusService::class.java))
    }

    // Runs queued UI jobs, continuing on the next frame once the time budget is used up.
    object UIJobScheduler {
        /**
         * Budget per pass in milliseconds. elapsed is held in nanoseconds, so isOverMaxTime
         * divides it by 1e6 first. For example, 4_500_000 ns is 4.5 ms, which exceeds 4 and ends
         * the pass.
         */
        private val MAX_JOB_TIME_MS = 4f
        /**
         * Nanoseconds spent on jobs in the current pass. It is a plain Long with no locking, so
         * every access is expected on one thread.
         */
        internal var elapsed = 0L

        private fun isOverMaxTime() = (elapsed / 1e6 > MAX_JOB_TIME_MS)

        /**
         * Choreographer.getInstance is per thread, so the callback runs on the calling thread's
         * looper at its next frame. Each call registers a one-shot callback.
         */
        private fun onNextFrame(callback: () -> Unit) {
            Choreographer.getInstance().postFrameCallback(
                    object : Choreographer.FrameCallback {
                        override fun doFrame(frameTimeNanos: Long) {
                            callback.invoke()
                        }
                    })
        }

        /**
         * FIFO of pending jobs. ArrayDeque has no locking, so submitJob has to run on the same
         * thread as processJobs. Every caller in this class runs on the main thread.
         */
        private val jobQueue = ArrayDeque<() -> Unit>()

        /**
         * A pass is posted only when this job turns an empty queue into a one-item queue. If jobs
         * were already waiting, a pass is already posted or scheduled for the next frame and will
         * pick this job up. For example, submitting A and then B before the handler runs posts one
         * pass, which runs A and then B.
         */
        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            if (jobQueue.size == 1) {
                handler.post { processJobs() }
            }
        }

        /**
         * Runs jobs in FIFO order until the queue is empty or the budget is spent. The budget is
         * checked before each job, so a slow job can overrun it. With 3 ms jobs the pass runs two
         * of them (3 ms, then 6 ms) and leaves the rest for the next frame.
         */
        internal fun processJobs() {
            while (!jobQueue.isEmpty() && !isOverMaxTime()) {
                val time = System.nanoTime()
                // poll cannot return null here, because the loop condition has just checked that
                // the queue is not empty.
                jobQueue.poll().invoke()
                elapsed += System.nanoTime() - time
            }

            // elapsed adds up the jobs run in this pass. It goes back to zero when the queue
            // drains, and ProcessJobsAction zeroes it before the next frame's pass.
            if (jobQueue.isEmpty()) {
                elapsed = 0L
            } else if (isOverMaxTime()) {
                // The loop only ends with an empty queue or a spent budget, so this branch covers
                // every pass that leaves jobs behind. The remaining jobs wait for the next frame
                // instead of running at once.
                onNextFrame(ProcessJobsAction)
            }
        }

        /**
         * Handler() binds to the Looper of the thread that first touches UIJobScheduler, which is
         * the main thread when init is the first caller.
         */
        private val handler = Handler()
    }

    /**
     * Runs once from onCreate. It builds the pager and adapter, the tab gesture detectors,
     * page-change handling, drawer actions, search listeners and the delayed startup prompts. It
     * only registers listeners and posts work; no server data is read here.
     */
    private fun init() {
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager)
        viewPager.setSwipeTimer(500)
        adapter = MyPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = HOME_SCREEN_FRAGMENTS_SIZE
        // One action per page, broadcast when that page is selected. Anything listening has to
        // match these exact action strings.
        val voxoWallSelectedIntent = Intent("VOXO_WALL_SELECTED")
        val talentSelectedIntent = Intent("TALENT_SELECTED")
        val trendingSelectedIntent = Intent("TRENDING_SELECTED")
        val searchSelectedIntent = Intent("SEARCH_SELECTED")
        // On the wall tab, a single tap selects page 0, and a double tap scrolls the wall list to
        // the top only when page 0 is already current. onSingleTapConfirmed waits out the
        // double-tap window, so a single tap switches pages a little later than a plain click
        // would, and a double tap never switches pages.
        tapGesture = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                // The list may not be in the view hierarchy yet, so it is looked up and checked
                // before scrolling.
                if (findViewById<ExoPlayerRecyclerView?>(R.id.exoPlayerRecyclerView) != null) {
                    if (currentFragment != null && currentFragment == 0) {
                        findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView).smoothScrollToPosition(0)
                    }
                }
                return true
            }

            // Returning true makes the touch listener consume ACTION_DOWN. Without that, the
            // layout would not receive the rest of the gesture and no tap would ever be detected.
            override fun onDown(e: MotionEvent?): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent?) {
                super.onLongPress(e)
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).currentItem = 0
                return super.onSingleTapConfirmed(e)
            }

            override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
                return true
            }

        })

        // Same scheme for the talent tab: a single tap selects page 1, and a double tap scrolls
        // the talent list to the top only when page 1 is already current.
        tapGestureTalent = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {

            override fun onDoubleTap(e: MotionEvent?): Boolean {
                if (findViewById<ExoPlayerFullScreenRecyclerView?>(R.id.exoPlayerTalentRecyclerView) != null) {
                    if (currentFragment != null && currentFragment == 1) {
                        findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView).smoothScrollToPosition(0)
                    }
                }
                return true
            }

            override fun onDown(e: MotionEvent?): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent?) {
                super.onLongPress(e)
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).currentItem = 1
                return super.onSingleTapConfirmed(e)
            }

            override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
                return true
            }

        })

        // ViewPager does not call onPageSelected for its initial page, so the page-0 tab state is
        // applied here by hand and the wall broadcast is sent after 1000 ms.
        showTopBar()
        setSelected(findViewById<ToggleButton>(R.id.voxo_wall_toggle), findViewById<CustomTextViewMedium>(R.id.voxo_wall_text))
        setUnselected(findViewById<ToggleButton>(R.id.talent_toggle), findViewById<CustomTextViewMedium>(R.id.talent_text))
        setUnselected(findViewById<ToggleButton>(R.id.trending_toggle), findViewById<CustomTextViewMedium>(R.id.trending_text))
        setUnselected(findViewById<ToggleButton>(R.id.search_toggle), findViewById<CustomTextViewMedium>(R.id.search_text))
        Handler().postDelayed({
            sendBroadcast(voxoWallSelectedIntent)
        }, 1000)

        findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every branch does the same steps for its own page: set the top bar mode and upload
            // icon, check only that page's tab, broadcast the page's action, pause the players and
            // fragments of the other pages, and store the index in currentFragment. The ?. calls
            // let views and fragments be absent.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        showTopBar()
                        findViewById<CardView>(R.id.top_bar).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.upload_icon).setImageResource(R.drawable.ic_upload)
                        setSelected(findViewById<ToggleButton>(R.id.voxo_wall_toggle), findViewById<CustomTextViewMedium>(R.id.voxo_wall_text))
                        setUnselected(findViewById<ToggleButton>(R.id.talent_toggle), findViewById<CustomTextViewMedium>(R.id.talent_text))
                        setUnselected(findViewById<ToggleButton>(R.id.trending_toggle), findViewById<CustomTextViewMedium>(R.id.trending_text))
                        setUnselected(findViewById<ToggleButton>(R.id.search_toggle), findViewById<CustomTextViewMedium>(R.id.search_text))
                        sendBroadcast(voxoWallSelectedIntent)
                        // findViewById searches the whole activity hierarchy, including the views
                        // inside other pager pages, so these calls reach into those pages'
                        // layouts.
                        findViewById<ExoPlayerRecyclerView>(R.id.recyclerTrendingVideos)?.onPausePlayer()
                        findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView)?.onPausePlayer()
                        // onPause is called directly on the fragment objects. This runs their
                        // onPause code but does not move them through the FragmentManager
                        // lifecycle.
                        talentFragment?.onPause()
                        trendingFragment?.onPause()
                        currentFragment = 0
                    }
                    1 -> {
                        showTopBar()
                        // Page 1 is the only page that hides the top bar card and shows the talent
                        // upload icon.
                        findViewById<CardView>(R.id.top_bar).visibility = View.GONE
                        findViewById<ImageView>(R.id.upload_icon).setImageResource(R.drawable.ic_upload_talent)
                        setUnselected(findViewById<ToggleButton>(R.id.voxo_wall_toggle), findViewById<CustomTextViewMedium>(R.id.voxo_wall_text))
                        setSelected(findViewById<ToggleButton>(R.id.talent_toggle), findViewById<CustomTextViewMedium>(R.id.talent_text))
                        setUnselected(findViewById<ToggleButton>(R.id.trending_toggle), findViewById<CustomTextViewMedium>(R.id.trending_text))
                        setUnselected(findViewById<ToggleButton>(R.id.search_toggle), findViewById<CustomTextViewMedium>(R.id.search_text))
                        sendBroadcast(talentSelectedIntent)
                        findViewById<ExoPlayerRecyclerView>(R.id.recyclerTrendingVideos)?.onPausePlayer()
                        findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView)?.onPausePlayer()
                        voxoWallFragment?.onPause()
                        trendingFragment?.onPause()
                        currentFragment = 1
                    }
                    2 -> {
                        showTopBar()
                        findViewById<CardView>(R.id.top_bar).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.upload_icon).setImageResource(R.drawable.ic_upload)
                        setUnselected(findViewById<ToggleButton>(R.id.voxo_wall_toggle), findViewById<CustomTextViewMedium>(R.id.voxo_wall_text))
                        setUnselected(findViewById<ToggleButton>(R.id.talent_toggle), findViewById<CustomTextViewMedium>(R.id.talent_text))
                        setSelected(findViewById<ToggleButton>(R.id.trending_toggle), findViewById<CustomTextViewMedium>(R.id.trending_text))
                        setUnselected(findViewById<ToggleButton>(R.id.search_toggle), findViewById<CustomTextViewMedium>(R.id.search_text))
                        sendBroadcast(trendingSelectedIntent)
                        findViewById<ExoPlayerRecyclerView>(R.id.exoPlayerRecyclerView)?.onPausePlayer()
                        findViewById<ExoPlayerFullScreenRecyclerView>(R.id.exoPlayerTalentRecyclerView)?.onPausePlayer()
                        voxoWallFragment?.onPause()
                        talentFragment?.onPause()
                        currentFragment = 2
                    }
                    3 -> {
                        // The search page is the only one that swaps the top bar for the search
                        // field. It pauses all three players, since none of their pages is on
                        // screen.
                        showSearchBar()
                        findViewById<CardView>(R.id.top_bar).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.upload_icon).setImageResource(R.drawable.ic_upload)
                        setUnselected(findViewById<ToggleButton>(R.id.voxo_wall_toggle), findViewById<CustomTextViewMedium>(R.id.voxo_wall_text))
                        setUnselected(findViewById<ToggleButton>(R.id.talent_toggle), findViewById<CustomTextViewMedium>(R.id.talent_text))
                        setUnselected(findViewById<ToggleButton>(R.id.trending_toggle), findViewById<CustomTextViewMedium>(R.id.trending_text))
                        setSelected(findViewById<ToggleButton>(R.id.search_toggle), findViewById<CustomTextViewMedium>(R.id.search_text))
                        sendBroadcast(searchSelectedIntent)
                        findViewById<ExoPlayerRecyclerView?>(R.id.exoPlayerRecyclerView)?.onPausePlayer()
                        findViewById<ExoPlayerRecyclerView?>(R.id.recyclerTrendingVideos)?.onPausePlayer()
                        findViewById<ExoPlayerFullScreenRecyclerView?>(R.id.exoPlayerTalentRecyclerView)?.onPausePlayer()
                        voxoWallFragment?.onPause()
                        talentFragment?.onPause()
                        trendingFragment?.onPause()
                        currentFragment = 3
                    }
                }
            }

        })

        val drawerLayout = findViewById<DuoDrawerLayout>(R.id.drawer_layout)
        val toggle = DuoDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DuoDrawerLayout>(R.id.drawer_layout).setDrawerListener(toggle)
        toggle.syncState()
        // The menu icon opens the drawer. The drawer entries below close it before starting their
        // screen, so it is closed when the user comes back.
        findViewById<RelativeLayout>(R.id.menu_icon).setOnClickListener {
            findViewById<DuoDrawerLayout>(R.id.drawer_layout).openDrawer()
        }
        findViewById<RelativeLayout>(R.id.notification_icon).setOnClickListener {
            startActivity(Intent(activity, NotificationScreen::class.java))
        }

        // Logout is offered only when the login type is not "DUMMYUSER"; for that type the tap
        // does nothing, and setUserInfoInSideMenu also hides this row.
        findViewById<LinearLayout>(R.id.log_out_layout).setOnClickListener {
            if (HelperClass.getLoggedInWith(activity) != "DUMMYUSER") {
                askToLogout()
            }
        }
        // Library, subscription, channel stream, settings and live streaming follow one rule:
        // close the drawer, then send a "DUMMYUSER" login to askTologin and any other login to the
        // target screen.
        findViewById<LinearLayout>(R.id.library_layout).setOnClickListener {
            findViewById<DuoDrawerLayout>(R.id.drawer_layout).closeDrawer()
            if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER")
                HelperClass.askTologin(activity)
            else
                startActivity(Intent(activity, LibraryScreen::class.java))
        }
        findViewById<LinearLayout>(R.id.subscription_layout).setOnClickListener {
            findViewById<DuoDrawerLayout>(R.id.drawer_layout).closeDrawer()
            if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER")
                HelperClass.askTologin(activity)
            else
                startActivity(Intent(activity, SubscriptionScreen::class.java))
        }

        findViewById<LinearLayout>(R.id.channel_stream_layout).setOnClickListener {
            findViewById<DuoDrawerLayout>(R.id.drawer_layout).closeDrawer()
            if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER")
                HelperClass.askTologin(activity)
            else
                startActivity(Intent(activity, ChannelStreamListScreen::class.java))
        }

        // For a "DUMMYUSER" login, this button (relabelled log in by setUserInfoInSideMenu) opens
        // the login options in a cleared task and finishes this activity. Any other login opens
        // the profile for the user's default channel id.
        findViewById<CustomButtonMediumText>(R.id.my_profile).setOnClickListener {
            findViewById<DuoDrawerLayout>(R.id.drawer_layout).closeDrawer()
            if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER") {
                val intent = Intent(activity, LogInOptionsScreen::class.java)
                // The two flags are distinct bits, so adding them gives the same value as OR-ing
                // them. The new task replaces the whole back stack, this screen included.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
            } else {
                val intent = Intent(activity, MyProfileScreen::class.java)
                val bundle = Bundle()
                bundle.putString("CHANNEL_ID", HelperClass.getUserDefaultChannelId(activity))
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
        }

        findViewById<LinearLayout>(R.id.about_us_layout).setOnClickListener {
            HelperClass.openUrl("https://www.clipora.example/about-us", activity)
        }

        findViewById<LinearLayout>(R.id.help_and_support_layout).setOnClickListener {
            findViewById<DuoDrawerLayout>(R.id.drawer_layout).closeDrawer()
            startActivity(Intent(activity, HelpandSupportScreen::class.java))
        }

        findViewById<LinearLayout>(R.id.settings_layout).setOnClickListener {
            findViewById<DuoDrawerLayout>(R.id.drawer_layout).closeDrawer()
            if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER") {
                HelperClass.askTologin(activity)
            } else {
                startActivity(Intent(activity, SettingsScreen::class.java))
            }
        }

        findViewById<RelativeLayout>(R.id.live_streaming_layout).setOnClickListener {
            findViewById<DuoDrawerLayout>(R.id.drawer_layout).closeDrawer()
            if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER") {
                HelperClass.askTologin(activity)
            } else {
                startActivity(Intent(activity, LiveUsersListScreen::class.java))
            }
        }

        // Shows the system share chooser with a plain-text invitation. Any exception while
        // building or launching it is only logged.
        findViewById<LinearLayout>(R.id.invite_friends_layout).setOnClickListener {
            try{
                ShareCompat.IntentBuilder.from(activity)
                        .setType("text/plain")
                        .setChooserTitle("Invite a friend via")
                        .setText("I am having great time with videos on Clipora app. Why don't you join me too? \nhttps://www.clipora.example/mobile/get")
                        .startChooser()
            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        // The wall and talent tabs pass raw touches to their gesture detectors so they can tell
        // single taps from double taps. Trending and search use plain clicks because they have no
        // double-tap action.
        val gestureVoxoWall = View.OnTouchListener { _, event -> tapGesture!!.onTouchEvent(event) }
        val gestureTalent = View.OnTouchListener { _, event -> tapGestureTalent!!.onTouchEvent(event) }
        findViewById<LinearLayout>(R.id.voxo_wall_layout).setOnTouchListener(gestureVoxoWall)
        findViewById<LinearLayout>(R.id.talent_layout).setOnTouchListener(gestureTalent)

        findViewById<LinearLayout>(R.id.trending_layout).setOnClickListener {
            findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).currentItem = 2
        }
        findViewById<LinearLayout>(R.id.search_layout).setOnClickListener {
            findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).currentItem = 3
        }
        // Uploading needs a login other than "DUMMYUSER", and then the camera, storage and audio
        // permissions checked in checkUploadingRequiredPermission.
        findViewById<ImageView>(R.id.upload_icon).setOnClickListener {
            if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER") {
                HelperClass.askTologin(activity)
            } else {
                checkUploadingRequiredPermission()
            }
        }
        findViewById<RelativeLayout>(R.id.clear_search_icon).setOnClickListener {
            // setText("") also fires the TextWatcher, and its blank branch hides the search list.
            findViewById<CustomEditTextRegular>(R.id.searched_text).setText("")
            adapter!!.searchKeyword("")
        }

        // Deferred through the scheduler, so any dialog is built after onCreate returns. A
        // non-blank stored uploaded-video id leads to askToUpdateAlreadyUploadedVIdeoOnly, which
        // continues at UploadFormScreen. Otherwise the isUploadingVideoOnly flag leads to
        // askToStartUploadVIdeoOnly, which restarts at UploadContentScreen. A post type other than
        // talent, video or image shows no dialog.
        UIJobScheduler.submitJob{
            if (HelperClass.getUploadedVideoId(activity).isNotBlank()) {
                when {
                    HelperClass.getPostPostType(activity) == "talent" -> askToUpdateAlreadyUploadedVIdeoOnly("Hey there! You left previous Talent upload in between. Do you want to continue?")
                    HelperClass.getPostPostType(activity) == "video" -> askToUpdateAlreadyUploadedVIdeoOnly("Hey there! You left previous Video upload in between. Do you want to continue?")
                    HelperClass.getPostPostType(activity) == "image" -> askToUpdateAlreadyUploadedVIdeoOnly("Hey there! You left previous Image upload in between. Do you want to continue?")
                }
            } else {
                if (HelperClass.isUploadingVideoOnly(activity)) {
                    when {
                        HelperClass.getPostPostType(activity) == "talent" -> askToStartUploadVIdeoOnly("Hey there! You left previous Talent upload in between. Do you want to continue?")
                        HelperClass.getPostPostType(activity) == "video" -> askToStartUploadVIdeoOnly("Hey there! You left previous Video upload in between. Do you want to continue?")
                        HelperClass.getPostPostType(activity) == "image" -> askToStartUploadVIdeoOnly("Hey there! You left previous Image upload in between. Do you want to continue?")
                    }
                }
            }

        }
        findViewById<CustomEditTextRegular>(R.id.searched_text).addTextChangedListener(object : TextWatcher {
            // Fires on every change to the text, so each keystroke issues a search request. The
            // category follows the tab of searchFragmentViewPager: 0 video, 1 image, 2 channel, 3
            // category, 4 talent. Any other index sends nothing. Whitespace-only text counts as
            // blank.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (!s.toString().isBlank()) {
                    val mViewPager = findViewById<ViewPager>(R.id.searchFragmentViewPager)
                    if (mViewPager.currentItem == 0) {
                        findViewById<RelativeLayout>(R.id.search_list_layout).visibility = View.VISIBLE
                        searchKeyword(s.toString(), "video")
                    } else if (mViewPager.currentItem == 1) {
                        findViewById<RelativeLayout>(R.id.search_list_layout).visibility = View.VISIBLE
                        searchKeyword(s.toString(), "image")
                    } else if (mViewPager.currentItem == 2) {
                        findViewById<RelativeLayout>(R.id.search_list_layout).visibility = View.VISIBLE
                        searchKeyword(s.toString(), "channel")
                    } else if (mViewPager.currentItem == 3) {
                        findViewById<RelativeLayout>(R.id.search_list_layout).visibility = View.VISIBLE
                        searchKeyword(s.toString(), "category")
                    } else if (mViewPager.currentItem == 4) {
                        findViewById<RelativeLayout>(R.id.search_list_layout).visibility = View.VISIBLE
                        searchKeyword(s.toString(), "talent")
                    }

                } else {
                    // Blank text resets the search through the adapter and hides the result list.
                    adapter!!.searchKeyword("")
                    findViewById<RelativeLayout>(R.id.search_list_layout).visibility = View.GONE

                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })

        // The result list is shown only while the field has focus. Losing focus hides it even when
        // text remains.
        findViewById<CustomEditTextRegular>(R.id.searched_text).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<RelativeLayout>(R.id.search_list_layout).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.search_list_layout).visibility = View.GONE
            }
        }
        // First-run walkthrough: 3000 ms after init, highlight the cover image, then the drawer's
        // radio entry.
        if (HelperClass.getIsFirstTime(activity)) {
            Handler().postDelayed({
                introduceRadioFeature()
            }, 3000)
        }
    }

    /**
     * First step of the walkthrough. cancelable(false) stops a tap outside the target from
     * dismissing it, so the user moves on only by tapping the target. That tap opens the drawer
     * and waits 600 ms before targeting a view inside the drawer.
     */
    private fun introduceRadioFeature() {
        TapTargetView.showFor(this,
                TapTarget.forView(this.findViewById(R.id.h_item_cover_image),
                        getString(R.string.new_on_voxo),
                        getString(R.string.now_you_can_watch_live_channel))
                        .outerCircleColor(R.color.colorAccent)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(android.R.color.white)
                        .titleTextSize(20)
                        .titleTextColor(android.R.color.white)
                        .descriptionTextSize(30)
                        .descriptionTextColor(R.color.white)
                        .textColor(R.color.white)
                        .textTypeface(Typeface.SANS_SERIF)
                        .dimColor(android.R.color.black)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(true)
                        .transparentTarget(false)
                        .icon(resources.getDrawable(R.drawable.ic_menu_icon))
                        .targetRadius(60),
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        findViewById<DuoDrawerLayout>(R.id.drawer_layout).openDrawer()
                        Handler().postDelayed({
                            showRadioInSideMenu()
                        }, 600)
                    }
                })
    }

    /**
     * Second step. Closing the drawer and calling setIsFirstTime happen only on this target tap,
     * so leaving the app before it leaves the stored first-time value untouched.
     */
    internal fun showRadioInSideMenu() {
        TapTargetView.showFor(this,
                TapTarget.forView(this.findViewById(R.id.side_menu_radio_icon),
                        getString(R.string.channel_stream),
                        "From here you can see all streaming channels and enjoy.")
                        .outerCircleColor(R.color.colorAccent)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(android.R.color.white)
                        .titleTextSize(20)
                        .titleTextColor(android.R.color.white)
                        .descriptionTextSize(20)
                        .descriptionTextColor(R.color.white)
                        .textColor(R.color.white)
                        .textTypeface(Typeface.SANS_SERIF)
                        .dimColor(R.color.black)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(true)
                        .transparentTarget(true)
                        .targetRadius(40),
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        findViewById<DuoDrawerLayout>(R.id.drawer_layout).closeDrawer()
                        HelperClass.setIsFirstTime(activity)
                        super.onTargetClick(view)
                    }
                })
    }

    /**
     * Before the request it shows the progress bar and hides both the result list and the
     * no-result text. The response is handled in the enqueued callback. Without a network it only
     * shows a snackbar and leaves the list as it was.
     */
    private fun searchKeyword(keyword: String, category_type: String) {
        if(HelperClass.getNetworkInfo(activity)){
            findViewById<ProgressBar>(R.id.search_progress_bar).visibility = View.VISIBLE
            findViewById<ListView>(R.id.search_result_list).visibility = View.GONE
            findViewById<CustomTextViewRegular>(R.id.no_search_found).visibility = View.GONE
            ApiServices.apiService().create(ApiInterface::class.java)
                    .searchKeyword("application/x-www-form-urlencoded",
                            HelperClass.getAuthToken(activity),
                            keyword, category_type, HelperClass.getUserID(activity))
                    .enqueue(com.talmetec.voxo.activities.SearchKeywordCallback(activity))
        }else{
            HelperClass.snackbar(activity, findViewById(R.id.home_screen_main_layout), getString(R.string.check_internet_connection))
        }

    }

    /**
     * Hides the search progress bar on both response and failure, and sends a 401 to
     * HelperClass.logOutDueToUnauthorization. It does not read the response body.
     */
    private class SearchKeywordCallback<T>(private val screen: HomeScreen) : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            screen.findViewById<ProgressBar>(R.id.search_progress_bar).visibility = View.GONE
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(screen)
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            screen.findViewById<ProgressBar>(R.id.search_progress_bar).visibility = View.GONE
            t.printStackTrace()
        }
    }

    /**
     * Updates the unseen-notifications badge. Counts from 1 to 9 show as digits, 10 and above show
     * "9+", and 0 or less hides the badge. For example, 7 shows "7" and 12 shows "9+". A false
     * status leaves the badge as it was, and without a network nothing is requested.
     */
    private fun getNotificationCount() {
        if(HelperClass.getNetworkInfo(activity)){
            Log.d("userId", HelperClass.getUserID(activity))
            ApiServices.apiService().create(ApiInterface::class.java)
                    .getNotificationCount("application/x-www-form-urlencoded",
                            HelperClass.getAuthToken(activity), HelperClass.getUserID(activity))
                    .enqueue(object : Callback<NotificationCountModel> {
                        override fun onFailure(call: Call<NotificationCountModel>, t: Throwable) {
                            t.printStackTrace()
                        }

                        override fun onResponse(call: Call<NotificationCountModel>, response: Response<NotificationCountModel>) {
                            try {
                                if (response.code() == 401) {
                                    HelperClass.logOutDueToUnauthorization(activity)
                                } else {
                                    // A null body throws here and, like any other exception in
                                    // this callback, is caught and only logged.
                                    val model = response.body()!!
                                    if (model.status) {
                                        if (model.result.count > 0) {
                                            findViewById<CustomTextViewRegular>(R.id.total_unseen_notifications).visibility = View.VISIBLE
                                            var count = "9+"
                                            if (model.result.count < 10) {
                                                count = model.result.count.toString()
                                            }
                                            findViewById<CustomTextViewRegular>(R.id.total_unseen_notifications).text = count
                                        } else {
                                            findViewById<CustomTextViewRegular>(R.id.total_unseen_notifications).visibility = View.GONE
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
        }

    }

    /**
     * Below API 23, permissions are granted at install time, so the upload screen opens directly.
     * From API 23, all four permissions must be held. If any is missing, all four are requested,
     * and onRequestPermissionsResult calls this method again.
     */
    private fun checkUploadingRequiredPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
                goToUploadContentScreen()
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO), RC_CAMERA_APP_PERM)
            }
        } else {
            goToUploadContentScreen()
        }
    }

    /**
     * The URL is stored first so the permission-result path can reuse it. If storage access is
     * already held, DownloadVideoAsync is built at once; otherwise it is built in
     * onRequestPermissionsResult after a grant.
     */
    fun checkDownloadingRequiredPermission(url: String) {
        this.downloadUrl = url
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DownloadVideoAsync(activity, downloadUrl)
            } else {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE), RC_STORAGE_APP_PERM)
            }
        }
    }

    /**
     * Releases the shared player with true before leaving. It passes the current page index, 0 to
     * 3, as SELECTED_FRAGMENT_NUMBER.
     */
    private fun goToUploadContentScreen() {
        MyPlayer.releaseMyPlayer(true)
        val intent = Intent(activity, UploadContentScreen::class.java)
        val bundle = Bundle()
        bundle.putInt("SELECTED_FRAGMENT_NUMBER", findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).currentItem)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Called on every resume, so the drawer header follows the current login. For "MOBILE" logins
     * the second line is the dial code and the number joined with no separator; for other logins
     * it is the email.
     */
    private fun setUserInfoInSideMenu() {
        if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER") {
            HelperClass.setImage(HelperClass.getUserImage(activity), findViewById<CircleImageView>(R.id.user_image), activity, 120, 120)
            findViewById<CustomTextViewMedium>(R.id.user_name).text = getString(R.string.app_name)
            findViewById<CustomTextViewRegular>(R.id.user_email).text = ""
            findViewById<CustomButtonMediumText>(R.id.my_profile).text = getString(R.string.log_in)
            findViewById<LinearLayout>(R.id.log_out_layout).visibility = View.GONE
        } else {
            HelperClass.setImage(HelperClass.getUserImage(activity), findViewById<CircleImageView>(R.id.user_image), activity, 120, 120)
            findViewById<CustomTextViewMedium>(R.id.user_name).text = HelperClass.getUserName(activity)
            if (HelperClass.getLoggedInWith(activity) == "MOBILE")
                findViewById<CustomTextViewRegular>(R.id.user_email).text = HelperClass.getCountryDialCode(activity) + HelperClass.getUserMobileNumber(activity)
            else
                findViewById<CustomTextViewRegular>(R.id.user_email).text = HelperClass.getUserEmail(activity)
        }
    }

    /**
     * A tab's highlight is the toggle's checked state plus its label colour: primary for the
     * selected tab, black for the others.
     */
    private fun setSelected(toggle: ToggleButton, textView: TextView) {
        toggle.isChecked = true
        textView.setTextColor(resources.getColor(R.color.colorPrimary, theme))
    }

    private fun setUnselected(toggle: ToggleButton, textView: TextView) {
        toggle.isChecked = false
        textView.setTextColor(resources.getColor(R.color.black, theme))
    }

    /**
     * showTopBar and showSearchBar set the same seven views to opposite visibilities, so exactly
     * one of the two bars shows after either call.
     */
    private fun showTopBar() {
        findViewById<RelativeLayout>(R.id.menu_icon).visibility = View.VISIBLE
        findViewById<View>(R.id.app_logo).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.live_streaming_layout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.notification_icon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.search_icon).visibility = View.GONE
        findViewById<CustomEditTextRegular>(R.id.searched_text).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.clear_search_icon).visibility = View.GONE
    }

    private fun showSearchBar() {
        findViewById<RelativeLayout>(R.id.search_icon).visibility = View.VISIBLE
        findViewById<CustomEditTextRegular>(R.id.searched_text).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.clear_search_icon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.menu_icon).visibility = View.GONE
        findViewById<View>(R.id.app_logo).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.live_streaming_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.notification_icon).visibility = View.GONE
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for that
     * position yet. When fragments are restored from saved state, getItem is not called and the
     * voxoWallFragment, talentFragment and trendingFragment fields stay null. The ?. pause calls
     * in onPageSelected then skip them. A restored SearchFragment is kept in instantiateItem.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Holds whichever fragment getItem built last, or a restored SearchFragment, not the page
         * on screen.
         */
        var fragment: Fragment? = null
        /**
         * Builds a new fragment for the position, passes the position as a string, and stores the
         * fragment in both the fragment field and the matching activity field. Position 3 sets
         * only the fragment field. getCount is 4, so position is always 0 to 3 and the !! below
         * always finds a value.
         */
        override fun getItem(position: Int): Fragment {

            when (position) {
                0 -> {
                    fragment = VoxoWallFragment.newInstance("" + position, "")
                    voxoWallFragment = fragment
                }
                1 -> {
                    fragment = TalentFragment.newInstance("" + position, "")
                    talentFragment = fragment
                }
                2 -> {
                    fragment = TrendingFragment.newInstance("" + position, "")
                    trendingFragment = fragment
                }
                3 -> {
                    fragment = SearchFragment.newInstance("" + position, "")
                }

            }
            return fragment!!
        }

        override fun getCount(): Int {
            return HOME_SCREEN_FRAGMENTS_SIZE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Called for every page the pager attaches, whether the FragmentManager already holds
            // that page's fragment or it comes from getItem.
            val page = super.instantiateItem(container, position)
            if (page is SearchFragment) fragment = page
            return page
        }

        /**
         * Forwards the keyword only when fragment holds the SearchFragment; otherwise it is just
         * logged.
         */
        fun searchKeyword(keyword: String) {
            if (fragment is SearchFragment) {
                (fragment as SearchFragment).searchVideos(keyword)
            } else {
                Log.d("searchedKeyword", "SearchFragment is not selected")
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Yes signs out of the
     * provider that matches the stored login type, then clears the app's own login and the stored
     * upload preferences. The Google sign-out completes asynchronously, so HelperClass.logOut runs
     * before it finishes.
     */
    private fun askToLogout() {
        val askToLogOutDialog = Dialog(activity)
        askToLogOutDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        val window = askToLogOutDialog.window!!
        window.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        askToLogOutDialog.setCancelable(false)
        val yesButton = askToLogOutDialog.findViewById<Button>(R.id.yes)
        val cancelButton = askToLogOutDialog.findViewById<Button>(R.id.cancel)
        HelperClass.setVectorImageTintBlack(askToLogOutDialog.findViewById(R.id.dialog_icon), activity)

        yesButton.setOnClickListener {
            if (HelperClass.getLoggedInWith(activity) == "FACEBOOK")
                signOutFacebook()
            else if (HelperClass.getLoggedInWith(activity) == "GOOGLE")
                signOutGoogle()
            HelperClass.logOut(activity)
            HelperClass.clearUploadingPostPrefrences(activity)
            askToLogOutDialog.dismiss()
        }

        cancelButton.setOnClickListener {
            askToLogOutDialog.dismiss()
        }

        askToLogOutDialog.show()
    }

    /**
     * The icon is resized to 70 dp converted to pixels, for example 210 px at density 3.0. Yes
     * reopens the upload form with the stored file path, the post type and SHOW_VIDEO "YES".
     * Cancel clears the stored upload preferences through removeUploadedVideoOnly.
     */
    private fun askToUpdateAlreadyUploadedVIdeoOnly(question: String) {
        val mDialog = Dialog(activity)
        mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        val window = mDialog.window!!
        window.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.setCancelable(false)
        val iconView = mDialog.findViewById<ImageView>(R.id.dialog_icon)
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
        // Math.round on a Float returns an Int, which is what the layout params need.
        iconView.layoutParams.height = Math.round(px)
        iconView.layoutParams.width = Math.round(px)
        iconView.requestLayout()
        val titleView = mDialog.findViewById<TextView>(R.id.dialog_title)
        val yesButton = mDialog.findViewById<Button>(R.id.yes)
        val cancelButton = mDialog.findViewById<Button>(R.id.cancel)

        iconView.setImageResource(R.drawable.ic_upload_talent)
        titleView.text = question
        yesButton.setOnClickListener {
            val intent = Intent(activity, UploadFormScreen::class.java)
            val bundle = Bundle()
            bundle.putString("FILE_ABSOLUTE_PATH", HelperClass.getFileAbsolutePath(activity))
            bundle.putString("POST_TYPE", HelperClass.getPostPostType(activity))
            bundle.putString("SHOW_VIDEO", "YES")
            intent.putExtras(bundle)
            startActivity(intent)
            mDialog.dismiss()
        }
        cancelButton.setOnClickListener {
            removeUploadedVideoOnly(HelperClass.getUploadedVideoId(activity))
            mDialog.dismiss()
        }
        mDialog.show()
    }

    /**
     * Built the same way as askToUpdateAlreadyUploadedVIdeoOnly. Yes goes straight to
     * goToUploadContentScreen, and cancel clears the stored upload preferences.
     */
    private fun askToStartUploadVIdeoOnly(question: String) {
        val mDialog = Dialog(activity)
        mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        val window = mDialog.window!!
        window.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.setCancelable(false)
        val iconView = mDialog.findViewById<ImageView>(R.id.dialog_icon)
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
        iconView.layoutParams.height = Math.round(px)
        iconView.layoutParams.width = Math.round(px)
        iconView.requestLayout()
        val titleView = mDialog.findViewById<TextView>(R.id.dialog_title)
        val yesButton = mDialog.findViewById<Button>(R.id.yes)
        val cancelButton = mDialog.findViewById<Button>(R.id.cancel)

        iconView.setImageResource(R.drawable.ic_upload_talent)
        titleView.text = question
        yesButton.setOnClickListener {
            goToUploadContentScreen()
            mDialog.dismiss()
        }
        cancelButton.setOnClickListener {
            HelperClass.clearUploadingPostPrefrences(activity)
            mDialog.dismiss()
        }
        mDialog.show()
    }

    /**
     * Clears the stored upload preferences through HelperClass.
     */
    private fun removeUploadedVideoOnly(videoId: String) {

        HelperClass.clearUploadingPostPrefrences(activity)
    }

    /**
     * Logs out of the Facebook SDK only when a current, unexpired access token exists; otherwise
     * it does nothing.
     */
    private fun signOutFacebook() {
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null && !accessToken.isExpired) {
            LoginManager.getInstance().logOut()
        }
    }

    /**
     * Acts only when a Google account is cached as the last signed in. Access is revoked once
     * sign-out completes, whether it succeeded or failed. The listener is scoped to the activity,
     * so if the activity stops first, revokeAccess does not run.
     */
    private fun signOutGoogle() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        val mGoogleSignInClient = GoogleSignIn.getClient(activity, gso)
        if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    revokeAccess(mGoogleSignInClient)
                }

            })
        }


    }

    private fun revokeAccess(mGoogleSignInClient: GoogleSignInClient) {
        // The empty listener ignores the outcome of the revoke.
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(this) { }
    }

    /**
     * Decides by reading the permission state again rather than grantResults. For upload, holding
     * all four permissions re-runs the check, which now opens the upload screen; any denial shows
     * an alert. For download, a grant builds DownloadVideoAsync with the stored URL, and a denial
     * does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RC_CAMERA_APP_PERM) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
                checkUploadingRequiredPermission()
            } else {
                HelperClass.showSimpleAlertDialog(activity, getString(R.string.requested_permissions_denied))
            }
        } else if (requestCode == RC_STORAGE_APP_PERM) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DownloadVideoAsync(activity, downloadUrl)
            }
        }
    }

    /**
     * Refreshes the badge through the scheduler, so the request is issued in a later main-thread
     * pass rather than inside the caller.
     */
    fun updateNotificationCounts() {
        UIJobScheduler.submitJob {
            getNotificationCount()
        }
    }

    fun showMessage(message: String) {
        // The snackbar is anchored on drawer_layout.
        HelperClass.snackbar(activity, findViewById(R.id.drawer_layout), message)
    }

    override fun onDestroy() {
        // DownloadVideo.appCleared runs before super.onDestroy, while the activity is still alive.
        DownloadVideo.appCleared()
        super.onDestroy()
    }

    override fun onResume() {
        // Runs on first start and on every return to this screen. It refreshes the side menu and
        // the badge, then routes the intent's data URI.
        super.onResume()
        // If the downloading flag is still set on resume while no download task runs (the app was
        // closed during a download, or it failed), the partial download data is deleted.
        if (HelperClass.getIsDownloadingVideo(activity) && !DownloadVideoAsync.isRunning()) {
            HelperClass.deleteIncompletedDownloadedVideoData(activity)
        }
        setUserInfoInSideMenu()
        updateNotificationCounts()
        try{
            // Routing is by the URI string: ending in .m3u8 opens the video viewer, ending in .jpg
            // opens the image viewer, and containing shared_id= opens the post detail. Anything
            // else is only logged. Any exception while routing is caught and logged.
            if (intent.data != null) {
                if (intent.data.toString().endsWith(".m3u8")) {
                    val intent1 = Intent(activity, VideoViewerScreen::class.java)
                    val bundle1 = Bundle()
                    bundle1.putString("VIDEO_LINK", intent.data.toString())
                    intent1.putExtras(bundle1)
                    startActivity(intent1)
                }else if(intent.data.toString().endsWith(".jpg")){
                    val intent1 = Intent(activity, FullScreenImageViewer::class.java)
                    intent1.putExtra("image", intent.data.toString())
                    intent1.putExtra("from", "server")
                    startActivity(intent1)
                }else if(intent.data.toString().contains("shared_id=")){
                    if(seenIntent){
                        // A later resume with the same shared_id intent finishes this activity.
                        finish()
                    }else{
                        val intent2 = Intent(activity, SinglePostDetailScreen::class.java)
                        val bundle = Bundle()
                        // The post id is everything after the first shared_id=, so "?shared_id=42"
                        // gives "42" and "?shared_id=42&x=1" gives "42&x=1".
                        bundle.putString("POST_ID", intent.data!!.toString().substringAfter("shared_id="))
                        intent2.putExtras(bundle)
                        activity.startActivity(intent2)
                        seenIntent = true
                    }
                }
                else {
                    Log.d(TAG, intent.data!!.toString())
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Back first closes an open search list. On pages 1 to 3 it returns to page 0. On page 0 it
     * vibrates and asks for a second press; a press while the flag is still set launches the home
     * intent, which puts this screen in the background without finishing it.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.search_list_layout).visibility == View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.search_list_layout).visibility = View.GONE
        } else {
            if (findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).currentItem == 0) {
                HelperClass.playVibrator(activity, 30)
                if (doubleBackToExitPressedOnce) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                doubleBackToExitPressedOnce = true
                HelperClass.snackbar(activity, findViewById(R.id.drawer_layout), getString(R.string.press_again))
                // Every press posts its own 2000 ms reset, and earlier resets are not removed.
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            } else {
                findViewById<NonSwipeableViewPager>(R.id.home_screen_nonswipeable_viewpager).currentItem = 0
            }
        }


    }

}
