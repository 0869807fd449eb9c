/*
 * On click, queues a job on HomeScreen.UIJobScheduler that broadcasts an upload intent chosen by
 * the stored post type, then starts UploadFormScreen and dismisses the dialog. The file path, post
 * type and sizes are read from HelperClass inside the job, so they are the values stored when the
 * job runs, not when the click happened. A "talent" post broadcasts with height, width, type and
 * path, while a "video" post broadcasts only type and path. The form activity is opened whatever
 * the post type is.
 */
package com.talmetec.voxo.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.talmetec.voxo.classes.HelperClass

internal class AskToStartUploadVideoOnlyListener(
    private val screen: HomeScreen,
    private val mDialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Broadcast the upload request on a later UI job, then open the upload form
        HomeScreen.UIJobScheduler.submitJob {
            // The post type is read again on each check; a type other than "talent" or "video"
            // sends no broadcast at all.
            if (HelperClass.getPostPostType(screen.activity) == "talent") {
                // Talent uploads also carry the stored video height and width, as strings.
                val intent = Intent("UPLOAD_TALENT_VIDEO_ONLY")
                val mBundle = Bundle()
                mBundle.putString(
                    "VIDEO_HEIGHT",
                    HelperClass.getPostHeight(screen.activity)
                )
                mBundle.putString(
                    "VIDEO_WIDTH",
                    HelperClass.getPostWidth(screen.activity)
                )
                mBundle.putString(
                    "POST_TYPE",
                    HelperClass.getPostPostType(screen.activity)
                )
                mBundle.putString(
                    "FILE_ABSOLUTE_PATH",
                    HelperClass.getFileAbsolutePath(screen.activity)
                )
                intent.putExtras(mBundle)
                screen.sendBroadcast(intent)
            } else if (HelperClass.getPostPostType(screen.activity) == "video") {
                val intent = Intent("UPLOAD_VIDEO_ONLY")
                val mBundle = Bundle()
                mBundle.putString(
                    "POST_TYPE",
                    HelperClass.getPostPostType(screen.activity)
                )
                mBundle.putString(
                    "FILE_ABSOLUTE_PATH",
                    HelperClass.getFileAbsolutePath(screen.activity)
                )
                intent.putExtras(mBundle)
                screen.sendBroadcast(intent)
            }
        }


        // The form is not gated by post type, so it opens even when no broadcast is sent.
        val intent = Intent(screen.activity, UploadFormScreen::class.java)
        val mBundle = Bundle()
        mBundle.putString("FILE_ABSOLUTE_PATH", HelperClass.getFileAbsolutePath(screen.activity))
        mBundle.putString("POST_TYPE", HelperClass.getPostPostType(screen.activity))
        // SHOW_VIDEO is passed as the string "YES", not as a boolean.
        mBundle.putString("SHOW_VIDEO", "YES")
        intent.putExtras(mBundle)
        screen.startActivity(intent)
        // The dialog is dismissed only after the activity start has been requested.
        mDialog.dismiss()
    }
}
