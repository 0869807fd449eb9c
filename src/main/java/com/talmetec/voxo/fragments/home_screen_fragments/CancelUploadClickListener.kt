/*
 * Click handler that only dismisses the dialog it was given; it cancels no upload itself.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.app.Dialog
import android.view.View

class CancelUploadClickListener(private val askToCancelUploading: Dialog) : View.OnClickListener {

    override fun onClick (v: View?) = askToCancelUploading.dismiss()

}
