/*
 * Shows a channel's profile screen for the channel id passed in the intent. init fills the two tab
 * titles, queues the channel-detail request on the nested scheduler, sets up the edit, back and
 * subscriber click handlers, and attaches a two-page pager to the tab layout. The request callback
 * fills the header views, or shows a snackbar on any failure. UIJobScheduler runs queued lambdas
 * on the Handler of the thread that first touches it, and limits how long it runs jobs in one
 * frame.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Choreographer
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.fragments.channel_profile_fragments.ChannelProfileTalentFragment
import com.talmetec.voxo.fragments.channel_profile_fragments.ChannelProfileVoxoWallFragment
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.channel_detail_model.ChannelDetialModel
import kotlinx.android.synthetic.main.activity_my_profile_screen.*
import java.util.ArrayDeque
import java.util.TimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyProfileScreen : AppBaseActivity() {

    val activity = this@MyProfileScreen
    private val tabHeadings = arrayOfNulls<String>(2)
    private var channelId = ""
    private lateinit var mAdapter: MyPagerAdapter

    private val TAG = "MyProfileScreenTag"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile_screen)
        init()
    }

    private fun init() {

        tabHeadings[0] = getString(R.string.voxo_wall)
        tabHeadings[1] = getString(R.string.talent)

        // The job is posted, not run inline, so it runs after init returns. By then channelId
        // below has been read from the intent, and the request uses that id instead of the empty
        // default.
        UIJobScheduler.submitJob {
            getChannelDetail()
        }

        channelId = intent.getStringExtra("CHANNEL_ID")
        // The edit icon is shown only when this channel is the signed-in user's default channel.
        if (channelId == HelperClass.getUserDefaultChannelId(activity)) {
            edit_icon.visibility = (View.VISIBLE)
        } else {
            edit_icon.visibility = (View.GONE)
        }

        mAdapter = MyPagerAdapter(supportFragmentManager)
        channelProfileViewPager.adapter = mAdapter
        tabLayout.setupWithViewPager(channelProfileViewPager)


        back_icon.setOnClickListener { onBackPressed() }
        edit_icon.setOnClickListener {
            val intent = Intent(activity, EditProfileScreen::class.java);
            startActivity(intent)
        }
        // The subscribers screen gets the same CHANNEL_ID extra key that this screen reads.
        channel_subscribers.setOnClickListener { val intent=Intent(activity,SubscribersScreen::class.java)
            val b=Bundle()
            b.putString("CHANNEL_ID",channelId)
            intent.putExtras(b)
            startActivity(intent) }

    }


    private fun getChannelDetail() {

        if (HelperClass.getNetworkInfo(activity)) {

            // Every path that follows hides this loader again: the response, the failure, and the
            // exception path after hideLoader has already run.
            HelperClass.showLoader(activity)

            Log.d(TAG, "channelId $channelId")
            Log.d(TAG, "userId ${HelperClass.getUserID(activity)}")

            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            // Sends the content type, the auth token, channelId, the user id, 0 and the device's
            // default time zone id, such as "Europe/Paris".
            apiInterface.getChannelDetail(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                channelId,
                HelperClass.getUserID(activity),
                0, TimeZone.getDefault().id
            ).enqueue(object : Callback<ChannelDetialModel> {
                override fun onResponse(
                    call: Call<ChannelDetialModel>,
                    response: Response<ChannelDetialModel>
                ) {
                    try {
                        HelperClass.hideLoader()

                        // A 401 goes straight to logout, and the body is never read.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {

                            // A null body makes !! throw, and the catch below then shows the retry
                            // snackbar.
                            if (response.body()!!.status) {
                                val result = response.body()!!.result

                                HelperClass.setSquareImage(result.wallPic, channel_cover_image,activity)

                                HelperClass.setImage(result.profilePic,channel_logo,activity)
                                channel_name.setText(result.name)

                                // The contact line uses the email first, then the mobile number.
                                // If both are blank it shows the private-channel text.
                                if (result.email.isNotBlank()) {
                                    channel_contact.setText(result.email)
                                } else if (result.mobileNumber.isNotBlank()) {
                                    channel_contact.setText(result.mobileNumber)
                                } else {
                                    channel_contact.setText(
                                        getString(R.string.private_channel)
                                    )
                                }
                                channel_subscribers.setText(HelperClass.prettyCount(result.subscriber_count,getString(R.string.subscribers)))
                            } else {
                                HelperClass.snackbar(activity, main_layout,response.body()!!.message )
                            }
                        }

                    } catch (e: Exception) {
                        // Any exception thrown while filling the views ends here, including a null
                        // body.
                        e.printStackTrace()
                        HelperClass.snackbar(
                            activity, main_layout,
                            getString(R.string.try_again)
                        )
                    }

                }

                // Called for transport errors such as timeouts, where no HTTP response arrived.
                override fun onFailure(call: Call<ChannelDetialModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                    HelperClass.snackbar(
                        activity, main_layout,
                        getString(R.string.try_again)
                    )
                }
            })
        } else {
            HelperClass.snackbar(
                activity, main_layout,
                getString(R.string.check_internet_connection)
            )
        }

    }


    override fun onBackPressed() {
        super.onBackPressed();
        this.finish()
    }

    /**
     * Each getItem call builds a new fragment for channelId. The fragment field holds only the one
     * built most recently.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        var fragment: Fragment? = null
        override fun getItem(pos: Int): Fragment {
            if (pos == 0) {
                fragment = ChannelProfileVoxoWallFragment.newInstance(channelId, "")

            } else if (pos == 1) {
                fragment = ChannelProfileTalentFragment.newInstance(channelId, "")

            }
            // getCount limits positions to 0 and 1, so fragment is always set before this line.
            return fragment!!
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Tab titles come from tabHeadings, which init fills before the adapter is attached.
            return tabHeadings[position]
        }

        override fun getItemPosition(obj: Any): Int {
            return super.getItemPosition(obj)
        }

        override fun getCount(): Int {
            return 2
        }
    }

    object UIJobScheduler {
        /**
         * Compared in nanoseconds: 4 ms times 1,000,000 gives 4,000,000 ns.
         */
        private val MAX_JOB_TIME_MS = 4f // max amount of time we can spend on jobs per frame (4ms)
        private val jobQueue = ArrayDeque<() -> Unit>()
        private val handler: Handler = Handler()
        /**
         * Adds up the nanoseconds spent on jobs since the last reset, across runs within one
         * frame.
         */
        private var elapsed = 0L

        private val isOverMaxTime: Boolean
            get() = elapsed > MAX_JOB_TIME_MS * 1000000

        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            // Only a job added to an empty queue posts a run. Later jobs are drained by that same
            // run or by its next-frame continuation.
            if (jobQueue.size == 1) {
                handler.post(UIJobScheduler::processJobs)
            }
        }

        private fun processJobs() {
            // The budget is checked before each job, so one job can go over it. For example, with
            // three 3 ms jobs, elapsed reaches 3 ms and then 6 ms, the loop stops, and the third
            // job waits.
            while (!jobQueue.isEmpty() && !isOverMaxTime) {
                val start = System.nanoTime()
                val job = jobQueue.poll()
                job()
                elapsed += (System.nanoTime() - start)
            }
            // An empty queue resets the budget, so the next submitJob starts from zero.
            if (jobQueue.isEmpty()) {
                elapsed = 0L
            } else if (isOverMaxTime) {
                // Jobs still left wait for the next frame, which resets elapsed and carries on
                // draining.
                onNextFrame {
                    elapsed = 0L
                    processJobs()
                }
            }
        }

        private fun onNextFrame(callback: () -> Unit) {
            // Choreographer.getInstance is bound to the calling thread's looper, so the callback
            // runs on the same thread as the jobs.
            Choreographer.getInstance().postFrameCallback { callback() }
        }
    }
}
