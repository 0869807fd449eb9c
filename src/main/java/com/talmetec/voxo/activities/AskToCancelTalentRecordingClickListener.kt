/*
 * Dismisses the dialog it was built with whenever the attached view is clicked.
 */
package com.talmetec.voxo.activities

import android.app.Dialog
import android.view.View

class AskToCancelTalentRecordingClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
