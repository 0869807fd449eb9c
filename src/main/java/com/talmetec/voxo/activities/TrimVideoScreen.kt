/*
 * Reads the video's length, lets the seek bar choose a start second and shows the resulting
 * 15-second window as text. Trim runs FFmpeg asynchronously and writes a new file under external
 * storage. On success it returns that file's path and finishes. On failure it logs the return
 * code, re-enables the button and shows a retry message.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg

import java.io.File

/**
 * Cuts a gallery video (Bundle string FILE_ABSOLUTE_PATH) down to the 15 seconds a talent may
 * last. The bar picks the start second; the trimmed copy goes back as FILE_ABSOLUTE_PATH with
 * result code 27.
 */
class TrimVideoScreen : AppBaseActivity() {
    private val TAG = "TrimVideoScreenTag"
    private val maxSeconds = 15

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trim_video_screen)
        // "!!" throws NullPointerException when the extras or the path are missing.
        val absolutePath = intent.extras!!.getString("FILE_ABSOLUTE_PATH")!!

        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(absolutePath)
        // The duration metadata is in milliseconds; integer division truncates, so 47,900 ms
        // becomes 47 s.
        val durationSeconds = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong() / 1000).toInt()
        // Released right after the duration is read; nothing else uses the retriever.
        retriever.release()

        val startBar = findViewById<SeekBar>(R.id.start_seek_bar)
        // A 47 s video gives a bar of 0..32, so the last window is 32–47; a video of 15 s or less
        // gives max 0, so only start 0 can be picked.
        startBar.max = Math.max(durationSeconds - maxSeconds, 0)
        // The listener is not set yet and the bar starts at 0, so the label is filled once here.
        showRange(0)
        startBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                showRange(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<Button>(R.id.trim).setOnClickListener { trim(absolutePath, startBar.progress) }
    }

    private fun showRange(startSecond: Int) {
        findViewById<TextView>(R.id.trim_range).text =
            HelperClass.convertSecondsIntoHours(startSecond) + " - " + HelperClass.convertSecondsIntoHours(startSecond + maxSeconds)
    }

    private fun trim(absolutePath: String, startSecond: Int) {
        val dir = File(Environment.getExternalStorageDirectory(), "/VOXO_MIXED_VIDEOS")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The millisecond timestamp in the name keeps each run's output file distinct.
        val outputTrimmedVideo = File(dir, "trim_video" + System.currentTimeMillis() + ".mp4").absolutePath
        // Disabled while FFmpeg runs so a second tap cannot start a parallel trim; only the
        // failure branch turns it back on.
        findViewById<Button>(R.id.trim).isEnabled = false
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        // Stream copy of the 15 seconds from the chosen start, without re-encoding.
        val cmd = arrayOf("-ss", "" + startSecond, "-i", absolutePath, "-t", "" + maxSeconds, "-c", "copy", outputTrimmedVideo)
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == RETURN_CODE_SUCCESS) {
                // Returns the custom result code 27 instead of RESULT_OK.
                setResult(27, Intent().putExtra("FILE_ABSOLUTE_PATH", outputTrimmedVideo))
                finish()
            } else {
                Log.i(TAG, String.format("Trim failed with rc=%d.", rc))
                findViewById<Button>(R.id.trim).isEnabled = true
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                HelperClass.snackbar(this, findViewById(R.id.main_layout), getString(R.string.try_again))
            }
        }
    }
}
