/*
 * Shows a paged list of "radio_link" streaming channels fetched from the server and plays a chosen
 * channel's audio with ExoPlayer. onCreate defers init, which attaches a bottom-of-list scroll
 * listener and requests page 0. Each response appends to audioList and rebuilds the adapter while
 * keeping the scroll position, and isLoading and isLastPage stop overlapping or pointless
 * requests. playAudio releases any earlier player and resets the earlier row's views, then
 * playExoplayer builds a new player and stores the new row's views in the current* fields. The
 * player listener later updates the views held in those fields.
 */
package com.talmetec.voxo.fragments.streaming_channels_fragments

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.AudioChannelListAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.MyPlayer
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.streaming_channels_list_model.StreamingChannelsList
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.exoplayer2.DefaultLoadControl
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

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AudioChannelsFragments : Fragment() {
    private val TAG = "ACFTAG"
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set to true once the server reports no channels for a page after page 0, which stops the
     * scroll listener from asking for further pages.
     */
    private var isLastPage = false
    /**
     * True from the moment a request is sent until onResponse or onFailure runs, so a second
     * idle-at-bottom scroll event cannot send another request while one is in flight.
     */
    private var isLoading = false
    /**
     * Zero-based page index sent to the server. It is incremented before each load-more request,
     * so the first scroll to the bottom after page 0 requests page 1.
     */
    private var pageNumber = 0
    /**
     * Only ever set to true, after a player has been prepared, so every playAudio call after the
     * first goes through the release-and-reset branch.
     */
    private var audioPlaying = false
    /**
     * Holds the results of every page loaded so far. It is created in init, so reading it before
     * the delayed init has run throws UninitializedPropertyAccessException.
     */
    lateinit var audioList: ArrayList<com.talmetec.voxo.model.streaming_channels_list_model.Result>

    private var exoplayer: SimpleExoPlayer? = null
    /**
     * The views of the row that is playing now. playExoplayer rebinds them, the player listener
     * updates them, and playAudio resets them to the idle look before switching rows.
     */
    private lateinit var currenttickIcon: ViewGroup
    private lateinit var currentdurationText: TextView
    private lateinit var currentaudioProgress: ProgressBar
    private lateinit var currentloadingProgress: ProgressBar
    private lateinit var currentplayPauseIcon: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // onCreate runs before onCreateView, and init() calls requireView(). Deferring it by 1000
        // ms on the main looper lets the view be inflated first. If the fragment has no view when
        // this fires, init() is skipped.
        Handler().postDelayed(Runnable {
            if (view != null) init()
        },1000)

    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audio_channels_fragments, container, false)
    }


    /**
     * Creates an empty list before the first request, because onResponse appends to audioList
     * without checking it.
     */
    private fun init() {
        audioList = ArrayList()

        requireView().findViewById<RecyclerView>(R.id.recycler_audio_channels).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A state of 0 is RecyclerView.SCROLL_STATE_IDLE. A load only starts once
                // scrolling has stopped and canScrollVertically(1) is false, which means the list
                // cannot move further down.
                if (newState == 0) {
                    if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                        pageNumber++
                        getAudioChannels(pageNumber)
                    }
                }
            }
        })

        getAudioChannels(pageNumber)
    }


    /**
     * When online, shows the full-screen spinner for page 0 or the load-more spinner for later
     * pages. It then posts a form-encoded request carrying the stored auth token, the channel type
     * and the page number. When offline it sends nothing, leaves isLoading unchanged and shows a
     * connection message.
     */
    private fun getAudioChannels(page:Int){
        if (HelperClass.getNetworkInfo(activity)) {
            if (page == 0)
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            else
                requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.VISIBLE
            isLoading = true
            ApiServices.apiService().create(ApiInterface::class.java).getStreamingChannelsList("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), "radio_link", page)
                .enqueue(object : Callback<StreamingChannelsList> {
                    override fun onResponse(call: Call<StreamingChannelsList>, response: Response<StreamingChannelsList>) {
                        // The callback can arrive after the fragment's view is destroyed.
                        // Returning here keeps the requireView calls below from throwing
                        // IllegalStateException.
                        if (view == null) return
                        try {
                            isLoading = false
                            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                            requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE

                            // A 401 response is handed to HelperClass's logout routine, and the
                            // list is left untouched.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // A false status means the page is empty. On page 0 the user gets
                                // a "no channel found" message. On later pages isLastPage is also
                                // set. A null body or result makes the !! throw, and the catch
                                // below handles that.
                                if (response.body()!!.status!!) {

                                    audioList.addAll(response.body()!!.result!!)
                                    val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_audio_channels)
                                    // A new adapter is attached on every page, which would reset
                                    // the list to the top. Saving the layout manager's state
                                    // before the swap and restoring it afterwards keeps the user
                                    // at the same offset.
                                    val scrollState = recycler.layoutManager?.onSaveInstanceState()
                                    recycler.adapter = AudioChannelListAdapter(activity!!, audioList)
                                    recycler.layoutManager?.onRestoreInstanceState(scrollState)
                                } else {
                                    if (page == 0) {
                                        HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.no_channel_found))
                                    } else {
                                        isLastPage = true
                                        HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), activity!!.getString(R.string.no_more_channels))
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception in the handling above, including a
                            // NullPointerException from the !! operators, ends here. The spinners
                            // are hidden and a retry message is shown. The inner try keeps a
                            // failing snackbar from crashing the callback.
                            e.printStackTrace()
                            if (requireView().findViewById<ProgressBar>(R.id.progress_bar) != null) {
                                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                                requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                            }
                            try {
                                HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.try_again))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }

                    override fun onFailure(call: Call<StreamingChannelsList>, t: Throwable) {
                        // isLoading is cleared before the view check, so the flag resets even when
                        // the view is gone.
                        isLoading = false
                        t.printStackTrace()
                        if (view == null) return
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        requireView().findViewById<ProgressBar>(R.id.progress_bar_load_more).visibility = View.GONE
                        HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.try_again))
                    }
                })
        } else HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), getString(R.string.check_internet_connection))


    }


    /**
     * The player and the current* fields exist here whenever audioPlaying is true, because
     * playExoplayer assigns them before setting that flag. Both branches end by starting the new
     * URL. Only the first branch first releases MyPlayer and the old ExoPlayer and puts the
     * previous row back to its play icon with hidden indicators.
     */
    fun playAudio(url: String, loadingProgress: ProgressBar, audioProgress: ProgressBar, durationText: TextView, playPauseIcon: ImageView, tickIcon: ViewGroup) {
        if (audioPlaying) {
            MyPlayer.releaseMyPlayer(true)
            exoplayer!!.release()

            currentplayPauseIcon.setImageResource(R.drawable.ic_play)
            currentaudioProgress.visibility = View.GONE
            currentloadingProgress.visibility = View.GONE
            currenttickIcon.visibility = View.GONE

            playExoplayer(url, loadingProgress, audioProgress, durationText, playPauseIcon, tickIcon)
        } else {
            playExoplayer(url, loadingProgress, audioProgress, durationText, playPauseIcon, tickIcon)
        }
    }


    /**
     * Points current* at the new row, shows its loading spinner and tick view with a 400 ms
     * slide-in, then builds a SimpleExoPlayer with the default track selector and load control.
     * Because playWhenReady is true, playback starts as soon as enough data is buffered. The media
     * source reads the URL through a DefaultDataSourceFactory whose user agent is "exoPlayer".
     */
    private fun playExoplayer(url: String, loadingProgress: ProgressBar, audioProgress: ProgressBar, durationText: TextView, playPauseIcon: ImageView, tickIcon: ViewGroup) {//play function
        currentloadingProgress = loadingProgress
        currentloadingProgress.visibility = View.VISIBLE
        currentaudioProgress = audioProgress
        currentdurationText = durationText
        currentplayPauseIcon = playPauseIcon
        currenttickIcon = tickIcon
        currenttickIcon.visibility = View.VISIBLE
        YoYo.with(Techniques.SlideInRight)
            .duration(400).playOn(currenttickIcon)

        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        exoplayer = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl)
        exoplayer!!.playWhenReady = true
        // Supplies the container extractors that ExtractorMediaSource uses to parse the stream.
        val trackSelectionFactory = DefaultExtractorsFactory()

        val handler = Handler()
        val defaultDataSourceFactory = DefaultDataSourceFactory(activity, "exoPlayer")
        val mediaSource = ExtractorMediaSource(Uri.parse(url), defaultDataSourceFactory, trackSelectionFactory, handler, null)
        exoplayer!!.prepare(mediaSource)
        audioPlaying = true
        exoplayer!!.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
                Log.d(TAG, "onTimelineChanged")
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
                Log.d(TAG, "onTracksChanged")
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                Log.d(TAG, "onLoadingChanged")
            }

            // BUFFERING shows the loading spinner. Every other state hides it and shows the pause
            // icon, and READY also shows the audio progress bar. For example, a stream going from
            // BUFFERING to READY shows the spinner, then the pause icon and progress bar. In ENDED
            // the first branch sets pause and the second then restores the play icon and hides
            // both bars.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_BUFFERING) {
                    currentloadingProgress.visibility = View.VISIBLE
                } else {
                    currentloadingProgress.visibility = View.INVISIBLE
                    currentplayPauseIcon.setImageResource(R.drawable.ic_pause)

                }


                if (playbackState == Player.STATE_READY) {
                    currentaudioProgress.visibility = View.VISIBLE
                } else if (playbackState == Player.STATE_ENDED) {
                    currentloadingProgress.visibility = View.INVISIBLE
                    currentaudioProgress.visibility = View.INVISIBLE
                    currentplayPauseIcon.setImageResource(R.drawable.ic_play)

                }
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                Log.d(TAG, "onRepeatModeChanged")

            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                Log.d(TAG, "onShuffleModeEnabledChanged")
            }

            // Errors are only logged, so the row keeps whatever indicators the last state change
            // set.
            override fun onPlayerError(error: ExoPlaybackException?) {
                Log.d(TAG, "onPlayerError: $error")
            }

            override fun onPositionDiscontinuity(reason: Int) {
                Log.d(TAG, "onPositionDiscontinuity")
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
                Log.d(TAG, "onPlaybackParametersChanged")
            }

            override fun onSeekProcessed() {
                Log.d(TAG, "onSeekProcessed")
            }

        })
    }


    /**
     * The safe call does nothing if no player has been created yet. Only the player is released:
     * audioPlaying and the current row's views are left as they are.
     */
    fun releaseExoPlayer() {
        exoplayer?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Puts the two strings in the arguments Bundle, which the framework keeps when it recreates
     * the fragment, so onCreate can read them back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AudioChannelsFragments().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
