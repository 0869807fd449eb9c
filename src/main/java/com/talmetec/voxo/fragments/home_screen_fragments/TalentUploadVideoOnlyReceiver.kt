/*
 * Sends the talent video-only upload broadcast to handleUploadVIdeoOnlyIntent. A fragment that is
 * not loaded gets init first, and the intent follows one second later on this thread's looper.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

class TalentUploadVideoOnlyReceiver(private val fragment: TalentFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!fragment.isFragmentLoaded) {
            fragment.init()
            Handler().postDelayed({
                fragment.handleUploadVIdeoOnlyIntent(intent)
            }, 1000)
        } else {
            fragment.handleUploadVIdeoOnlyIntent(intent)
        }
    }
}
