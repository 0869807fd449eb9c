/*
 * Shows one channel's profile: its cover, logo, name, masked contact and subscriber count, plus a
 * two-tab pager of channel fragments and a button that subscribes or unsubscribes. init reads the
 * channel id, wires the pager, tabs and buttons, and queues the detail request on UIJobScheduler,
 * so the request runs only after init returns. The detail response seeds the shared state that the
 * button's handlers read and update: channelSubscribed, channelSubscribers and subscriptionId.
 * Subscribing stores the new subscription id, and unsubscribing sends that id back. Both adjust
 * the shown count locally instead of reloading the detail.
 */
package com.talmetec.voxo.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.fragments.channel_profile_fragments.ChannelProfileTalentFragment
import com.talmetec.voxo.fragments.channel_profile_fragments.ChannelProfileVoxoWallFragment
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.channel_detail_model.ChannelDetialModel
import com.talmetec.voxo.model.subscribe_channel_model.SubscribeChannelModel
import com.talmetec.voxo.model.unsubscribe_channel_model.UnsubscribeChannelModel
import kotlinx.android.synthetic.main.activity_channel_profile_screen.*
import java.util.ArrayDeque
import java.util.TimeZone
import kotlin.math.roundToInt
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChannelProfileScreen : AppBaseActivity() {

    /**
     * Alias for the activity, so code inside the anonymous Retrofit callbacks and click lambdas
     * can pass it as a context where a bare this would mean the callback object.
     */
    val activity = this@ChannelProfileScreen
    /**
     * Set from the intent at the start of init, before the detail job and the pager fragments read
     * it, because reading a lateinit before it is set throws.
     */
    private lateinit var channelId: String
    private lateinit var mAdapter: MyPagerAdapter
    /**
     * Two slots, matching the adapter's getCount. They are filled in init before
     * setupWithViewPager asks the adapter for page titles.
     */
    private val tabHeadings = arrayOfNulls<String>(2)

    /**
     * Decides what the subscribe button does: true opens the unsubscribe confirmation, false
     * subscribes. Only channelSubscribed() and channelUnsubscribed() change it.
     */
    private var channelSubscribed = false
    /**
     * Seeded from the detail response and then adjusted by one after each successful subscribe or
     * unsubscribe, so the label updates without another request.
     */
    private var channelSubscribers = 0
    /**
     * Stays empty until the detail response arrives, and is replaced by the id returned from a
     * successful subscribe. unsubscribeChannel sends whatever value is held at that moment.
     */
    private var subscriptionId = ""

    /**
     * Runs queued jobs on the handler's thread in slices. Once the time spent since the last reset
     * exceeds the budget, the remaining jobs wait for the next Choreographer frame.
     */
    object UIJobScheduler {

        private const val MAX_JOB_TIME_MS = 4.0f

        /**
         * Accumulated run time of the jobs since the last reset, compared against 4,000,000 ns (4
         * ms) by isOverMaxTime.
         */
        private var elapsed = 0L // Nanoseconds since last frame

        private val jobQueue = ArrayDeque<() -> Unit>()
        /**
         * Handler() with no argument binds to the looper of the thread that first touches this
         * object. Here that is the main thread, through init.
         */
        private val handler = Handler()

        private val isOverMaxTime: Boolean
            get() = elapsed > 4_000_000f

        /**
         * Only the job that makes the queue non-empty posts processJobs. Later jobs ride on that
         * pending post or on an already scheduled frame callback, so processing is never started
         * twice.
         */
        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            // If this is the only job in queue, schedule it
            if (jobQueue.size == 1) handler.post { processJobs() }
        }

        /**
         * The budget is checked only between jobs, so a single slow job can overrun it. For
         * example, three 3 ms jobs: after the first, elapsed is 3 ms; after the second it is 6 ms,
         * over 4 ms, so the third waits for the next frame.
         */
        fun processJobs() {
            while (!jobQueue.isEmpty() && !isOverMaxTime) {
                val start = System.nanoTime()
                jobQueue.poll().invoke()
                elapsed += (System.nanoTime() - start)
            }

            if (jobQueue.isEmpty()) {
                // All done - reset to defaults
                elapsed = 0L
            } else if (isOverMaxTime) {
                // Resetting elapsed inside the frame callback gives each frame a fresh 4 ms budget
                // before the loop resumes.
                onNextFrame { // Run on next frame
                    elapsed = 0L // Reset elapsed counter
                    processJobs()
                    // Process more
                }
            }
        }

        private fun onNextFrame(callback: () -> Unit) =
            Choreographer.getInstance().postFrameCallback { callback() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_profile_screen)

        init()

    }

    /**
     * Order matters: channelId must be read first, the titles must be filled before the adapter is
     * attached to the tabs, and the queued detail job runs later from the handler post, once all
     * the views below are set up.
     */
    private fun init() {

        channelId = intent.getStringExtra("CHANNEL_ID")

        UIJobScheduler.submitJob { getChannelDetail() }

        tabHeadings[0] = getString(R.string.voxo_wall)
        tabHeadings[1] = getString(R.string.talent)

        mAdapter = MyPagerAdapter(supportFragmentManager)
        // A limit of 2 covers both pages, so neither tab's fragment view is destroyed while the
        // user switches between them.
        channelProfileViewPager.offscreenPageLimit = 2
        channelProfileViewPager.adapter = mAdapter
        tabLayout.setupWithViewPager(channelProfileViewPager)
        channelProfileViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Only records the selected tab index in currentFragment.
                currentFragment = position
            }

        })


        back_icon.setOnClickListener {
            onBackPressed()
        }


        // When the login type is "DUMMYUSER", a login prompt is shown instead of a request.
        // Otherwise the current subscription flag picks between the confirmation dialog and a
        // direct subscribe.
        subscribe_btn.setOnClickListener {
            if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER") {
                HelperClass.askTologin(activity)
            } else {
                if (channelSubscribed) {
                    askToUnsubscribe()
                } else {
                    subscribeChannel()
                }
            }
        }
    }

    /**
     * Does nothing but show a snackbar when HelperClass reports no network. Otherwise it shows the
     * loader and requests the detail for channelId with the user id, a 0 argument and the device's
     * time-zone id. The UI is filled from the callback, which Retrofit delivers on the main thread
     * on Android.
     */
    private fun getChannelDetail() {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            Log.d("channelId", channelId)
            val mApiService = ApiServices.apiService().create(ApiInterface::class.java)
            val call = mApiService.getChannelDetail(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                channelId,
                HelperClass.getUserID(activity),
                0,
                TimeZone.getDefault().id
            )
            call.enqueue(object : Callback<ChannelDetialModel> {
                override fun onResponse(
                    call: Call<ChannelDetialModel>,
                    response: Response<ChannelDetialModel>
                ) {
                    try {
                        // The loader is hidden first, inside the try, so it is dismissed whether
                        // the response is a 401, a failure status or a body that fails to parse.
                        HelperClass.hideLoader()
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // A null body makes !! throw. The catch below turns that into the
                            // generic try-again snackbar.
                            if (response.body()!!.status) {
                                val result = response.body()!!.result

                                HelperClass.setSquareImage(
                                    result.wallPic,
                                    channel_cover_image,
                                    activity
                                )

                                HelperClass.setImage(result.profilePic, channel_logo, activity)

                                channel_name.text = result.name

                                // Contact fallback order: masked email if non-blank, else masked
                                // mobile number if non-blank, else the private-channel label.
                                if (result.email.isNotBlank()) {
                                    channel_contact.text =
                                        HelperClass.maskEmail(result.email)
                                } else if (result.mobileNumber.isNotBlank()) {
                                    channel_contact.text =
                                        HelperClass.maskMobile(result.mobileNumber)
                                } else {
                                    channel_contact.text = getString(R.string.private_channel)
                                }

                                channelSubscribers = result.subscriber_count
                                channel_subscribers.text = HelperClass.prettyCount(
                                    channelSubscribers,
                                    getString(R.string.subscribers)
                                )

                                subscriptionId = result.subscription_id
                                // For the "DUMMYUSER" login the button is hidden but keeps its
                                // space in the layout (INVISIBLE, not GONE). Otherwise only
                                // subscribe_status 1 counts as subscribed, and every other value
                                // shows the unsubscribed state.
                                if (HelperClass.getLoggedInWith(activity) == "DUMMYUSER") {
                                    subscribe_btn.visibility = View.INVISIBLE
                                } else {
                                    subscribe_btn.visibility = View.VISIBLE
                                    when (result.subscribe_status) {
                                        1 -> channelSubscribed()
                                        else -> channelUnsubscribed()
                                    }
                                }

                            } else {
                                HelperClass.snackbar(
                                    activity,
                                    main_layout,
                                    response.body()!!.message
                                )
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }
                }

                override fun onFailure(call: Call<ChannelDetialModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                    HelperClass.snackbar(
                        activity,
                        main_layout,
                        getString(R.string.try_again)
                    )
                }

            })
        } else {
            HelperClass.snackbar(
                activity,
                main_layout,
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Swaps the button text for a progress bar and disables the button, so a second tap cannot
     * send a duplicate request while this one is in flight. Both callbacks undo this.
     */
    private fun subscribeChannel() {

        if (HelperClass.getNetworkInfo(activity)) {
            subscribe_txt.visibility = View.INVISIBLE
            progress_bar_subscribe.visibility = View.VISIBLE
            subscribe_btn.isEnabled = false
            Log.d("channelId", channelId)
            val mApiService = ApiServices.apiService().create(ApiInterface::class.java)
            val call = mApiService.subscribeChannel(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                channelId
            )
            call.enqueue(object : Callback<SubscribeChannelModel> {
                override fun onResponse(
                    call: Call<SubscribeChannelModel>,
                    response: Response<SubscribeChannelModel>
                ) {
                    try {
                        // The button is restored before the response code is inspected, so it
                        // comes back on the 401, success, failure-status and exception paths
                        // alike.
                        subscribe_btn.isEnabled = true
                        subscribe_txt.visibility = View.VISIBLE
                        progress_bar_subscribe.visibility = View.GONE

                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status) {
                                channelSubscribed()
                                // This id is what unsubscribeChannel later sends, so it must
                                // replace the one from the detail response.
                                subscriptionId = response.body()!!.result.id
                                // A local increment: 999 shown subscribers become 1000, formatted
                                // by prettyCount, without refetching the channel.
                                channelSubscribers++
                                channel_subscribers.text = HelperClass.prettyCount(
                                    channelSubscribers,
                                    getString(R.string.subscribers)
                                )
                            } else {
                                HelperClass.snackbar(
                                    activity,
                                    main_layout,
                                    response.body()!!.message
                                )
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }
                }


                override fun onFailure(call: Call<SubscribeChannelModel>, t: Throwable) {
                    subscribe_btn.isEnabled = true
                    subscribe_txt.visibility = View.VISIBLE
                    progress_bar_subscribe.visibility = View.GONE
                    t.printStackTrace()
                    HelperClass.snackbar(
                        activity,
                        main_layout,
                        getString(R.string.try_again)
                    )
                }

            })
        } else {
            HelperClass.snackbar(
                activity,
                main_layout,
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Builds a confirmation dialog that cannot be dismissed by back or an outside touch, so only
     * the yes or cancel buttons close it.
     */
    private fun askToUnsubscribe() {

        val mDialog = Dialog(activity)
        mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        mDialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.setCancelable(false)
        Log.d("subscriptionId", subscriptionId)

        val dialog_icon = mDialog.findViewById(R.id.dialog_icon) as ImageView
        val dialog_title = mDialog.findViewById(R.id.dialog_title) as TextView

        val yes = mDialog.findViewById(R.id.yes) as Button
        val cancel = mDialog.findViewById(R.id.cancel) as Button

        // Converts 70 dp to pixels for the icon's width and height. At a display density of 2.0
        // this gives 140 px, and requestLayout applies the new size.
        val size = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            70f,
            resources.displayMetrics
        ).roundToInt()
        dialog_icon.layoutParams.height = size
        dialog_icon.layoutParams.width = size
        dialog_icon.requestLayout()
        dialog_icon.setImageResource(R.drawable.ic_unsubscribe)
        // The title is the unsubscribe_from string, a space, the name currently shown in
        // channel_name, and a question mark.
        dialog_title.text = activity.getString(R.string.unsubscribe_from) + " " +
                channel_name.text.toString() + "?"

        // Dismissing right after starting the request is fine, because unsubscribeChannel only
        // enqueues the call and the button's progress bar shows the wait.
        yes.setOnClickListener {
            unsubscribeChannel()
            mDialog.dismiss()
        }
        cancel.setOnClickListener {
            mDialog.dismiss()
        }
        mDialog.show()
    }

    /**
     * Mirrors subscribeChannel: the same disable and progress handling and the same 401 logout.
     * The request is keyed by subscriptionId rather than channelId.
     */
    private fun unsubscribeChannel() {
        if (HelperClass.getNetworkInfo(activity)) {
            subscribe_txt.visibility = View.INVISIBLE
            progress_bar_subscribe.visibility = View.VISIBLE
            subscribe_btn.isEnabled = false
            val mApiService = ApiServices.apiService().create(ApiInterface::class.java)
            val call = mApiService.unsubscribeChannel(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                subscriptionId
            )
            call.enqueue(object : Callback<UnsubscribeChannelModel> {
                override fun onResponse(
                    call: Call<UnsubscribeChannelModel>,
                    response: Response<UnsubscribeChannelModel>
                ) {
                    try {
                        subscribe_btn.isEnabled = true
                        subscribe_txt.visibility = View.VISIBLE
                        progress_bar_subscribe.visibility = View.GONE

                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status) {
                                channelUnsubscribed()
                                // A local decrement that undoes the earlier increment or the
                                // loaded count, for example 1000 becomes 999.
                                channelSubscribers--
                                channel_subscribers.text = HelperClass.prettyCount(
                                    channelSubscribers,
                                    getString(R.string.subscribers)
                                )
                            } else {
                                HelperClass.snackbar(
                                    activity,
                                    main_layout,
                                    response.body()!!.message
                                )
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }
                }

                override fun onFailure(call: Call<UnsubscribeChannelModel>, t: Throwable) {
                    subscribe_btn.isEnabled = true
                    subscribe_txt.visibility = View.VISIBLE
                    progress_bar_subscribe.visibility = View.GONE
                    t.printStackTrace()
                    HelperClass.snackbar(
                        activity,
                        main_layout,
                        getString(R.string.try_again)
                    )
                }

            })
        } else {
            HelperClass.snackbar(
                activity,
                main_layout,
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Together with channelUnsubscribed, the only places that change the flag, the button text and
     * its background. They keep the three consistent with each other.
     */
    private fun channelSubscribed() {
        channelSubscribed = true
        subscribe_txt.text = getString(R.string.subscribed)
        subscribe_btn.setBackgroundResource(R.drawable.button_background_dark_five_radius)
    }

    private fun channelUnsubscribed() {
        channelSubscribed = false
        subscribe_txt.text = getString(R.string.subscribe)
        subscribe_btn.setBackgroundResource(R.drawable.button_background_primary_dark_five_radius)
    }

    /**
     * Index of the selected pager tab, starting at 0 and updated by the page-change listener in
     * init.
     */
    var currentFragment: Int? = 0

    /**
     * finish() after the default back handling makes sure this screen closes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Supplies the two channel tabs, wall at position 0 and talent at position 1, both built from
     * channelId. FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
     * for that position yet.
     */
    inner class MyPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * Holds the most recently created fragment. getItem overwrites it on each call and returns
         * it.
         */
        var fragment: Fragment? = null

        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {

            when (position) {
                0 -> fragment = ChannelProfileVoxoWallFragment.newInstance(channelId,"")
                1 -> fragment = ChannelProfileTalentFragment.newInstance(channelId,"")

            }
            return fragment!!
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles come from tabHeadings, which init fills before this adapter is created.
            return tabHeadings[position]
        }

        override fun getItemPosition(obj: Any): Int {
            return super.getItemPosition(obj)
        }
    }


}
