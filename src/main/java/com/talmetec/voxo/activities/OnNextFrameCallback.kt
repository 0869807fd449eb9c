/*
 * Adapts a Kotlin lambda to a Choreographer frame callback, ignoring the frame timestamp.
 */
package com.talmetec.voxo.activities

import android.view.Choreographer

internal class OnNextFrameCallback(private val callback: () -> Unit) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        callback()
    }
}
