/*
 * Click handler that swaps a popup menu for the add-to-playlist dialog of one post. It dismisses
 * the popup first, then opens the dialog with the post id and video thumbnail it was built with.
 */
package com.talmetec.voxo.activities

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow

import com.talmetec.voxo.dialog.AddToPlaylistDialog

import java.util.Objects

internal class AddToPlaylistClickListener(private val popupWindow: PopupWindow,
                                          private val activity: Activity,
                                          private val postId: String,
                                          private val videoThumbnail:String) : View.OnClickListener {

    override fun onClick(v: View) {
        popupWindow.dismiss()
        val dialog = AddToPlaylistDialog(activity,postId,videoThumbnail)
        // The dialog's window background is made transparent before show(), so the default window
        // background is not drawn behind the dialog's own layout.
        Objects.requireNonNull(dialog.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
