/*
 * Click handler that only dismisses the dialog passed to it; no logout work happens here.
 */
package com.talmetec.voxo.activities

import android.app.Dialog
import android.view.View

internal class AskToLogoutClickListener(private val askToLogOutDialog: Dialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        askToLogOutDialog.dismiss()
    }
}
