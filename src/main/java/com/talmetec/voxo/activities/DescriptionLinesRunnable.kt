/*
 * Runs after the description has been laid out, since lineCount is only meaningful after layout.
 * It looks up both views on the callback's screen each time it runs.
 */
package com.talmetec.voxo.activities

import android.view.View
import com.talmetec.voxo.R
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular

// Shows "read more" only when the description fills at least three lines
internal class DescriptionLinesRunnable(private val callback: PostDetailCallback) : Runnable {

    override fun run() {
        val description = callback.screen.findViewById<CustomTextViewRegular>(R.id.description)
        // For example, two lines set read-more to INVISIBLE, which keeps its space in the layout,
        // while three or more lines set it to VISIBLE.
        if (description.lineCount >= 3) {
            val readMore = callback.screen.findViewById<CustomTextViewMedium>(R.id.readMore)
            readMore.visibility = View.VISIBLE
        } else {
            val readMore = callback.screen.findViewById<CustomTextViewMedium>(R.id.readMore)
            readMore.visibility = View.INVISIBLE
        }
    }
}
