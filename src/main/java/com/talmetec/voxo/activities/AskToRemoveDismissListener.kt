/*
 * Click listener that closes the dialog it was given, whichever view was tapped.
 */
package com.talmetec.voxo.activities

import android.app.Dialog
import android.view.View

internal class AskToRemoveDismissListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        this.dialog.dismiss()
    }
}
