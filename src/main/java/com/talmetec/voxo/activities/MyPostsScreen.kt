/*
 * Shows the user's own posts in two swipeable tabs, a wall tab and a talent tab. A pager adapter
 * supplies one fragment per tab, and the tab strip takes its labels from the adapter's page
 * titles. The tabHeadings array sets both the number of pages and their titles.
 */
package com.talmetec.voxo.activities

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.fragments.my_profile_fragments.MyProfileTalentFragment
import com.talmetec.voxo.fragments.my_profile_fragments.MyProfileVoxoWallFragment
import com.google.android.material.tabs.TabLayout

class MyPostsScreen : AppBaseActivity() {

    private lateinit var mAdapter: MyPagerAdapter
    /**
     * Its length of 2 is the page count, and each entry is the title of the tab at that index.
     */
    private val tabHeadings = arrayOfNulls<String>(2)
    private val activity: MyPostsScreen = this@MyPostsScreen
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_posts_screen)
        init()
    }

    private fun init() {
        // The headings are filled in before the adapter is attached, so the tab strip finds
        // non-null titles when setupWithViewPager reads them.
        tabHeadings[0] = getString(R.string.voxo_wall)
        tabHeadings[1] = getString(R.string.talent)
        mAdapter = MyPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.myPostViewPager).adapter = mAdapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.myPostViewPager))
        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Holds the fragment most recently created by getItem.
         */
        var fragment: Fragment? = null

        /**
         * Position 0 gives the wall fragment and position 1 the talent fragment. Any other
         * position would return the last fragment created, or throw if none exists yet, but
         * getCount keeps positions within 0 to 1.
         */
        override fun getItem(position: Int): Fragment {
            if (position == 0) {
                fragment = MyProfileVoxoWallFragment.newInstance("", "")
            } else if (position == 1) {
                fragment = MyProfileTalentFragment.newInstance("", "")
            }
            return fragment!!
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabHeadings[position]
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * The page count comes from the headings array, so pages and titles always match in
         * number.
         */
        override fun getCount(): Int {
            return tabHeadings.size
        }
    }
}
