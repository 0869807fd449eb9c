/*
 * Hosts a five-tab search screen (videos, photos, channels, category, talent) in a ViewPager tied
 * to a TabLayout, and sends a search keyword to whichever tab is showing. Setup is deferred:
 * onCreate registers a receiver for the "SEARCH_SELECTED" broadcast, and the first such broadcast
 * for each view builds the headings, adapter and page listener in init(). searchVideos stores the
 * keyword and pushes it to the current tab, and each page change pushes the stored keyword again
 * so the newly shown tab runs the same search. searchVideos needs the adapter from init(), so the
 * broadcast must come first.
 */
package com.talmetec.voxo.fragments.home_screen_fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.talmetec.voxo.R
import com.talmetec.voxo.fragments.search_screen_fragments.SearchedCategoryFragment
import com.talmetec.voxo.fragments.search_screen_fragments.SearchedChannelFragment
import com.talmetec.voxo.fragments.search_screen_fragments.SearchedImageFragment
import com.talmetec.voxo.fragments.search_screen_fragments.SearchedTalentFragment
import com.talmetec.voxo.fragments.search_screen_fragments.SearchedVideosFragment
import com.google.android.material.tabs.TabLayout

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SearchFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SearchFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var mAdapter: MyPagerAdapter? = null;
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Five titles filled by init() in tab order; getPageTitle reads them by position, so each
     * index must match the getItem branch for that position.
     */
    private val tabHeadings = arrayOfNulls<String>(5)
    /**
     * True once init() has run for the current view; onDestroyView clears it so a recreated view
     * is set up again on the next broadcast.
     */
    private var isFragmentLoaded = false
    /**
     * Last keyword given to searchVideos, starting empty; it is sent again to the tab chosen on
     * every page change.
     */
    private var searchedKeyword: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Registered on the activity for the fragment's whole lifetime and undone in onDestroy, so
        // a broadcast can arrive while no view exists.
        activity!!.registerReceiver(thisFragmentSelected, IntentFilter("SEARCH_SELECTED"))


    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment


        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /**
     * Needs a live view, since every lookup goes through view!!; calling it twice on one view
     * would add a second adapter and a second page listener.
     */
    private fun init() {
        tabHeadings[0] = getString(R.string.videos)
        tabHeadings[1] = getString(R.string.photos)
        tabHeadings[2] = getString(R.string.channels)
        tabHeadings[3] = getString(R.string.category)
        tabHeadings[4] = getString(R.string.talent)

        // With five pages, a limit of 5 keeps every created page attached, so the fragment
        // references the adapter stores keep pointing at live pages.
        view!!
            .findViewById<ViewPager>(R.id.searchFragmentViewPager).offscreenPageLimit = 5

        mAdapter = MyPagerAdapter(
            childFragmentManager,
            view!!.findViewById(R.id.searchFragmentViewPager)
        )
        // The adapter is attached before setupWithViewPager so the TabLayout can build its tabs
        // from getPageTitle.
        view!!.findViewById<ViewPager>(R.id.searchFragmentViewPager).adapter = mAdapter
        view!!.findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(view!!.findViewById(R.id.searchFragmentViewPager))

        view!!.findViewById<ViewPager>(R.id.searchFragmentViewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // currentItem already equals position here, so searchKeyword reaches the new
                    // tab; a keyword searched on tab 0 is re-run on tab 2 after switching to it.
                    mAdapter!!.searchKeyword(searchedKeyword)
                }

            })
    }

    fun searchVideos(keyword: String) {
        searchedKeyword = keyword
        Log.d("searchedKeyword", keyword)
        // Throws if the adapter is still null, that is, before the first broadcast has run init().
        mAdapter!!.searchKeyword(searchedKeyword)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the next broadcast rebuild the tabs for a new view.
        isFragmentLoaded = false
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Only NullPointerException is caught, which covers activity!! when the fragment is
            // detached; any other exception from unregistering propagates.
            activity!!.unregisterReceiver(thisFragmentSelected)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SearchFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SearchFragment().apply {
                // Stored as arguments so the values survive recreation and are read back in
                // onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Builds the five tab fragments and keeps a reference to each one it shows, so a keyword can
     * be sent to the visible tab's own search method.
     */
    inner class MyPagerAdapter(fm: FragmentManager, currentViewPager: ViewPager) :
        FragmentPagerAdapter(fm) {
        var fragmentSearchedVideosFragment: Fragment? = null
        var fragmentSearchedImagesFragment: Fragment? = null
        var fragmentSearchedChannelFragment: Fragment? = null
        var fragmentSearchedCategoryFragment: Fragment? = null
        var fragmentSearchedTalentFragment: Fragment? = null
        var fragment: Fragment? = null
        /**
         * Used only to read currentItem when choosing which tab gets the keyword.
         */
        var viewPager: ViewPager

        /**
         * Only the visible tab gets the keyword. Its field is set in instantiateItem, so if that
         * page has not been instantiated, the cast of null throws.
         */
        fun searchKeyword(keyword: String) {
            if (viewPager.currentItem == 0) {
                (fragmentSearchedVideosFragment as SearchedVideosFragment).searchVideos(keyword)
            } else if (viewPager.currentItem == 1) {
                (fragmentSearchedImagesFragment as SearchedImageFragment).searchImages(keyword)
            } else if (viewPager.currentItem == 2) {
                (fragmentSearchedChannelFragment as SearchedChannelFragment).searchChannels(keyword)
            } else if (viewPager.currentItem == 3) {
                (fragmentSearchedCategoryFragment as SearchedCategoryFragment).searchCategory(
                    keyword
                )
            } else if (viewPager.currentItem == 4) {
                (fragmentSearchedTalentFragment as SearchedTalentFragment).searchTalent(keyword)
            }
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
         * position; getCount keeps positions in 0..4, and each tab gets its position as a string
         * for its first argument.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    fragmentSearchedVideosFragment = SearchedVideosFragment.newInstance(
                        "" + position,
                        ""
                    )
                    fragment = fragmentSearchedVideosFragment
                }
                1 -> {
                    fragmentSearchedImagesFragment =
                        SearchedImageFragment.newInstance("" + position, "")
                    fragment = fragmentSearchedImagesFragment
                }
                2 -> {
                    fragmentSearchedChannelFragment =
                        SearchedChannelFragment.newInstance("" + position, "")
                    fragment = fragmentSearchedChannelFragment
                }
                3 -> {
                    fragmentSearchedCategoryFragment =
                        SearchedCategoryFragment.newInstance("" + position, "")
                    fragment = fragmentSearchedCategoryFragment
                }
                4 -> {
                    fragmentSearchedTalentFragment =
                        SearchedTalentFragment.newInstance("" + position, "")
                    fragment = fragmentSearchedTalentFragment
                }
            }
            return fragment!!
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabHeadings[position];
        }

        /**
         * super may hand back a fragment the FragmentManager restored instead of one from getItem,
         * so each field is reassigned to the page actually shown.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = super.instantiateItem(container, position) as Fragment
            when (position) {
                0 -> fragmentSearchedVideosFragment = page
                1 -> fragmentSearchedImagesFragment = page
                2 -> fragmentSearchedChannelFragment = page
                3 -> fragmentSearchedCategoryFragment = page
                4 -> fragmentSearchedTalentFragment = page
            }
            return page
        }


        /**
         * The default answer is POSITION_UNCHANGED, so notifyDataSetChanged keeps the existing
         * pages.
         */
        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * Must match the size of tabHeadings and the getItem branches.
         */
        override fun getCount(): Int {
            return 5
        }

        init {
            viewPager = currentViewPager
        }
    }


    // Sets up the tabs the first time the search screen is selected
    private val thisFragmentSelected: BroadcastReceiver = object : BroadcastReceiver() {
        // Runs init() only on the first "SEARCH_SELECTED" broadcast for each view, so later broadcasts don't add
        // a second adapter and page listener. The flag is set after init() returns, so if init()
        // throws, the next broadcast tries again. init() dereferences view!!, so the broadcast
        // must arrive while the view exists.
        override fun onReceive(context: Context, intent: Intent) {
            if (!isFragmentLoaded) {
                init()
                isFragmentLoaded = true
            }
        }
    }
}
