/*
 * Forwards a tap to the screen's play_pause_icon by calling performClick, so that icon's own
 * listener does the work.
 */
package com.talmetec.voxo.activities

import android.view.View
import android.widget.ImageView
import com.talmetec.voxo.R

internal class PlayPauseClickListener(private val callback: PostDetailCallback) : View.OnClickListener {

    override fun onClick(view: View?) {
        callback.screen.findViewById<ImageView>(R.id.play_pause_icon).performClick()
    }
}
