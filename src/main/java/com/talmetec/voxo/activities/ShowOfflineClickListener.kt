/*
 * Click handler that shows a short "offline" toast and then dismisses the popup window it was
 * built with.
 */
package com.talmetec.voxo.activities

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

class ShowOfflineClickListener(var activity: Activity, var window: PopupWindow) :
    View.OnClickListener {

    override fun onClick(view: View) {
        Toast.makeText(activity, "offline", Toast.LENGTH_SHORT).show()
        window.dismiss()
    }
}
