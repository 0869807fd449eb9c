/*
 * Shows a paged list of audio clips for one category, fetched through Retrofit, and plays one clip
 * at a time with ExoPlayer. init reads the category from the launching intent, requests page 0 and
 * attaches a scroll listener that requests the next page once the bottom of the list is reached,
 * no request is in flight and the last page has not been hit. Each page is appended to audioList,
 * the list handed to the adapter, so the adapter only needs to be notified of new rows. playAudio
 * takes the views of one row; the current* fields remember that row so the player listener and the
 * polling timer can update it. onPause releases the player and stops the timer from rescheduling
 * itself.
 */
package com.talmetec.voxo.activities.add_sound

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.AudioListAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.audio_list_model.AudioListModel
import com.talmetec.voxo.model.audio_list_model.Result
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AudioListScreen : AppBaseActivity() {

    /**
     * Refers to this activity and is passed as the Context to the layout manager, the adapter and
     * the HelperClass calls.
     */
    val activity = this@AudioListScreen
    private val TAG = "AudioListScreen"
    lateinit var audioList: ArrayList<Result>
    lateinit var audioCategoryId: String
    /**
     * isLoading blocks a second page request while one is in flight, and isLastPage is set once a
     * page after the first comes back with status false. pageNumber is the last page requested,
     * starting at 0, and activityAlive is true from onStart until onPause.
     */
    private var isLoading = false
    private var isLastPage = false
    private var pageNumber = 0
    private var activityAlive = false

    //for exoplayer
    private var audioPlaying = false
    private var exoplayer: SimpleExoPlayer? = null
    /**
     * These fields are assigned only in playExoplayer. playAudio reads them only once audioPlaying
     * is true, so by then they hold the previous row's views.
     */
    private lateinit var currentloadingProgress: ProgressBar
    private lateinit var currentaudioProgress: ProgressBar
    private lateinit var currentdurationText: TextView
    private lateinit var currentplayPauseIcon: ImageView
    private lateinit var currenttickIcon: ViewGroup


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_list_screen)
        init()
    }

    private fun init() {
        audioList = ArrayList()
        audioCategoryId = intent.getStringExtra("AUDIO_CATEGORY_ID")
        val screenTitle = findViewById<CustomTextViewRegular>(R.id.screen_title)
        screenTitle.text = intent.getStringExtra("AUDIO_CATEGORY_NAME")
        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.recycler_audio_list).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Turning off nested scrolling lets the RecyclerView handle its own scroll events, and the
        // listener below relies on them.
        findViewById<RecyclerView>(R.id.recycler_audio_list).setNestedScrollingEnabled(false)

        // Page 0 is requested before the listener is attached, so only later user scrolls trigger
        // further pages.
        getAudioCategories(pageNumber)

        findViewById<RecyclerView>(R.id.recycler_audio_list)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, scrollstate: Int) {
                    super.onScrollStateChanged(recyclerView, scrollstate)
                    if (scrollstate == RecyclerView.SCROLL_STATE_IDLE) {
                        // canScrollVertically(1) is false when the list cannot move further down,
                        // so the last row is on screen. For example, with pageNumber 0 this raises
                        // it to 1 and requests page 1.
                        if (!recyclerView.canScrollVertically(1)) {
                            if (!isLoading && !isLastPage) {
                                pageNumber += 1
                                getAudioCategories(pageNumber)
                            }
                        }
                    }
                }
            })

    }

    /**
     * Fetches one page of clips for the category and appends it to audioList; when offline it
     * only shows a message and steps the page counter back.
     */
    private fun getAudioCategories(pageNumber: Int) {
        // With no connection nothing is sent, and isLoading stays false.
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true
            // The first page shows the full-screen spinner and later pages show the load-more
            // spinner; both are hidden on every outcome below.
            if (pageNumber == 0)
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            else
                findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.VISIBLE

            val call = ApiServices.apiService().create(ApiInterface::class.java)

            val authToken = HelperClass.getAuthToken(activity)
            call.getAudioList(
                "application/x-www-form-urlencoded",
                authToken,
                audioCategoryId,
                pageNumber
            ).enqueue(object : Callback<AudioListModel> {
                override fun onResponse(
                    call: Call<AudioListModel>,
                    response: Response<AudioListModel>
                ) {
                    try {
                        isLoading = false

                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility =
                            View.GONE

                        // A 401 logs the user out without reading the body.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // A null body makes the !! throw. The catch below turns that into the
                            // try-again message, and isLoading has already been cleared.
                            if (response.body()!!.status) {

                                // Pages accumulate in audioList; the adapter is set once and then
                                // told about the appended rows.
                                val insertStart = audioList.size
                                audioList.addAll(response.body()!!.result)
                                val recycler = findViewById<RecyclerView>(R.id.recycler_audio_list)
                                if (recycler.adapter == null)
                                    recycler.adapter = AudioListAdapter(activity, audioList)
                                else
                                    recycler.adapter!!.notifyItemRangeInserted(
                                        insertStart,
                                        audioList.size - insertStart
                                    )
                            } else {
                                // A false status on page 0 shows the server's own message. On a
                                // later page it is read as the end of the data, so isLastPage
                                // stops any further scroll requests.
                                if (pageNumber == 0) {
                                    HelperClass.snackbar(
                                        activity,
                                        findViewById(R.id.main_layout),
                                        response.body()!!.message
                                    )
                                } else {
                                    isLastPage = true
                                    HelperClass.snackbar(
                                        activity,
                                        findViewById(R.id.main_layout),
                                        activity.getString(R.string.no_more_audio)
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility =
                            View.GONE
                        HelperClass.snackbar(
                            activity,
                            findViewById(R.id.main_layout),
                            activity.getString(R.string.try_again)
                        )
                    }
                }

                override fun onFailure(call: Call<AudioListModel>, t: Throwable) {
                    // After a failure the same page is requested again on the next scroll to the
                    // bottom.
                    isLoading = false
                    // This uses the parameter, not the field. A failed page 3 sets the field to 2,
                    // so the next scroll to the bottom raises it to 3 again. A failed page 0 sets
                    // it to -1, so the next scroll asks for page 0.
                    this@AudioListScreen.pageNumber = pageNumber - 1
                    t.printStackTrace()
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                    HelperClass.snackbar(
                        activity,
                        findViewById(R.id.main_layout),
                        activity.getString(R.string.try_again)
                    )
                }
            })

        } else {
            // Offline, page 0 stays 0 and any later page steps back by one, so the same page is
            // requested on the next scroll to the bottom.
            if (pageNumber > 0) this.pageNumber = pageNumber - 1
            HelperClass.snackbar(
                activity,
                findViewById(R.id.main_layout),
                activity.getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Starts the clip at url in the row whose views are passed in. If a clip has played before,
     * that player is released and its row is reset first: play icon, progress bars and tick
     * container are hidden. Its duration text is not touched.
     */
    fun playAudio(
        url: String,
        loadingProgress: ProgressBar,
        audioProgress: ProgressBar,
        durationText: TextView,
        playPauseIcon: ImageView,
        tickIcon: ViewGroup
    ) {
        if (audioPlaying) {
            exoplayer!!.release()

            currentplayPauseIcon.setImageResource(R.drawable.ic_play)
            currentaudioProgress.visibility = View.GONE
            currentloadingProgress.visibility = View.GONE
            currenttickIcon.visibility = View.GONE
            playExoplayer(
                url,
                loadingProgress,
                audioProgress,
                durationText,
                playPauseIcon,
                tickIcon
            )

        } else {
            playExoplayer(
                url,
                loadingProgress,
                audioProgress,
                durationText,
                playPauseIcon,
                tickIcon
            )
        }
    }


    private fun playExoplayer(
        url: String,
        loadingProgress: ProgressBar,
        audioProgress: ProgressBar,
        durationText: TextView,
        playPauseIcon: ImageView,
        tickIcon: ViewGroup
    ) {
        // The row's views are stored before the player exists, so every callback and timer tick
        // from here on updates this row.
        currentloadingProgress = loadingProgress
        currentloadingProgress.visibility = View.VISIBLE
        currentaudioProgress = audioProgress
        currentdurationText = durationText
        currentplayPauseIcon = playPauseIcon
        currenttickIcon = tickIcon
        currenttickIcon.visibility = View.VISIBLE
        // The tick container slides in from the right over 400 ms.
        val tickIconAnimation = YoYo.with(Techniques.SlideInRight).duration(400)
        tickIconAnimation.playOn(currenttickIcon)

        val trackSelector = DefaultTrackSelector()
        // A fresh player is built for each clip, and the field is overwritten. The previous one
        // has already been released in playAudio.
        exoplayer = ExoPlayerFactory.newSimpleInstance(baseContext, trackSelector)
        // With playWhenReady set, playback starts as soon as prepare has buffered enough, with no
        // separate play call.
        exoplayer!!.playWhenReady = true

        val extractorsFactory = DefaultExtractorsFactory()
        val dataSourceFactory = DefaultDataSourceFactory(this, "exoPlayer")
        val mediaSource =
            ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null)
        exoplayer!!.prepare(mediaSource)
        audioPlaying = true
        // Only onPlayerStateChanged changes anything; every other callback just logs.
        exoplayer!!.addListener(object : Player.EventListener {
            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                Log.d(TAG, "onShuffleModeEnabledChanged")

            }

            override fun onSeekProcessed() {
                Log.d(TAG, "onSeekProcessed")

            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
                Log.d(TAG, "onTracksChanged")

            }

            override fun onPlayerError(error: ExoPlaybackException) {
                Log.d(TAG, "onPlayerError")

            }

            override fun onLoadingChanged(isLoading: Boolean) {
                Log.d(TAG, "onLoadingChanged")

            }

            override fun onPositionDiscontinuity(reason: Int) {
                Log.d(TAG, "onPositionDiscontinuity")
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                Log.d(TAG, "onRepeatModeChanged")
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                Log.d(TAG, "onPlaybackParametersChanged")
            }

            override fun onTimelineChanged(
                timeline: Timeline?,
                manifest: Any?,
                reason: Int
            ) {
                Log.d(TAG, "onTimelineChanged")
            }

            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                // Any state other than buffering hides the spinner and shows the pause icon,
                // including idle and ended. For ended, the branch below then switches back to the
                // play icon.
                if (playbackState == Player.STATE_BUFFERING) {
                    currentloadingProgress.visibility = View.VISIBLE
                } else {
                    currentloadingProgress.visibility = View.INVISIBLE
                    currentplayPauseIcon.setImageResource(R.drawable.ic_pause)
                }

                // Each STATE_READY report starts a polling chain through startTimer, for example
                // again after a rebuffer.
                if (playbackState == Player.STATE_READY) {

                    currentaudioProgress.visibility = View.VISIBLE
                    startTimer()

                } else if (playbackState == Player.STATE_ENDED) {
                    currentloadingProgress.visibility = View.INVISIBLE
                    currentaudioProgress.visibility = View.INVISIBLE
                    currentplayPauseIcon.setImageResource(R.drawable.ic_play)
                }

            }

        })

    }

    /**
     * The safe call does nothing before any player has been created. The field keeps the released
     * instance.
     */
    fun releaseExoPlayer() {
        exoplayer?.release()
    }

    /**
     * Polls the player on the main thread and updates the current row's progress bar,
     * rescheduling itself.
     */
    private fun startTimer() {
        // Handler() binds to the looper of the calling thread, which here is the one delivering
        // the player callbacks.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (exoplayer != null) {
                    // Both times are cut down to whole seconds and formatted the same way. Polling
                    // continues until the two strings match, meaning the position has reached the
                    // duration to the second, or until activityAlive is false.
                    val songPlayingTime = TimeUnit.MILLISECONDS.toSeconds(exoplayer!!.currentPosition).toInt()
                    val songTotalTime = TimeUnit.MILLISECONDS.toSeconds(exoplayer!!.duration).toInt()
                    val currentTiming: String = HelperClass.convertSecondsIntoHours(songPlayingTime)
                    val totalTiming: String = HelperClass.convertSecondsIntoHours(songTotalTime)
                    // Progress is a percentage; for example, 30000 ms played of 120000 ms gives
                    // 25.
                    currentaudioProgress.progress = ((exoplayer!!.currentPosition * 100) / exoplayer!!.duration).toInt()

                    Log.d("songTiming", "$currentTiming : $totalTiming")
                    if (currentTiming != totalTiming) {
                        if (activityAlive)
                            startTimer()
                    }
                }

            }
        }, 50)
    }

    override fun onStart() {
        super.onStart()
        // Being set true again here does not restart a released player; playback resumes only
        // through another playAudio.
        activityAlive = true
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag stops the timer at its next tick, and releasing the player stops the
        // audio when the screen leaves the foreground.
        activityAlive = false
        releaseExoPlayer()
    }

    /**
     * Returns result code 0, the value of RESULT_CANCELED, with an empty intent, then finishes.
     * The back icon set up in init goes through this same path.
     */
    public override fun onBackPressed() {
        val returnIntent = Intent()
        setResult(0, returnIntent)
        finish()
    }
}
