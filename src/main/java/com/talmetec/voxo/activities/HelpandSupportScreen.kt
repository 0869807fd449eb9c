/*
 * Shows a Help page and a Support page in a ViewPager, with a TabLayout that takes its tab titles
 * from tabHeadings. init fills both headings before it attaches the adapter, because getPageTitle
 * reads them by position.
 */
package com.talmetec.voxo.activities

import android.os.Bundle
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.fragments.help_and_support_fragments.HelpFragment
import com.talmetec.voxo.fragments.help_and_support_fragments.SupportFragment
import com.google.android.material.tabs.TabLayout

class HelpandSupportScreen : AppBaseActivity() {
    val ativity: HelpandSupportScreen = this
    /**
     * Two slots, one for each page position (0 and 1), filled in init.
     */
    private val tabHeadings: Array<String?> = arrayOfNulls<String>(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_helpand_support_screen)
        init()
    }

    private fun init() {
        tabHeadings[0] = getString(R.string.help)
        tabHeadings[1] = getString(R.string.support)
        findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener { onBackPressed() }
        findViewById<ViewPager>(R.id.viewPager).adapter = MyPagerAdapter(supportFragmentManager)
        // setupWithViewPager builds its tabs from the adapter's count and page titles, so the
        // adapter has to be set on the pager first.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Position 0 gives HelpFragment and position 1 gives SupportFragment; since getCount
            // returns 2, the pager asks for no other position.
            var fragment: Fragment? = null
            when (position) {
                // The position is passed as a string, for example "0", with an empty second
                // argument.
                0 -> fragment = HelpFragment.newInstance("" + position, "")
                1 -> fragment = SupportFragment.newInstance("" + position, "")
            }
            return fragment!!
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabHeadings[position]
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
