/*
 * A RecyclerView adapter that shows a list of notifications, tinting each row by its seen status
 * and opening the related post when a row is tapped. The "time ago" label is not set during
 * binding; it is queued on UIJobScheduler, which spreads that work across frames under a per-frame
 * time budget. A popup on each row can mark the notification as seen or hide it, and both actions
 * go through Retrofit calls. On success those calls change the list held by the hosting activity,
 * so the activity must be a NotificationScreen for the callbacks to work.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.NotificationScreen
import com.talmetec.voxo.activities.SinglePostDetailScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.notification_list_model.Result
import com.talmetec.voxo.model.notification_status_seen.NotificationSeenModel
import java.util.ArrayDeque
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The position captured by each row's listeners is the index into this list at bind time, and the
 * network callbacks use that same index.
 */
class NotificationAdapter(
    val activity: Activity,
    var notificationList: ArrayList<Result>
) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {


    /**
     * The parent is passed so the row gets its layout params, but attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(activity)
            .inflate(R.layout.item_notification_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notificationList.size
    }

    /**
     * Each row's child views are looked up once here, so rebinding a recycled holder does not
     * search the view tree again.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_layout = view.findViewById<ViewGroup>(R.id.item_layout)
        val user_image = view.findViewById<ImageView>(R.id.user_image)
        val notification_text = view.findViewById<TextView>(R.id.notification_text)
        val notification_time = view.findViewById<TextView>(R.id.notification_time)
        val moreOptions = view.findViewById<ViewGroup>(R.id.moreOptions)
        val moreOptionsIcon = view.findViewById<ImageView>(R.id.moreOptionsIcon)
    }

    // Runs queued UI jobs while keeping each frame's work under a time budget
    object UIJobScheduler {
        /**
         * The budget is in milliseconds, while the elapsed counter is in nanoseconds, so
         * isOverMaxTime scales it: 4.0 × 1,000,000 = 4,000,000 ns.
         */
        private const val MAX_JOB_TIME_MS = 4.0f  // 4ms
        /**
         * This is a singleton, so the first-in, first-out queue is shared by every adapter
         * instance, and its jobs run in the order they were submitted.
         */
        private val jobQueue = ArrayDeque<() -> Unit>()
        /**
         * A no-argument Handler binds to the Looper of the thread that first touches this object,
         * so jobs run on that thread.
         */
        private val handler = Handler()
        /**
         * This counts the nanoseconds spent running jobs since the last reset, added up across
         * jobs within one drain.
         */
        private var elapsed = 0L
        private
        /**
         * For example, after three jobs of 1.5 ms each, elapsed is 4,500,000 ns, which is above
         * 4,000,000, so draining stops until the next frame.
         */
        val isOverMaxTime get() = elapsed > MAX_JOB_TIME_MS * 1000000

        /**
         * A drain is posted only when the queue goes from empty to one job. Later submits only
         * enqueue, because a drain is already pending, running or waiting on a frame callback.
         */
        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            if (jobQueue.size == 1) {
                handler.post { processJobs() }
            }
        }

        /**
         * The budget is checked only between jobs, so a job that starts under budget runs to
         * completion even if it overshoots.
         */
        internal fun processJobs() {
            while (jobQueue.isNotEmpty() && !isOverMaxTime) {
                val time = System.nanoTime()
                jobQueue.poll().invoke()
                elapsed += System.nanoTime() - time   //timer
            }

            // Emptying the queue resets the budget, so the next batch of submissions starts
            // counting from zero.
            if (jobQueue.isEmpty()) {
                elapsed = 0L
            } else if (isOverMaxTime) {
                // Jobs still left over wait for the next Choreographer frame. Elapsed is reset
                // just before resuming, so each frame gets a fresh 4 ms.
                onNextFrame {
                    elapsed = 0L // reset counter after pause
                    processJobs()
                }
            }
        }

        /**
         * The callback is wrapped in a one-shot FrameCallback, and the frame timestamp passed to
         * doFrame is ignored.
         */
        private fun onNextFrame(callback: () -> Unit) {
            Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
                override fun doFrame(position: Long) {
                    callback()
                }
            })
        }
    }

    /**
     * Any exception while binding is only printed, which can leave the row partly bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val result = notificationList[position]


            // Unseen rows (0) are grey and seen rows (1) are white. Any other value leaves
            // whatever background the recycled view already had.
            if (result.seen_status == 0) {
                holder.item_layout.setBackgroundColor(
                    activity.resources.getColor(
                        R.color.grey,
                        activity.theme
                    )
                )
            } else if (result.seen_status == 1) {
                holder.item_layout.setBackgroundColor(
                    activity.resources.getColor(
                        R.color.white,
                        activity.theme
                    )
                )
            }

            // The sender's picture is loaded through HelperClass at 240 by 320.
            HelperClass.setImage(result.senderProfilePic, holder.user_image, activity, 240, 320)
            holder.notification_text.text = result.message
            // createdAt must match the pattern of weekday name, month name, day, year and 12-hour
            // time with an AM/PM marker, before it is turned into milliseconds and then into
            // relative text.
            UIJobScheduler.submitJob {
                holder.notification_time.text = TimeConversionClass.getTimeAgo(
                    HelperClass.convertDateIntoMills(
                        result.createdAt,
                        "EE, MMM dd, yyyy hh:mm a"
                    ), activity
                )
            }

            // The three-dots icon, rather than the whole options area, is passed as the anchor the
            // popup drops down from.
            holder.moreOptions.setOnClickListener {
                showPostOptions(
                    holder.moreOptionsIcon,
                    activity,
                    result.id,
                    position,
                    holder.item_layout
                )
            }

            // The seen call runs without a loader, and the detail screen starts at once without
            // waiting for it. The post id travels under the "POST_ID" key.
            holder.item_layout.setOnClickListener {
                seenNotification(result.id, position, holder.item_layout, false)
                val intent = Intent(activity, SinglePostDetailScreen::class.java)
                val bundle = Bundle()
                bundle.putString("POST_ID", result.post_id)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The popup is focusable, so touching outside it dismisses it. The offset places it 350 px
     * left of and 10 px above the bottom-left of the anchor.
     */
    private fun showPostOptions(
        view: View,
        activity: Activity,
        id: String,
        position: Int,
        itemLayout: View
    ) {
        val inflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val popupView =
            inflater.inflate(R.layout.notification_more_options_pop_up, null)
        val markAsSeenLayout = popupView.findViewById<ViewGroup>(R.id.mark_as_seen_layout)
        val hideThisNotificationLayout =
            popupView.findViewById<ViewGroup>(R.id.hide_this_notification_layout)
        val width = LinearLayout.LayoutParams.WRAP_CONTENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        val focusable = true
        val popupWindow = PopupWindow(popupView, width, height, focusable)
        popupWindow.showAsDropDown(view, -350, -10)


        // Marking as seen from the popup passes showLoad true, so a loader covers the request.
        // Either action also dismisses the popup.
        markAsSeenLayout.setOnClickListener {
            seenNotification(id, position, itemLayout, true)
            popupWindow.dismiss()
        }

        hideThisNotificationLayout.setOnClickListener {
            hideNotification(id, position)
            popupWindow.dismiss()
        }

    }


    /**
     * Connectivity is checked first, and with no network only a snackbar is shown. On success the
     * row is whitened directly instead of being rebound through the adapter.
     */
    private fun seenNotification(id: String, position: Int, itemLayout: View, showLoad: Boolean) {
        if (HelperClass.getNetworkInfo(activity)) {
            if (showLoad)
                HelperClass.showLoader(activity)
            ApiServices.apiService().create(ApiInterface::class.java)
                .seenNotification(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    id
                ).enqueue(object : Callback<NotificationSeenModel> {
                    override fun onResponse(
                        call: Call<NotificationSeenModel>,
                        response: Response<NotificationSeenModel>
                    ) {
                        try {
                            HelperClass.hideLoader()
                            // A 401 response logs the user out. Any other code reads the body, and
                            // a missing body throws at !!, which lands in the catch and shows the
                            // try-again snackbar.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                val status = response.body()!!.status
                                if (status) {
                                    (activity as NotificationScreen).notificationList[position].seen_status =
                                        1
                                    itemLayout.setBackgroundColor(
                                        activity.resources.getColor(
                                            R.color.white,
                                            (activity).theme
                                        )
                                    )
                                } else {
                                    // A false status from the server shows the no_more_posts
                                    // string.
                                    HelperClass.snackbar(
                                        activity,
                                        (activity as NotificationScreen).findViewById<LinearLayout>(R.id.main_layout),
                                        activity.getString(R.string.no_more_posts)
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                (activity as NotificationScreen).findViewById<LinearLayout>(R.id.main_layout),
                                activity.getString(R.string.try_again)
                            )
                        }
                    }

                    // hideLoader is called here even when showLoad was false and no loader was
                    // shown.
                    override fun onFailure(call: Call<NotificationSeenModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            (activity as NotificationScreen).findViewById<LinearLayout>(R.id.main_layout),
                            activity.getString(R.string.try_again)
                        )
                    }
                })
        } else {
            HelperClass.snackbar(
                activity,
                (activity as NotificationScreen).findViewById<LinearLayout>(R.id.main_layout),
                activity.getString(R.string.check_internet_connection)
            )

        }
    }

    /**
     * Unlike seenNotification, this always shows a loader. Success removes the entry at the
     * captured position from the screen's list.
     */
    private fun hideNotification(id: String, position: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            ApiServices.apiService().create(ApiInterface::class.java)
                .hideNotification(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    id
                ).enqueue(object : Callback<NotificationSeenModel> {
                    override fun onResponse(
                        call: Call<NotificationSeenModel>,
                        response: Response<NotificationSeenModel>
                    ) {
                        try {
                            HelperClass.hideLoader()
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                val status = response.body()!!.status
                                if (status) {

                                    (activity as NotificationScreen).notificationList.removeAt(position)
                                    // When the last entry is removed, the screen reloads its list.
                                    // Otherwise a full rebind runs, so the remaining rows pick up
                                    // their shifted positions in their listeners.
                                    if ((activity).notificationList.isEmpty()) {
                                        (activity).refreshNotificationList()
                                    } else {
                                        activity.findViewById<RecyclerView>(R.id.recycler_notifications).adapter!!.notifyDataSetChanged()
                                    }
                                } else {
                                    // As in seenNotification, a false status shows no_more_posts,
                                    // and a thrown exception or a network failure shows try_again.
                                    HelperClass.snackbar(
                                        activity,
                                        (activity as NotificationScreen).findViewById<LinearLayout>(R.id.main_layout),
                                        activity.getString(R.string.no_more_posts)
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(
                                activity,
                                (activity as NotificationScreen).findViewById<LinearLayout>(R.id.main_layout),
                                activity.getString(R.string.try_again)
                            )
                        }
                    }

                    override fun onFailure(call: Call<NotificationSeenModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            (activity as NotificationScreen).findViewById<LinearLayout>(R.id.main_layout),
                            activity.getString(R.string.try_again)
                        )
                    }
                })
        } else {
            HelperClass.snackbar(
                activity,
                (activity as NotificationScreen).findViewById<LinearLayout>(R.id.main_layout),
                activity.getString(R.string.check_internet_connection)
            )
        }
    }
}
