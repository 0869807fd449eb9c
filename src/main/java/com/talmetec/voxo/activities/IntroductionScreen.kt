/*
 * Shows a three-page, full-screen introduction built from intro data stored on the device. The
 * stored JSON is parsed into one model, and the entries of that model's first result list feed
 * both the pager pages (through the adapter) and the title and description shown above the pager.
 * A page listener handles each page change: it replays the slide animations, swaps the text, moves
 * the highlighted dot and relabels the button. The button advances one page, or on the last page
 * opens the login options screen and closes this one.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomButton
import com.talmetec.voxo.fragments.IntroFragment
import com.talmetec.voxo.model.introduction_model.IntroductionModel
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_intoduction_screen.*

class IntroductionScreen : AppBaseActivity() {

    // Activity reference passed to HelperClass when reading the stored intro data.
    val activity = this
    // Holds the parsed model once retrieveHomeSavedData succeeds. Every page reads element 0's
    // result list at indices 0 to 2.
    private lateinit var intoScreenData: ArrayList<IntroductionModel>


    // Page count returned by the adapter. It matches the three result indices read per page and
    // the three indicator dots.
    private val INTRO_SCREENS_SIZE: Int = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView below, because Android throws
        // if it is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_intoduction_screen)
        init()
    }

    private fun init() {
        intoScreenData = ArrayList<IntroductionModel>()
        nonSwipeableViewPager.setSwipeTimer(500)
        // Must run before the adapter is attached and before the first texts are written, since
        // both read intoScreenData element 0.
        retrieveHomeSavedData()

        nonSwipeableViewPager.adapter = MyPagerAdapter(supportFragmentManager)
        // ViewPager does not call onPageSelected for the page shown at start, so page 0's text and
        // dot are set here directly.
        intro_title.text = intoScreenData.get(0).result[0].title
        intro_description.text = intoScreenData.get(0).result[0].description
        // The first size (20) is applied to the highlighted dot and the second (17) to the other
        // two. Layout params take pixel values.
        selectFirstDot(20, 17)
        nonSwipeableViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            // Each branch repeats the same steps for result index equal to position. Only position
            // 2 changes the button label to carry_on, so the label tells the user the next press
            // leaves the intro.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById<View>(
                                R.id.intro_title))
                        YoYo.with(Techniques.SlideInRight).duration(500).playOn(findViewById<View>(
                                R.id.intro_description))
                        intro_title.text = intoScreenData.get(0).result[0].title
                        intro_description.text = intoScreenData.get(0).result[0].description
                        selectFirstDot(20, 17)
                        findViewById<CustomButton>(R.id.verify).setText(R.string.next)
                    }
                    1 -> {
                        YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById<View>(
                                R.id.intro_title))
                        YoYo.with(Techniques.SlideInRight).duration(500).playOn(findViewById<View>(
                                R.id.intro_description))
                        intro_title.text = intoScreenData.get(0).result[1].title
                        intro_description.text = intoScreenData.get(0).result[1].description
                        selectSecondDot(20, 17)
                        findViewById<CustomButton>(R.id.verify).setText(R.string.next)
                    }
                    2 -> {
                        YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById<View>(
                                R.id.intro_title))
                        YoYo.with(Techniques.SlideInRight).duration(500).playOn(findViewById<View>(
                                R.id.intro_description))
                        intro_title.text = intoScreenData.get(0).result[2].title
                        intro_description.text = intoScreenData.get(0).result[2].description
                        selectThirdDot(20, 17)
                        findViewById<CustomButton>(R.id.verify).setText(R.string.carry_on)
                    }
                }
            }
        })
        // For example, pressing on page 1 calls setCurrentItem(2, true), which fires
        // onPageSelected(2) and relabels the button. Pressing on page 2 opens the login options
        // screen instead.
        findViewById<CustomButton>(R.id.verify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (nonSwipeableViewPager.currentItem == 2) {
                    val intent = Intent(this@IntroductionScreen, LogInOptionsScreen::class.java)
                    startActivity(intent)
                    finish()
                    // Passing 0 for both animations turns off the window transition between this
                    // screen and the login options screen.
                    overridePendingTransition(0, 0)
                } else {
                    nonSwipeableViewPager.setCurrentItem(
                        nonSwipeableViewPager.currentItem + 1, true)
                }
            }
        })
    }

    // Highlights the first dot: it gets the selected drawable at firstDotSize square, while the
    // second and third dots get the unselected drawable at secondDotSize square. For example, (20,
    // 17) gives 20x20 and two 17x17 dots.
    private fun selectFirstDot(firstDotSize: Int, secondDotSize: Int) {
        findViewById<ImageView>(R.id.first_dot).setImageDrawable(getDrawable(R.drawable.selected_dot))
        findViewById<ImageView>(R.id.first_dot).layoutParams.height = firstDotSize
        findViewById<ImageView>(R.id.first_dot).layoutParams.width = firstDotSize

        findViewById<ImageView>(R.id.second_dot).setImageDrawable(getDrawable(R.drawable.unselected_dot))
        findViewById<ImageView>(R.id.second_dot).layoutParams.height = secondDotSize
        findViewById<ImageView>(R.id.second_dot).layoutParams.width = secondDotSize

        findViewById<ImageView>(R.id.third_dot).setImageDrawable(getDrawable(R.drawable.unselected_dot))
        findViewById<ImageView>(R.id.third_dot).layoutParams.height = secondDotSize
        findViewById<ImageView>(R.id.third_dot).layoutParams.width = secondDotSize
    }


    // Same pattern as selectFirstDot, but the second dot is the one drawn selected at
    // firstDotSize.
    private fun selectSecondDot(firstDotSize: Int, secondDotSize: Int) {
        findViewById<ImageView>(R.id.first_dot).setImageDrawable(getDrawable(R.drawable.unselected_dot))
        findViewById<ImageView>(R.id.first_dot).layoutParams.height = secondDotSize
        findViewById<ImageView>(R.id.first_dot).layoutParams.width = secondDotSize

        findViewById<ImageView>(R.id.second_dot).setImageDrawable(getDrawable(R.drawable.selected_dot))
        findViewById<ImageView>(R.id.second_dot).layoutParams.height = firstDotSize
        findViewById<ImageView>(R.id.second_dot).layoutParams.width = firstDotSize

        findViewById<ImageView>(R.id.third_dot).setImageDrawable(getDrawable(R.drawable.unselected_dot))
        findViewById<ImageView>(R.id.third_dot).layoutParams.height = secondDotSize
        findViewById<ImageView>(R.id.third_dot).layoutParams.width = secondDotSize
    }

    // Same pattern as selectFirstDot, but the third dot is the one drawn selected at firstDotSize.
    private fun selectThirdDot(firstDotSize: Int, secondDotSize: Int) {
        findViewById<ImageView>(R.id.first_dot).setImageDrawable(getDrawable(R.drawable.unselected_dot))
        findViewById<ImageView>(R.id.first_dot).layoutParams.height = secondDotSize
        findViewById<ImageView>(R.id.first_dot).layoutParams.width = secondDotSize

        findViewById<ImageView>(R.id.second_dot).setImageDrawable(getDrawable(R.drawable.unselected_dot))
        findViewById<ImageView>(R.id.second_dot).layoutParams.height = secondDotSize
        findViewById<ImageView>(R.id.second_dot).layoutParams.width = secondDotSize

        findViewById<ImageView>(R.id.third_dot).setImageDrawable(getDrawable(R.drawable.selected_dot))
        findViewById<ImageView>(R.id.third_dot).layoutParams.height = firstDotSize
        findViewById<ImageView>(R.id.third_dot).layoutParams.width = firstDotSize
    }

    // Reads the stored intro string and, when it is non-empty, parses it with Gson into one
    // IntroductionModel appended to intoScreenData. A parse exception is printed and swallowed,
    // leaving the list unchanged.
    private fun retrieveHomeSavedData() {
        if (!(HelperClass.retreiveAppIntrosuctionScreenData(activity).isEmpty())) {
            try {
                var introductionModel = Gson().fromJson(HelperClass.retreiveAppIntrosuctionScreenData(
                            activity),
                        IntroductionModel::class.java)
                intoScreenData.add(introductionModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    // Back leaves the introduction without opening the login options screen.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    // Builds one IntroFragment per page, passing the position as a string together with the image
    // of result entry position. FragmentPagerAdapter keeps fragments it has already created, so
    // getItem is normally called once per position.
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            var fragment: Fragment? = null
            when (position) {
                0 -> {
                    fragment = IntroFragment.newInstance("" + position,
                            intoScreenData.get(0).result[0].image)
                }
                1 -> {
                    fragment = IntroFragment.newInstance("" + position,
                            intoScreenData.get(0).result[1].image)
                }

                2 -> {
                    fragment = IntroFragment.newInstance("" + position,
                            intoScreenData.get(0).result[2].image)
                }
            }
            // Positions outside 0 to 2 are never requested, because getCount reports
            // INTRO_SCREENS_SIZE pages.
            return fragment!!
        }

        override fun getCount(): Int {
            return INTRO_SCREENS_SIZE
        }
    }
}
