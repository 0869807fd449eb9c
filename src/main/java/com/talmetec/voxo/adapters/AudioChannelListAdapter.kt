/*
 * Binds a list of streaming channel results to rows and starts playback of a row's content when
 * the row is tapped. Cover images are not loaded during binding itself but queued on a scheduler
 * that runs them within a per-frame time budget. The adapter keeps the play icon and tick layout
 * of the last tapped row in two fields, so each new tap resets that row before marking the new
 * one. Callbacks from the player then update the tapped holder's loading bar and play/pause icon.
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
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.MyPlayer
import com.talmetec.voxo.interfaces.MyPlayerListener
import com.talmetec.voxo.model.streaming_channels_list_model.Result
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.exoplayer2.Player
import java.util.ArrayDeque

class AudioChannelListAdapter(val activity: Activity, var audioList: ArrayList<Result>): RecyclerView.Adapter<AudioChannelListAdapter.ViewHolder>() {

    // Runs queued UI jobs, deferring the rest to the next frame once a frame's time budget is used up
    object UIJobScheduler {
        /**
         * Budget in milliseconds, compared against nanoseconds, so the limit is 4 * 1_000_000 =
         * 4,000,000 ns of job time per pass.
         */
        private const val MAX_JOB_TIME_MS = 4f
        private val jobQueue: ArrayDeque<() -> Unit> = ArrayDeque()
        /**
         * Handler() without a looper argument binds to the looper of the thread that first touches
         * this object, here the thread calling onBindViewHolder.
         */
        private val handler = Handler()

        /**
         * Nanoseconds spent on jobs since the last reset, shared across passes of processJobs.
         */
        private var elapsed = 0L
        private fun isOverMaxTime(): Boolean =
            elapsed > MAX_JOB_TIME_MS * 1_000_000

        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            // A drain is posted only when the queue goes from empty to one job; later submissions
            // just join the queue that a pending or running drain will empty.
            if (jobQueue.size == 1) handler.post { processJobs() }
        }

        internal fun processJobs(): Unit {
            // Jobs are never interrupted, so the budget is only checked between them: with jobs of
            // 3 ms and 2 ms, elapsed reaches 3,000,000 and then 5,000,000, which exceeds
            // 4,000,000, so any later jobs wait.
            while (jobQueue.isNotEmpty() && !isOverMaxTime()) {
                val T0 = System.nanoTime()
                jobQueue.poll()!!.invoke()
                val T1 = System.nanoTime()
                elapsed += T1 - T0
            }
            // Resetting on an empty queue lets the next batch start with a full budget.
            if (jobQueue.isEmpty()) {
                elapsed = 0L
            } else if (isOverMaxTime()) {
                // Leftover jobs run on the next frame, with elapsed cleared first so that pass
                // gets its own 4 ms.
                onNextFrame {
                    elapsed = 0L
                    processJobs()
                }
            }
        }

        private fun onNextFrame(fn: () -> Unit) {
            // Each call registers a one-shot frame callback, so fn runs once.
            Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    fn()
                }
            })
        }
    }

    /**
     * Play icon of the most recently tapped row, set back to the play drawable when another row is
     * tapped or streaming stops.
     */
    private var playingIcon: ImageView? = null
    /**
     * Tick layout of the most recently tapped row, hidden under the same conditions as
     * playingIcon.
     */
    private var soundBarLayout: ViewGroup? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.item_audio_channel_list_adapter,
                parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        val item_layout: ViewGroup = view.findViewById(R.id.item_layout)
        val cover_image: ImageView = view.findViewById(R.id.cover_image)
        val play_pause_icon: ImageView = view.findViewById(R.id.fullscreen_content)
        val audio_title: TextView = view.findViewById(R.id.audio_title)
        val audio_description: TextView = view.findViewById(R.id.audio_description)
        val audio_progress: ProgressBar = view.findViewById(R.id.audio_progress)
        val audio_duration: TextView = view.findViewById(R.id.audio_duration)
        val tick_icon_layout: ViewGroup = view.findViewById(R.id.tick_icon_layout)
        val loading_progress_bar: ProgressBar = view.findViewById(R.id.loading_progress_bar)
    }

    override fun getItemCount(): Int {
        return audioList.size
    }

    /**
     * Any exception while binding is printed and swallowed, leaving the row partly bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val post = audioList[position]

            // The job captures this post and holder and runs later, after onBindViewHolder has
            // returned.
            UIJobScheduler.submitJob {
                HelperClass.setImage(
                    post.thumbnail,
                    holder.cover_image, R.drawable.ic_black_shape_placeholder, 120, 240)
            }

            holder.audio_title.text = post.title
            holder.audio_description.text = post.description

            // Order on tap: stop any current playback, move the tracked icon to this row, move the
            // tracked tick layout to this row, then create and start a new player.
            holder.item_layout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // Both this row and the previously tracked row fall back to the play icon
                    // before the old player is released.
                    if (MyPlayer.isMyPlayerPlaying()) {
                        holder.play_pause_icon.setImageResource(R.drawable.ic_play)
                        playingIcon?.setImageResource(R.drawable.ic_play)
                        soundBarLayout?.visibility = View.GONE
                        MyPlayer.releaseMyPlayer(false)
                    }

                    if (playingIcon != null) {
                        playingIcon?.setImageResource(R.drawable.ic_play)
                        playingIcon = holder.play_pause_icon
                    } else {
                        playingIcon = holder.play_pause_icon
                    }

                    // Both branches show and animate this row's tick layout the same way; only
                    // this one first hides the previous row's layout.
                    if (soundBarLayout != null) {
                        soundBarLayout?.visibility = View.GONE
                        holder.tick_icon_layout.visibility = View.VISIBLE
                        YoYo.with(Techniques.SlideInRight)
                            .duration(400)
                            .playOn(holder.tick_icon_layout)
                        soundBarLayout = holder.tick_icon_layout
                    } else {
                        holder.tick_icon_layout.visibility = View.VISIBLE
                        YoYo.with(Techniques.SlideInRight)
                            .duration(400)
                            .playOn(holder.tick_icon_layout)
                        soundBarLayout = holder.tick_icon_layout
                    }
                    // The player is started right away with initializePlayer; its listener writes
                    // to this holder's views.
                    MyPlayer(activity, post.contentUrl, post.thumbnail, post.title,
                        post.description, object : MyPlayerListener {
                            override fun onPlayerStateChanged(
                                playWhenReady: Boolean?,
                                playbackState: Int
                            ) {
                                // 2: buffering, 3: ready, 4: ended
                                if (playbackState == Player.STATE_BUFFERING) {
                                    holder.loading_progress_bar.visibility = View.VISIBLE
                                } else {
                                    holder.loading_progress_bar.visibility = View.INVISIBLE
                                    holder.play_pause_icon.setImageResource(R.drawable.ic_pause)
                                }

                                if (playbackState == Player.STATE_READY) {

                                } else if (playbackState == Player.STATE_ENDED) {
                                    holder.loading_progress_bar.visibility = View.INVISIBLE
                                    holder.play_pause_icon.setImageResource(R.drawable.ic_play)
                                }
                            }

                            override fun message(message: String?) {
                                // equals on a nullable String is false for null, so a null message
                                // is ignored; this message resets both the tracked row and this
                                // row to the idle look.
                                if (message.equals("STREAMING_STOPPED")) {
                                    playingIcon?.setImageResource(R.drawable.ic_play)
                                    soundBarLayout?.visibility = View.GONE
                                    holder.loading_progress_bar.visibility = View.INVISIBLE
                                    holder.play_pause_icon.setImageResource(R.drawable.ic_play)
                                }
                            }
                        }).initializePlayer()
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
