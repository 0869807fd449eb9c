/*
 * Shows a list of replies, each with the commenter's name, comment text, profile picture and a
 * relative posting time. Name, text and picture are set at bind time. The time-ago text is parsed
 * and formatted in a job handed to the nested scheduler. The scheduler is one shared queue that
 * runs jobs on the handler's thread in slices of about 4 ms, then waits for the next Choreographer
 * frame to run the rest, so binding many rows spreads the date work over several frames.
 */
package com.talmetec.voxo.adapters

import android.content.Context
import android.os.Handler
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.model.all_replies_model.Result
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayDeque

class AllRepliesAdapter (val context: Context, val allRepliesList: ArrayList<Result>) : RecyclerView.Adapter<AllRepliesAdapter.ViewHolder?>() {
    /**
     * Every adapter instance shares this object. Its Handler is built without a Looper argument,
     * so it binds to the looper of the thread that first touches this object, and that thread
     * needs one.
     */
    public object UIJobScheduler {
        private val jobQueue = ArrayDeque<() -> Unit>()
        private val handler = Handler()

        private var elapsed: Long = 0 // Accumulated execution time of tasks, in nanoseconds

        private const val MAX_JOB_TIME_MS: Float = 4f

        /**
         * The limit is in milliseconds and elapsed is in nanoseconds, so 4 ms is compared as
         * 4,000,000 ns.
         */
        private fun isOverMaxTime() = elapsed > MAX_JOB_TIME_MS * 1_000_000

        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            // Only the submit that makes the queue non-empty posts a run; later submits are picked
            // up by the run or frame callback already pending.
            if (jobQueue.size == 1) {
                handler.post { processJobs() }
            }
        }

        fun processJobs() {
            // The limit is checked before each job, so the last job can push elapsed past it:
            // three 1.5 ms jobs reach 1.5, 3.0 and then 4.5 ms, and only then does the loop stop.
            while (jobQueue.isNotEmpty() && !isOverMaxTime()) {
                val startTime = System.nanoTime() // Track the start time of the task
                jobQueue.poll()?.invoke()
                val endTime = System.nanoTime() // Track the end time of the task

                // Accumulate the time taken by this task
                elapsed += endTime - startTime
            }

            if (jobQueue.isEmpty()) {
                elapsed = 0L
            } else if (isOverMaxTime()) {
                // If the accumulated time exceeds the maximum, postpone the next frame
                onNextFrame {
                    elapsed = 0L // Reset the accumulated time
                    processJobs() // Continue processing remaining tasks
                }
            }
        }

        private fun onNextFrame(callback: () -> Unit) {
            Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    callback() // Execute the callback for the next frame
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_all_replies, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return allRepliesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val result = allRepliesList[position]
            holder.name.text = result.name
            holder.comment.text = result.comment
            HelperClass.setImage(result.profile_pic, holder.userImage, context)

            // Deferred so the date parsing goes through the time-sliced queue; created_at is
            // parsed with the pattern shown and turned into text relative to now.
            UIJobScheduler.submitJob {
                holder.commentTime.setText(
                    TimeConversionClass.getTimeAgo(
                        HelperClass.convertDateIntoMills(
                            result.created_at, "EE, MMM dd, yyyy hh:mm a"
                        ), context
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val userImage: CircleImageView
        val name: CustomTextViewMedium
        val comment: CustomTextViewRegular
        val commentTime: CustomTextViewRegular

        init {
            userImage = view.findViewById<CircleImageView>(R.id.userImage)
            name = view.findViewById<CustomTextViewMedium>(R.id.name)
            comment = view.findViewById<CustomTextViewRegular>(R.id.comment)
            commentTime = view.findViewById<CustomTextViewRegular>(R.id.commentTime)
        }
    }
}
