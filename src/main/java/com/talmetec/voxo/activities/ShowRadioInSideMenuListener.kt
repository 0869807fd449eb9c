/*
 * When the highlighted target is tapped, schedules a click on the channel stream layout 400 ms
 * later and at once stores the first-time flag as false through HelperClass.
 */
package com.talmetec.voxo.activities

import android.os.Handler
import android.widget.LinearLayout

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.getkeepsafe.taptargetview.TapTargetView

internal class ShowRadioInSideMenuListener(private val screen: HomeScreen) : TapTargetView.Listener() {

    override fun onTargetClick(view: TapTargetView?) {
        super.onTargetClick(view)
        Handler().postDelayed({screen.findViewById<LinearLayout>(R.id.channel_stream_layout).performClick()}, 400)
        HelperClass.setIsFirstTime(false, screen.activity!!)
    }
}
