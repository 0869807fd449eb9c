/*
 * Shows audio categories in a three-column grid, loading them page by page over Retrofit, and
 * passes a chosen audio back to the screen that started it. init creates an empty list and
 * requests page 0, and a scroll listener then requests the next page when the grid comes to rest
 * at its bottom. Each successful response appends to the shared list and rebuilds the adapter.
 * isLoading and isLastPage stop overlapping requests and requests past the end. A result with
 * request code 127 has its four audio extras copied into this screen's own result.
 */
package com.talmetec.voxo.activities.add_sound

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.AudioCategoriesAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.get_audio_categories_model.AudioCategoriesListModel
import com.talmetec.voxo.model.get_audio_categories_model.Result

import kotlinx.android.synthetic.main.activity_audio_categories_screen.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AudioCategoriesScreen : AppBaseActivity() {

    val activity: AudioCategoriesScreen = this

    /**
     * Holds the last page that loaded with status true. It only advances on success, so a page
     * that failed is requested again on the next scroll to the bottom.
     */
    private var pageNumber = 0
    /**
     * Set once a page after the first returns status false. It is never reset, so from then on the
     * scroll listener stops asking for pages.
     */
    private var isLastPage = false
    /**
     * True from the start of a request until onResponse or onFailure runs, so a second scroll
     * cannot start a parallel request.
     */
    private var isLoading = false
    lateinit var audioCategoriesList: ArrayList<Result>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_categories_screen)
        init()
    }

    private fun init() {
        audioCategoriesList = arrayListOf()
        back_icon.setOnClickListener {
            onBackPressed()
        }

        // The back icon goes through onBackPressed, so it also reports a cancelled result.
        recycler_audio_categories.layoutManager = GridLayoutManager(activity, 3)
        recycler_audio_categories.isNestedScrollingEnabled = false
        // The first page is requested before the scroll listener exists, so only later pages come
        // from scrolling.
        getAudioCategories(pageNumber)

        // Load the next page once the list has been scrolled to the bottom
        recycler_audio_categories.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only when nothing is left below. It is
                    // checked only once scrolling settles to idle, so a single fling triggers at
                    // most one request.
                    if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                        // For example, with page 2 loaded this asks for page 3. The field stays at
                        // 2 until that response succeeds.
                        getAudioCategories(pageNumber + 1)
                    }
                }
            }
        })
    }

    /**
     * The parameter shadows the field, so inside the callbacks pageNumber is the requested page
     * and activity.pageNumber is the stored one.
     */
    private fun getAudioCategories(pageNumber: Int) {

        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true
            // Page 0 shows the full progress_bar. Later pages show only the smaller load-more bar.
            if (pageNumber == 0)
                progress_bar.visibility = View.VISIBLE
            else
                progress_bar_load_more.visibility = View.VISIBLE

            ApiServices.apiService().create(ApiInterface::class.java)
                .getAudioCategories("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), pageNumber)
                .enqueue(object : Callback<AudioCategoriesListModel> {
                    override fun onResponse(
                        call: Call<AudioCategoriesListModel>,
                        response: Response<AudioCategoriesListModel>
                    ) {
                        try {
                            isLoading = false
                            progress_bar.visibility = View.GONE
                            progress_bar_load_more.visibility = View.GONE
                            // 401 is checked first because error responses carry no body. Any
                            // other error code reaches body()!!, which throws and lands in the
                            // catch, where the try-again snackbar is shown.
                            when {
                                response.code() == 401 -> {
                                    HelperClass.logOutDueToUnauthorization(activity)
                                }
                                response.body()!!.status -> {
                                    audioCategoriesList.addAll(response.body()!!.result)
                                    activity.pageNumber = pageNumber
                                    // A new adapter is built on each page over the whole
                                    // accumulated list.
                                    recycler_audio_categories.adapter =
                                        AudioCategoriesAdapter(activity, audioCategoriesList)
                                }
                                // If status is false on the first page, the server's own message
                                // is shown. On a later page, the same status marks the end of the
                                // list.
                                pageNumber == 0 -> {
                                    HelperClass.snackbar(activity, main_layout, response.body()!!.message)
                                }
                                else -> {
                                    isLastPage = true
                                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.no_more_categories))
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            progress_bar.visibility = View.GONE
                            progress_bar_load_more.visibility = View.GONE
                            HelperClass.snackbar(activity,main_layout, activity.getString(R.string.try_again))
                        }
                    }

                    // A transport failure clears isLoading without touching pageNumber, so the
                    // next scroll retries the same page.
                    override fun onFailure(call: Call<AudioCategoriesListModel>, t: Throwable) {
                        isLoading = false
                        t.printStackTrace()
                        progress_bar.visibility = View.GONE
                        progress_bar_load_more.visibility = View.GONE

                            HelperClass.snackbar(
                                activity,
                                main_layout,
                                activity.getString(R.string.try_again)
                            )
                    }
                })
        } else {
            // No request is made while offline, and isLoading stays false.
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass the chosen audio on to the caller of this screen
        if (requestCode == 127 && resultCode == Activity.RESULT_OK) {
            // data!! throws if the result arrives without an intent. Each of the four extras is
            // copied by name, even when it is missing.
            val intent = Intent()
            intent.putExtra("AUDIO_PATH", data!!.getStringExtra("AUDIO_PATH"))
            intent.putExtra("AUDIO_IMAGE", data.getStringExtra("AUDIO_IMAGE"))
            intent.putExtra("AUDIO_NAME", data.getStringExtra("AUDIO_NAME"))
            intent.putExtra("AUDIO_LENGTH", data.getStringExtra("AUDIO_LENGTH"))
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    /**
     * Back always reports RESULT_CANCELED with an empty intent. It does not call super.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

}
