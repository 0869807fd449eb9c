package com.talmetec.voxo.activities

import android.os.Handler
import android.widget.RelativeLayout

import com.talmetec.voxo.R
import com.getkeepsafe.taptargetview.TapTargetView

internal class IntroduceRadioFeatureListener(private val screen: HomeScreen) :
    TapTargetView.Listener() {

    override fun onTargetClick(view: TapTargetView?) {
        super.onTargetClick(view)

        // Open the side menu, then highlight the radio entry once it is shown
        screen.findViewById<RelativeLayout>(R.id.menu_icon).performClick()
        // Fixed 300 ms wait. Handler() binds to the calling thread's looper, so this must run on
        // the UI thread.
        Handler().postDelayed({ screen.showRadioInSideMenu() }, 300)
    }
}
