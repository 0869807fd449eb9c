/*
 * Same routing for VoxoWallFragment: the intent reaches handleUploadVIdeoOnlyIntent at once if the
 * fragment is loaded, otherwise one second after init.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

class UploadVideoOnlyReceiver(private val fragment: VoxoWallFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (!fragment.isFragmentLoaded) {
            fragment.init()
            Handler().postDelayed({ fragment.handleUploadVIdeoOnlyIntent(intent) }, 1000)
        } else {
            fragment.handleUploadVIdeoOnlyIntent(intent)
        }
    }
}
