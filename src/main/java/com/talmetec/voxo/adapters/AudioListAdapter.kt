/*
 * Shows audio results as RecyclerView rows. Each row's cover-image load is deferred to a shared
 * queue that has a per-frame time budget. onBindViewHolder sets the text fields at once and
 * submits the image load to UIJobScheduler. UIJobScheduler runs queued jobs through a Handler
 * until about 4 ms of job time is spent, then resumes on the next Choreographer frame. Tapping a
 * row hands playback and that row's views to the hosting AudioListScreen; tapping the tick area
 * releases the player and builds a DownloadTask for the row's audio.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.os.Handler
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.add_sound.AudioListScreen
import com.talmetec.voxo.classes.DownloadTask
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.MyPlayer
import com.talmetec.voxo.model.audio_list_model.Result
import java.util.ArrayDeque

/**
 * activity must be an AudioListScreen, because both click listeners cast it when tapped, which is
 * outside the try in onBindViewHolder.
 */
class AudioListAdapter(val activity: Activity, var audioList: ArrayList<Result>) :
    RecyclerView.Adapter<AudioListAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_layout = view.findViewById<ViewGroup>(R.id.item_layout)

        val cover_image = view.findViewById<ImageView>(R.id.cover_image)
        val play_pause_icon = view.findViewById<ImageView>(R.id.play_pause_icon)
        val audio_title = view.findViewById<TextView>(R.id.audio_title)
        val audio_description = view.findViewById<TextView>(R.id.audio_description)
        val audio_progress = view.findViewById<ProgressBar>(R.id.audio_progress)
        val audio_duration = view.findViewById<TextView>(R.id.audio_duration)
        val tick_icon_layout = view.findViewById<ViewGroup>(R.id.tick_icon_layout)
        val loading_progress_bar = view.findViewById<ProgressBar>(R.id.loading_progress_bar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.item_audio_list_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return audioList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Any exception while binding is printed and the row keeps the fields already set; the
            // image job runs later in processJobs, so its failures are not caught here.
            val currentItem = audioList[position]

            // Use a global UI job scheduler to process each set of tasks for a single frame
            UIJobScheduler.submitJob {
                // set image
                HelperClass.setImage(currentItem.image_url, holder.cover_image, R.drawable.ic_black_shape_placeholder, 120, 240)

            }
            holder.audio_title.text = currentItem.name
            holder.audio_description.text = currentItem.description
            holder.audio_duration.text =
                HelperClass.convertSecondsIntoHours(currentItem.audioLength.toInt())


            // MyPlayer is released first; then the screen receives this row's loading bar,
            // progress bar, duration text, play icon and tick area to drive playback.
            holder.item_layout.setOnClickListener {
                // Release player
                MyPlayer.releaseMyPlayer(true)
                (activity  as AudioListScreen).playAudio(
                    currentItem.audioUrl,
                    holder.loading_progress_bar,
                    holder.audio_progress,
                    holder.audio_duration,
                    holder.play_pause_icon,
                    holder.tick_icon_layout
                )
            }

            // The current time in milliseconds is added to the file name, so each download's name
            // differs from earlier ones.
            holder.tick_icon_layout.setOnClickListener {
                   (activity as AudioListScreen).releaseExoPlayer()
                    // download audio
                    DownloadTask(
                        activity,
                        "VOXO_TALENT_AUDIO${System.currentTimeMillis()}.mp3",
                        currentItem.audioUrl,
                        currentItem.image_url,
                        currentItem.name,
                        currentItem.audioLength
                    )

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A single process-wide queue shared by every adapter instance, with jobs run in submission
     * order on the looper that handler captures when the object is first used.
     */
    object UIJobScheduler {
        // Time budget per frame in milliseconds
        private const val MAX_JOB_TIME_MS = 4f
        private val jobQueue = ArrayDeque<() -> Unit>()
        /**
         * Nanoseconds of job time spent in the current frame; reset to 0 when the queue empties or
         * a new frame callback starts.
         */
        private var elapsed: Long = 0
        // elapsed is measured in nanoseconds
        private fun isOverMaxTime() = elapsed > MAX_JOB_TIME_MS * 1000000f
        private val handler = Handler()
        /**
         * Only the job that makes the queue non-empty posts processJobs; later jobs join the
         * pending run, so one drain is scheduled at a time.
         */
        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            if (jobQueue.size == 1) {
                handler.post { processJobs() } // Post to event loop
            }
        }
        internal fun processJobs() {
            // The budget is checked before each job, so a run can overshoot: with jobs of 1.5 ms
            // each, three run (4.5 ms > 4 ms) before the loop stops.
            while (jobQueue.isNotEmpty() && !isOverMaxTime()) {
                val start = System.nanoTime()
                jobQueue.poll()?.invoke()
                elapsed += System.nanoTime() - start
            }
            if (jobQueue.isEmpty()) {
                elapsed = 0
            } else if (isOverMaxTime()) {
                onNextFrame {
                    elapsed = 0
                    processJobs()
                }
            }
        }
        private fun onNextFrame(callback: () -> Unit) = Choreographer.getInstance()
            .postFrameCallback { callback() }
    }


}
