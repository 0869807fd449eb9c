/*
 * Answers a load-more broadcast for a TalentFragment. When the home screen's current tab is 1, it
 * bumps page_number at once and queues a job on VoxoWallFragment's scheduler that fetches that
 * page.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask

import com.talmetec.voxo.activities.HomeScreen

class LoadMoreReceiver(private val fragment: TalentFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (fragment.activity is HomeScreen) {
            val activity = fragment.activity as HomeScreen
            if (activity.currentFragment == 1) {
                fragment.page_number += 1
                VoxoWallFragment.UIJobScheduler.submitJob {
                    // AsyncTask.execute runs the fetch on a background executor, not on the main
                    // thread.
                    AsyncTask.execute {
                        fragment.getTalentScreenData(fragment.page_number)
                    }
                }
            }
        }
    }
}
