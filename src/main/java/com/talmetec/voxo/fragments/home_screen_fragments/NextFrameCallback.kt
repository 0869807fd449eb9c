package com.talmetec.voxo.fragments.home_screen_fragments

import android.view.Choreographer

// A frame callback that takes in a callback to be executed the next time Android draws a frame
class NextFrameCallback(private val callback: () -> Unit) : Choreographer.FrameCallback {
    /**
     * frameTimeNanos is ignored; Choreographer runs the callback once, on the next frame after
     * posting.
     */
    override fun doFrame(frameTimeNanos: Long) {
        // Execute our callback when the frame is drawn
        this.callback()
    }
}
