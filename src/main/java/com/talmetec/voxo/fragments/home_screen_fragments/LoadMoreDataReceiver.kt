package com.talmetec.voxo.fragments.home_screen_fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.talmetec.voxo.activities.HomeScreen

/**
 * VoxoWall twin of TalentFragment's loadMoreData: the next page loads only while HomeScreen shows
 * page 0 and no request is running and the last page has not been reached.
 */
class LoadMoreDataReceiver(private val fragment: VoxoWallFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val activity = fragment.activity
        if (activity is HomeScreen && activity.currentFragment == 0 && !fragment.isLoading && !fragment.isLastPage) {
            fragment.page_number += 1
            fragment.getHomeScreenData(fragment.page_number)
        }
    }
}
