/*
 * Shows two swipeable tabs, audio then video, in a ViewPager linked to a TabLayout. init fills the
 * tab titles from string resources before attaching the adapter. The TabLayout reads those titles
 * through getPageTitle when setupWithViewPager runs. The adapter creates the fragment for each
 * position on request.
 */
package com.talmetec.voxo.activities

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.fragments.streaming_channels_fragments.AudioChannelsFragments
import com.talmetec.voxo.fragments.streaming_channels_fragments.VideoChannelsFragment

import kotlinx.android.synthetic.main.activity_channel_stream_list_screen.*

class ChannelStreamListScreen : AppBaseActivity() {
    private val activity = this
    private val tag = "CSLSTag"
    // Index matches page position, 0 for audio and 1 for video. Both slots must be filled before
    // setupWithViewPager, or the tabs get null titles.
    private val tabHeadings: Array<String?> = arrayOfNulls(2)
    private var mAdapter: MyPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_stream_list_screen)
        init()
    }

    private fun init() {
        back_icon.setOnClickListener { onBackPressed() }
        tabHeadings[0] = getString(R.string.audio)
        tabHeadings[1] = getString(R.string.video)
        val fragmentManager: FragmentManager = supportFragmentManager
        mAdapter = MyPagerAdapter(fragmentManager)
        channelStreamViewPager.setAdapter(mAdapter)
        tabLayout.setupWithViewPager(channelStreamViewPager)
    }
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        var fragment: Fragment? = null

        // This determines the fragment for each tab
        override fun getItem(position: Int): Fragment {
            // getCount limits positions to 0 and 1, so one of these branches always sets fragment
            // before the !! below.
            when (position) {
                0 -> fragment = AudioChannelsFragments.newInstance("", "") as Fragment
                1 -> fragment = VideoChannelsFragment.newInstance("", "") as Fragment
            }
            return fragment!!
        }

        // This determines the title for each tab
        override fun getPageTitle(position: Int): CharSequence? {
            return tabHeadings[position]
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * Must stay equal to the size of tabHeadings and to the branches in getItem.
         */
        override fun getCount(): Int {
            return 2
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
