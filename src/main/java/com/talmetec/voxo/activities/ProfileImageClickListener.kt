/*
 * Forwards a tap to the screen's user_image view through performClick, reusing whatever listener
 * that image has.
 */
package com.talmetec.voxo.activities

import android.view.View
import com.talmetec.voxo.R
import de.hdodenhof.circleimageview.CircleImageView

internal class ProfileImageClickListener(private val callback: PostDetailCallback) : View.OnClickListener {

    override fun onClick(view: View?) {
        callback.screen.findViewById<CircleImageView>(R.id.user_image).performClick()
    }
}
