/*
 * Shows the comments of one post as a paged list and lets the user add a comment to it. init reads
 * the post id and origin from the launching intent, wires pull-to-refresh, bottom-of-list paging
 * and the send button, then requests page 0. getAllComments fetches one page at a time through
 * Retrofit and appends it to allCommentsList, the same list the adapter displays. The fields
 * page_number, isLoading and isLastPage carry paging state between the scroll listener and the
 * callbacks. postComment sends a new comment, inserts the returned item at the top of that list
 * and broadcasts NEW_COMMENT_ADDED with the post's position and origin.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.adapters.AllCommentsAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.all_comments_model.GetAllCommentsModel
import com.talmetec.voxo.model.all_comments_model.Result
import com.talmetec.voxo.model.post_comment_model.PostCommentModel
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_comment_screen.*

import retrofit2.Call
import retrofit2.Response

class CommentScreen : AppBaseActivity() {
    private val activity = this
    private val TAG = "CommentScreen"
    /**
     * Zero-based index of the last requested page. The scroll listener increments it before a
     * load, and it is stepped back by one when that load fails or can't start, so a later scroll
     * retries the same page.
     */
    private var page_number = 0
    /**
     * True from the moment a request is enqueued until its callback runs. While it is set, the
     * scroll listener skips paging and the touch listener consumes touches.
     */
    private var isLoading = false
    /**
     * Set when a page after the first comes back with status false. Any later successful page,
     * including a refresh, clears it again.
     */
    private var isLastPage = false
    private lateinit var postId: String
    /**
     * Position of the post in the launching screen, used only in the NEW_COMMENT_ADDED broadcast;
     * it is 0 when the extra is absent.
     */
    private var postPostion = 0
    private var from = ""

    /**
     * Single backing list handed to AllCommentsAdapter. Pages are appended and new comments are
     * prepended in place, so after the first page the adapter is notified rather than rebuilt.
     */
    private lateinit var allCommentsList: ArrayList<Result>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_screen)

        init()
    }

    private fun init() {
        screen_heading.text = getString(R.string.comments)

        // Refresh restarts paging. The list is emptied and the adapter told before page 0 is
        // fetched again, so the first-page branch recreates the adapter.
        swipeRefreshLayout.setOnRefreshListener {
            page_number = 0
            allCommentsList.clear()
            recycler_all_comments.adapter?.notifyDataSetChanged()
            getAllComments(page_number)
        }

        if (intent != null) {
            // POST_ID and from must be present as extras; the !! turns a missing one into a
            // NullPointerException.
            postId = intent.getStringExtra("POST_ID")!!
            postPostion = intent.getIntExtra("POST_POSITION", 0)
            from = intent.getStringExtra("from")!!
        }

        recycler_all_comments.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        recycler_all_comments.isNestedScrollingEnabled = true

        // Initialized ahead of the first getAllComments call, whose callbacks append to it.
        allCommentsList = ArrayList()

        recycler_all_comments.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) is false once the list can't move further down, meaning
                // the last row is in view. Paging is then guarded by isLoading and isLastPage.
                if (!recyclerView.canScrollVertically(1)) {
                    Log.d(TAG, "onScrollChange: bottom")
                    if (!isLoading) {
                        if (!isLastPage) {
                            // With pages 0 and 1 loaded, reaching the bottom requests page 2; if
                            // that request fails, the callback sets page_number back to 1.
                            ++page_number
                            load_more_progress.visibility = View.VISIBLE
                            getAllComments(page_number)
                        }
                    }
                }
            }
        })

        // Block touches on the list while a page is loading
        recycler_all_comments.setOnTouchListener { _, _ -> isLoading }

        // Initial load of page 0; its success branch creates the adapter.
        getAllComments(page_number)

        val commentEditText = findViewById<EditText>(R.id.send_comment_edit_text)

        send_button.setOnClickListener {
            // Whitespace-only input is rejected with a snackbar. Otherwise the raw text, including
            // any surrounding spaces, is sent.
            if (commentEditText.text.toString().isBlank()) {
                HelperClass.snackbar(
                    activity,
                    main_layout,
                    getString(R.string.please_enter_your_comment)
                )
            } else {
                val comment = commentEditText.text.toString()

                postComment(comment, commentEditText)
            }
        }

        back_icon.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Requests one page for postId together with the auth token and the device's default time zone
     * id. The callback merges the result into allCommentsList and updates the paging fields.
     */
    private fun getAllComments(pageNumber: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true

            val apiService = ApiServices.apiService().create(ApiInterface::class.java)
            val call = apiService.getAllComments(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                postId,
                pageNumber,
                TimeZone.getDefault().id
            )

            call.enqueue(object : retrofit2.Callback<GetAllCommentsModel> {
                override fun onResponse(
                    call: Call<GetAllCommentsModel>,
                    response: Response<GetAllCommentsModel>
                ) {
                    // Loading state and spinners are reset before the body is inspected, so an
                    // exception thrown below can't leave the list blocked.
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    progress_bar.visibility = View.GONE
                    load_more_progress.visibility = View.GONE

                    try {
                        // A 401 ends the session through HelperClass without reading the body.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // A null body throws at !! and lands in the catch, which shows the
                            // retry snackbar.
                            if (response.body()!!.status) {
                                isLastPage = false
                                no_data_found.visibility = View.GONE
                                allCommentsList.addAll(response.body()!!.result)

                                // Page 0 builds a fresh adapter over the shared list and plays the
                                // fall-down layout animation; later pages only notify the existing
                                // adapter.
                                if (pageNumber == 0) {
                                    // first page
                                    val controller = AnimationUtils.loadLayoutAnimation(
                                        activity,
                                        R.anim.layout_animation_fall_down
                                    )
                                    recycler_all_comments.adapter =
                                        AllCommentsAdapter(
                                            applicationContext,
                                            activity,
                                            allCommentsList,
                                            postId
                                        )
                                    recycler_all_comments.layoutAnimation = controller
                                } else {
                                    recycler_all_comments.adapter!!.notifyDataSetChanged()
                                }
                            } else {
                                // On page 0, status false means the post has no comments. On a
                                // later page it marks the end, so further scrolling stops
                                // requesting.
                                if (pageNumber == 0) {
                                    no_data_found.visibility = View.VISIBLE
                                } else {
                                    isLastPage = true
                                    HelperClass.snackbar(
                                        activity,
                                        main_layout,
                                        getString(R.string.no_more_comments)
                                    )
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }
                }

                override fun onFailure(call: Call<GetAllCommentsModel>, t: Throwable) {
                    t.printStackTrace()
                    isLoading = false
                    // Steps page_number back so the next bottom scroll asks for the page that
                    // failed; at page 0 it stays 0.
                    if (pageNumber > 0) page_number = pageNumber - 1
                    swipeRefreshLayout.isRefreshing = false
                    load_more_progress.visibility = View.GONE
                    progress_bar.visibility = View.GONE

                    HelperClass.snackbar(
                        activity,
                        main_layout,
                        getString(R.string.try_again)
                    )
                }
            })
        } else {
            // With no network, the refresh spinner and the load-more spinner are cleared and the
            // page is stepped back; isLoading is left unchanged.
            swipeRefreshLayout.isRefreshing = false
            HelperClass.snackbar(
                activity,
                main_layout,
                getString(R.string.check_internet_connection)
            )
            load_more_progress.visibility = View.GONE
            if (pageNumber > 0) page_number = pageNumber - 1
        }
    }

    /**
     * Posts comment on postId for the current user, sending an empty string and 0 as fixed
     * arguments ahead of the text, plus the default time zone id.
     */
    private fun postComment(comment: String, commentEditText: EditText) {
        if (HelperClass.getNetworkInfo(activity)) {
            // The send icon is swapped for a loader while the request is pending and swapped back
            // in both callbacks.
            send_comment_icon.visibility = View.GONE
            send_comment_loader.visibility = View.VISIBLE

            val apiService = ApiServices.apiService().create(ApiInterface::class.java)
            val call = apiService.postComment(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                postId,
                "",
                0,
                comment,
                TimeZone.getDefault().id
            )

            call.enqueue(object : retrofit2.Callback<PostCommentModel> {
                override fun onResponse(
                    call: Call<PostCommentModel>,
                    response: Response<PostCommentModel>
                ) {
                    try {
                        send_comment_icon.visibility = View.VISIBLE
                        send_comment_loader.visibility = View.GONE

                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status) {
                                commentEditText.setText("")

                                // Builds a list item from the response fields, mapping the
                                // response's message into comment, so the new comment shows
                                // without a refetch.
                                val result = Result()
                                result._id = response.body()!!.result._id
                                result.comment = response.body()!!.result.message
                                result.created_at = response.body()!!.result.created_at
                                result.name = response.body()!!.result.name
                                result.profile_pic = response.body()!!.result.profile_pic

                                // With an empty list there may be no adapter yet (for example,
                                // page 0 returned status false), so one is created. Otherwise the
                                // item goes to index 0 and only that insertion is notified.
                                if (allCommentsList.isEmpty()) {
                                    no_data_found.visibility = View.GONE
                                    recycler_all_comments.visibility = View.VISIBLE
                                    allCommentsList.add(result)

                                    recycler_all_comments.adapter = AllCommentsAdapter(
                                        applicationContext,
                                        activity,
                                        allCommentsList,
                                        postId
                                    )
                                } else {
                                    allCommentsList.add(0, result)

                                    recycler_all_comments.adapter!!.notifyItemInserted(0)
                                    recycler_all_comments.scrollToPosition(0)

                                    // findViewByPosition returns null when row 0 isn't laid out
                                    // yet; in that case the zoom animation is skipped.
                                    val viewHolder = recycler_all_comments.layoutManager!!.findViewByPosition(0)
                                    if (viewHolder != null) YoYo.with(Techniques.ZoomInDown).duration(500).playOn(viewHolder)
                                }

                                // Tells receivers which post gained a comment, using postPostion
                                // and from exactly as they were received in the intent.
                                val intentt = Intent("NEW_COMMENT_ADDED")
                                val bundle = Bundle()
                                bundle.putInt("POST_POSITION", postPostion)
                                bundle.putString("from", from)
                                intentt.putExtras(bundle)
                                sendBroadcast(intentt)
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            main_layout,
                            getString(R.string.try_again)
                        )
                    }
                }

                // On failure the typed text stays in the field so the user can resend it.
                override fun onFailure(call: Call<PostCommentModel>, t: Throwable) {
                    send_comment_icon.visibility = View.VISIBLE
                    send_comment_loader.visibility = View.GONE

                    t.printStackTrace()
                    HelperClass.snackbar(
                        activity,
                        main_layout,
                        getString(R.string.try_again)
                    )
                }
            })
        } else {
            HelperClass.snackbar(
                activity,
                main_layout,
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * super.onBackPressed and finish end the activity, after which the keyboard is hidden.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        HelperClass.hideKeyboard(activity)
    }
}
