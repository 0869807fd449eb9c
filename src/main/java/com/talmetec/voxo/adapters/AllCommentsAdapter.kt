/*
 * Shows a post's comments in a list, where each row can open a panel of replies loaded from the
 * server and post a new reply to that comment. Tapping a row's reply button fetches that comment's
 * replies into the top-level allRepliesList and animates the panel open, collapsing any other open
 * panel, so at most one panel is open at a time. The adapter tracks the open panel with
 * expandedView, expandedCommentId and expandedRecycler, and bind, reply and fetch all check these
 * before touching the shared list. Posting a reply appends the server's echo to the shared list
 * only while that comment's panel is open. UIJobScheduler defers the relative-time formatting of
 * each row to the main thread, in batches capped at about four milliseconds per frame.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.all_comments_model.Result
import com.talmetec.voxo.model.all_replies_model.GetAllRepliesModel
import com.talmetec.voxo.model.post_comment_model.PostCommentModel

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayDeque
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Replies of the currently expanded comment, shared by all adapter instances
val allRepliesList = ArrayList<com.talmetec.voxo.model.all_replies_model.Result>()

/**
 * Binds allCommentsList by position; postId is sent with every reply posted from any row.
 */
class AllCommentsAdapter(
    val context: Context,
    val activity: Activity,
    val allCommentsList: ArrayList<Result>,
    val postId: String
) : RecyclerView.Adapter<AllCommentsAdapter.ViewHolder>() {

    // The replies layout that is currently open, or null when none is. It is compared by reference
    // with a row's layout, so it follows a recycled view rather than a comment.
    private var expandedView: ViewGroup? = null
    // Comment whose replies are open, and the replies list last bound to the shared reply list.
    private var expandedCommentId: String? = null
    private var expandedRecycler: RecyclerView? = null
    // Looks up each child view once per inflated row. Each field has a non-null Kotlin type, so
    // the row layout must contain every one of these ids.
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val userImage: CircleImageView = view.findViewById(R.id.userImage)
        val name: CustomTextViewMedium = view.findViewById(R.id.name)
        val comment: CustomTextViewRegular = view.findViewById(R.id.comment)
        val commentTime: CustomTextViewRegular = view.findViewById(R.id.commentTime)
        val commentReplyButton: CustomTextViewMedium = view.findViewById(R.id.commentReplyButton)
        val recyclerAllReplies: RecyclerView = view.findViewById(R.id.recyclerAllReplies)
        val progressLoadReplies: ProgressBar = view.findViewById(R.id.progressLoadReplies)
        val reply: CustomEditTextRegular = view.findViewById(R.id.reply)
        val send_reply_button: RelativeLayout = view.findViewById(R.id.send_reply_button)
        val send_reply_icon: ImageView = view.findViewById(R.id.send_reply_icon)
        val send_reply_loader: ProgressBar = view.findViewById(R.id.send_reply_loader)
        val noReplyYet: CustomTextViewRegular = view.findViewById(R.id.noReplyYet)
        val allRepliesLayout: RelativeLayout = view.findViewById(R.id.allRepliesLayout)
    }

    // attachToRoot is false because the RecyclerView attaches the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_all_comments_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return allCommentsList.size
    }

    // Fills the row's texts and image, queues the time text, closes a panel left open from an
    // earlier comment, and rebinds every listener. Any exception is printed and swallowed, which
    // can leave the row partly bound.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val current = allCommentsList[position]

            holder.name.text = current.name
            holder.comment.text = current.comment
            HelperClass.setImage(current.profile_pic, holder.userImage, context, 40, 40)

            // Runs later on the main thread, in queue order. If the holder is rebound first, the
            // later job for the new comment still runs after this one and writes the final text.
            // created_at must match the given pattern for the conversion to work.
            UIJobScheduler.submitJob {
                holder.commentTime.text = TimeConversionClass.getTimeAgo(
                    HelperClass.convertDateIntoMills(
                        current.created_at,
                        "EE, MMM dd, yyyy hh:mm a"
                    ), context
                )
            }

            // A recycled holder that still shows another comment's replies is closed.
            if (holder.allRepliesLayout == expandedView && current._id != expandedCommentId) {
                // Stops a running expand or collapse animation so that it cannot change the height
                // or visibility again after the panel is hidden.
                holder.allRepliesLayout.clearAnimation()
                holder.allRepliesLayout.visibility = View.GONE
                expandedView = null
            }

            // Replaced on every bind, so the click uses the comment that is bound now and not one
            // captured by an older bind.
            holder.commentReplyButton.setOnClickListener {
                showAllReplies(holder.recyclerAllReplies, holder.progressLoadReplies, current._id, holder.noReplyYet, holder.allRepliesLayout)
            }

            holder.send_reply_button.setOnClickListener {
                // isBlank treats whitespace-only input as empty, so such a reply is never sent.
                if (holder.reply.text.toString().isBlank()) {
                    HelperClass.showTopAlert(
                        activity,
                        activity.getString(R.string.please_enter_your_reply),
                        "",
                        android.R.drawable.ic_dialog_alert
                    )
                } else {
                    replyToComment(
                        holder.reply,
                        holder.noReplyYet,
                        postId,
                        current._id,
                        holder.send_reply_icon,
                        holder.send_reply_loader,
                        holder.recyclerAllReplies
                    )
                }
            }

            // While the reply field has focus the window is not resized for the keyboard. When
            // focus leaves, resizing is turned back on.
            holder.reply.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                } else {
                    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Posts the reply text for commentId under postId. It swaps the send icon for a loader until
    // the call ends. On success it clears the field and adds the returned reply to the open panel.
    private fun replyToComment(
        reply: EditText, noReplyYet: TextView, postId: String, commentId: String, send_reply_icon: ImageView,
        send_reply_loader: ProgressBar, recyclerAllReplies: RecyclerView
    ) {
        // Without a network no request is made and only the toast at the end is shown.
        if (HelperClass.getNetworkInfo(activity)) {
            send_reply_icon.visibility = View.GONE
            send_reply_loader.visibility = View.VISIBLE
            // A new service instance is created for each send.
            val retrofit = ApiServices.apiService().create(ApiInterface::class.java)
            retrofit.postComment(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                postId, commentId,
                1,
                reply.text.toString(),
                TimeZone.getDefault().id
            ).enqueue(object : Callback<PostCommentModel> {
                // Retrofit on Android delivers this callback on the main thread, so the views can
                // be changed directly here.
                override fun onResponse(
                    call: Call<PostCommentModel>,
                    response: Response<PostCommentModel>
                ) {
                    try {
                        // The send button is restored before the body is checked, so it comes back
                        // whatever the outcome.
                        send_reply_icon.visibility = View.VISIBLE
                        send_reply_loader.visibility = View.GONE
                        // A 401 logs the user out and skips the body; any other code without a
                        // true status shows a retry message.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // A null body makes the safe call yield null, which is not true, so it
                            // falls through to the retry toast.
                            if (response.body()?.status == true) {
                                reply.setText("")
                                // Builds a replies-model entry from the fields the post call
                                // returns, so the reply can be shown without reloading the list.
                                var newReply = com.talmetec.voxo.model.all_replies_model.Result()
                                newReply._id = response.body()!!.result._id
                                newReply.comment = response.body()!!.result.message
                                newReply.created_at = response.body()!!.result.created_at
                                newReply.name = response.body()!!.result.name
                                newReply.profile_pic = response.body()!!.result.profile_pic

                                // While the empty message shows, no adapter over the shared list
                                // may be attached yet, so a fresh one is set; otherwise the
                                // attached adapter is told about the appended item. Only the open
                                // comment's replies are kept in the shared list.
                                if (expandedView != null && commentId == expandedCommentId) {
                                if(noReplyYet.visibility == View.VISIBLE){
                                    allRepliesList.add(newReply)
                                    recyclerAllReplies.adapter = AllRepliesAdapter(context, allRepliesList)
                                    expandedRecycler = recyclerAllReplies
                                    // Scrolls to the last index. For a first reply the list size
                                    // is 1, so this scrolls to position 0.
                                    recyclerAllReplies.scrollToPosition(allRepliesList.size - 1)
                                    noReplyYet.visibility = View.GONE
                                }
                                else{
                                    allRepliesList.add(newReply)
                                    // Inserted at the new last index: a list of 3 grows to 4, so
                                    // position 3 is announced. If no adapter is attached, the
                                    // non-null assertion throws and the catch below takes it.
                                    recyclerAllReplies.adapter!!.notifyItemInserted(allRepliesList.size - 1)
                                }
                                }
                            } else {
                                // The server answered but did not report success. The typed text
                                // is kept for another try.
                                Toast.makeText(activity, activity.getString(R.string.try_again), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Covers network errors and responses that cannot be parsed. The text stays in the
                // field because it is only cleared on success.
                override fun onFailure(call: Call<PostCommentModel>, t: Throwable) {
                    send_reply_icon.visibility = View.VISIBLE
                    send_reply_loader.visibility = View.GONE
                    t.printStackTrace()
                    Toast.makeText(activity, activity.getString(R.string.try_again), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            Toast.makeText(activity, activity.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }

    // Toggles a comment's replies panel. If this layout is the open one, it collapses. Otherwise
    // it fetches the replies for commentId, passing 0, and opens the panel with either the list or
    // the empty message.
    private fun showAllReplies(
        recyclerView: RecyclerView,
        progressBar: ProgressBar,
        commentId: String,
        noReplyYet: TextView,
        allRepliesLayout: ViewGroup
    ) {
        // Reference identity on the layout view; see the stale-panel check in onBindViewHolder,
        // which covers recycled rows.
        if (allRepliesLayout == expandedView) {
            collapseRecyclerView(allRepliesLayout)
            expandedView = null
        } else {
            // Shown until either callback hides it.
            progressBar.visibility = View.VISIBLE
            val retrofit = ApiServices.apiService().create(ApiInterface::class.java)
            retrofit.getAllReply(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(context),
                commentId, 0,
                TimeZone.getDefault().id
            ).enqueue(object : Callback<GetAllRepliesModel> {
                override fun onResponse(
                    call: Call<GetAllRepliesModel>,
                    response: Response<GetAllRepliesModel>
                ) {
                    try {
                        progressBar.visibility = View.GONE
                        // On a 401 the panel stays as it was and the shared list is not touched.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            allRepliesLayout.visibility = View.VISIBLE
                            // The shared reply list is emptied before the new comment's replies
                            // load, so it only ever holds one comment's replies; the list that
                            // showed it is detached first.
                            expandedRecycler?.adapter = null
                            allRepliesList.clear()
                            // A null body throws here into the catch below, so the panel is not
                            // animated and expandedCommentId is not updated.
                            if (response.body()!!.status) {
                                noReplyYet.visibility = View.GONE
                                allRepliesList.addAll(response.body()!!.result)
                                recyclerView.adapter = AllRepliesAdapter(context, allRepliesList)
                                expandedRecycler = recyclerView
                                // The last index of the result. For 5 replies this scrolls to
                                // position 4.
                                recyclerView.scrollToPosition(response.body()!!.result.size - 1) // Scroll to the end
                            } else {
                                noReplyYet.visibility = View.VISIBLE
                            }
                            // expandRecyclerView first collapses any other open panel, then
                            // records this one as expandedView.
                            expandRecyclerView(allRepliesLayout)
                            // Set only after a successful open, so the bind check and the reply
                            // check match this comment from now on.
                            expandedCommentId = commentId
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Only the spinner is hidden. The panel state and the shared list are left
                // unchanged.
                override fun onFailure(call: Call<GetAllRepliesModel>, t: Throwable) {
                    progressBar.visibility = View.GONE
                    t.printStackTrace()
                }
            })
        }
    }

    // Opens the panel with a height animation. It collapses any other open panel, measures the
    // natural height, grows from 1 pixel to that height, and records the view as expandedView.
    private fun expandRecyclerView(view: ViewGroup) {
        if (expandedView != null) {
            collapseRecyclerView(expandedView!!)
        }
        // Measures with the parent's exact width and an unbounded height, so the height matches
        // the full content even while the view is gone.
        view.measure(
            View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = view.measuredHeight

        // Start from a minimal height before animating open
        view.layoutParams.height = 1
        view.visibility = View.VISIBLE

        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                view.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                view.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Runs one millisecond per dp of height. For example, 300 px at density 2.0 is 150 dp, so
        // the animation lasts 150 ms.
        animation.duration = (targetHeight / view.context.resources.displayMetrics.density).toInt().toLong()
        view.startAnimation(animation)
        expandedView = view
    }

    // Shrinks the panel from its current measured height to nothing, then hides it. It does not
    // clear expandedView; callers do that or replace it.
    private fun collapseRecyclerView(view: ViewGroup) {
        val initialHeight = view.measuredHeight

        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    // The height is left at its last shrunk value. A later expand sets it again
                    // before it animates.
                    view.visibility = View.GONE
                } else {
                    // For example, with an initial height of 400 at interpolatedTime 0.25, the
                    // height becomes 400 - 100 = 300.
                    view.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Uses the same one millisecond per dp rule as the expand animation.
        animation.duration = (initialHeight / view.context.resources.displayMetrics.density).toInt().toLong()
        view.startAnimation(animation)
    }

    // A single FIFO queue of main-thread jobs shared by every adapter. Jobs run back to back until
    // about 4 ms have been spent, and the rest wait for the next frame.
    object UIJobScheduler {
        /**
         * The budget in milliseconds. It is compared with nanoseconds, so 4 × 1E6 = 4,000,000 ns.
         */
        private const val MAX_JOB_TIME_MS = 4f
        private val jobQueue = ArrayDeque<() -> Unit>()
        /**
         * A Handler built with no Looper binds to the thread that first touches this object. Here
         * that is the binding thread, the main thread.
         */
        private val handler = Handler()

        /**
         * Nanoseconds spent by jobs since the last reset.
         */
        private var elapsed = 0.toLong()

        private val isOverMaxTime: Boolean get() = elapsed > MAX_JOB_TIME_MS * 1E6f

        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            // Processing is posted only when the queue goes from empty to one job. While jobs are
            // pending, an already scheduled pass will pick up new ones.
            if (jobQueue.size == 1) handler.post { processJobs() }
        }

        private fun processJobs() {
            // The budget is checked between jobs, so the last job can overrun it. With jobs of 1.5
            // ms each, three run (4.5 ms) before the loop stops.
            while (jobQueue.isNotEmpty() && !isOverMaxTime) {
                val startTime = System.nanoTime()
                jobQueue.poll()?.invoke()
                elapsed += (System.nanoTime() - startTime)
            }
            // The counter resets once the queue drains, so the next submitted batch gets a full
            // budget.
            if (jobQueue.isEmpty()) {
                elapsed = 0
            } else if (isOverMaxTime) {
                // Jobs remain and the budget is spent, so the counter resets and the queue resumes
                // on the next Choreographer frame.
                onNextFrame {
                    elapsed = 0
                    processJobs()
                }
            }
        }

        /**
         * Choreographer.getInstance is per thread and needs a Looper, so this must run on the main
         * thread, as processJobs does.
         */
        private fun onNextFrame(callback: () -> Unit) {
            Choreographer.getInstance().postFrameCallback { callback() }
        }
    }
}
