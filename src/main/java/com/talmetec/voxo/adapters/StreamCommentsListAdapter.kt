/*
 * Binds stream comment results to RecyclerView rows: the name and message are set at once, while
 * the avatar load and the relative-time text are handed to a shared job queue. The nested
 * scheduler runs queued jobs from a Handler post and stops once the work done exceeds a per-frame
 * time budget. It then resumes on the next Choreographer frame, so all the deferred row jobs share
 * one drain loop and one elapsed counter.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.os.Handler
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.model.get_stream_comments.Result
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayDeque

class StreamCommentsListAdapter(
    val activity: Activity,
    val allComments: ArrayList<Result>
) : RecyclerView.Adapter<StreamCommentsListAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val userImage: CircleImageView = view.findViewById(R.id.userImage)
        val userName: TextView = view.findViewById(R.id.userName)
        val comment: TextView = view.findViewById(R.id.comment)
        val commentTime: TextView = view.findViewById(R.id.commentTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_stream_comments_list_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return allComments.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            val result: Result = allComments[position]

            // The avatar load goes into the scheduler queue instead of running inline, so the bind
            // returns before the image work runs.
            UIJobScheduler.submitJob {
                HelperClass.setImage(result.userPicture,holder.userImage,activity,90,90)

            }
            holder.userName.text  = result.name
            holder.comment.text   = result.message

            UIJobScheduler.submitJob {
                // The stored date string is parsed with this exact pattern into epoch millis, and
                // those millis are then turned into relative "time ago" text inside the deferred
                // job.
                val millis = HelperClass.convertDateIntoMills(result.updatedAt, "EE, MMM dd, yyyy hh:mm a")
                holder.commentTime.text = TimeConversionClass.getTimeAgo(millis,activity)
            }

        }catch(e:Exception){
            // Any exception from indexing or the direct text binding is printed, and the row keeps
            // whatever was already set.
            e.printStackTrace()

        }


    }


    object UIJobScheduler {
        /**
         * Nanoseconds spent running jobs since the last reset, summed across jobs and read by
         * isOverMaxTime.
         */
        private var elapsed: Long = 0
        private val jobQueue = ArrayDeque<() -> Unit>()
        private val handler = Handler()
        // Time budget for queued jobs per frame, in milliseconds
        private val MAX_JOB_TIME_MS = 4f
        /**
         * Converts the millisecond budget to nanoseconds for comparison with elapsed: 4 ms becomes
         * 4,000,000 ns.
         */
        private val isOverMaxTime: Boolean
            get() = elapsed > MAX_JOB_TIME_MS * 1000 * 1000

        /**
         * Queues a UI job; processing is posted when the queue was empty.
         */
        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            // Processing is posted only by the add that makes the queue non-empty, so later
            // submits join the run already pending.
            if (jobQueue.size == 1) {
                handler.post(::processJobs)
            }
        }

        internal fun processJobs() {
            // The budget is checked before each job, so the job that crosses it still finishes:
            // jobs of 3 ms and 2 ms both run, and at 5 ms the loop stops.
            while (!jobQueue.isEmpty() && !isOverMaxTime) {
                val jobStartTime = System.nanoTime()
                jobQueue.poll().invoke() // Run the job
                elapsed += System.nanoTime() - jobStartTime
            }
            // Once the queue is drained, elapsed resets so the next batch starts with a full
            // budget.
            if (jobQueue.isEmpty()) {
                elapsed = 0
            } else {
                // Leftover jobs wait for the next frame callback, which clears elapsed before
                // draining again.
                if (isOverMaxTime) onNextFrame { // Carry job processing over to later frames
                    elapsed = 0
                    processJobs()
                }
            }
        }

        private fun onNextFrame(callback: () -> Unit) {
            Choreographer.getInstance().postFrameCallback { callback() }
        }
    }
}
