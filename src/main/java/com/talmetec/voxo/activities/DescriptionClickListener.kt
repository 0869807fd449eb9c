/*
 * Shows the post's full description in a simple alert dialog labelled dismiss. It does this for
 * every session, with no login check.
 */
package com.talmetec.voxo.activities

import android.view.View
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.single_post_detail.Result

internal class DescriptionClickListener(
    private val callback: PostDetailCallback,
    private val mediaObject: Result
) : View.OnClickListener {

    override fun onClick(view: View?) {
        HelperClass.showSimpleAlertDialog(
            callback.screen.activity,
            mediaObject.description,
            "dismiss"
        )
    }
}
