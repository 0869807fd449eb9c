/*
 * Drives a feed of posts and advertisements in a RecyclerView, with a progress row appended while
 * more items load. Each bind fills a row from the Result at its position and wires taps that open
 * viewer, comment and share screens. Likes, views, watch later, reports and hiding go to the
 * server through Retrofit calls. Counts shown on screen are kept in the tags of the count views,
 * and server callbacks change those tags rather than the list items. UIJobScheduler is a separate
 * queue that runs submitted jobs within a time budget per frame.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.AllVideosScreen
import com.talmetec.voxo.activities.ChannelProfileScreen
import com.talmetec.voxo.activities.CommentScreen
import com.talmetec.voxo.activities.FullScreenImageViewer
import com.talmetec.voxo.activities.HomeScreen
import com.talmetec.voxo.activities.VideoViewerScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.dialog.AddToPlaylistDialog
import com.talmetec.voxo.fragments.channel_profile_fragments.ChannelProfileTalentFragment
import com.talmetec.voxo.fragments.channel_profile_fragments.ChannelProfileVoxoWallFragment
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.hide_post_model.HidePostModel
import com.talmetec.voxo.model.home_list_model.HomeListingModel
import com.talmetec.voxo.model.home_list_model.Result
import com.talmetec.voxo.model.like_post_model.LikePostModel
import com.talmetec.voxo.model.report_post_model.ReportPostModel
import com.talmetec.voxo.model.report_reason_model.ReportReasonsModel
import com.talmetec.voxo.model.view_post_model.ViewPostModel
import com.talmetec.voxo.model.watch_later_model.WatchLaterModel
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayDeque
import java.util.Queue
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "VoxoWallAdapter"

/**
 * homeDataList is the backing list and is changed in place by addLoadingData, removeLoadingData
 * and addAll. The two fragment arguments are read only by hidePost when the host is
 * ChannelProfileScreen, so null is accepted for any other host.
 */
class VoxoWallAdapter(
    val activity: Activity,
    var homeDataList: ArrayList<Result>,
    val channelProfileVoxoWallFragment: ChannelProfileVoxoWallFragment?,
    val channelProfileTalentFragment: ChannelProfileTalentFragment?,
) : RecyclerView.Adapter<VoxoWallAdapter.ViewHolder>() {



    override fun getItemCount(): Int {
        // The count includes the loading placeholder while one is appended.
        return homeDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only DataViewHolder rows are filled, because a ProgressViewHolder has nothing to bind.
        // Any exception is caught and printed, so a failing row may keep values from the item it
        // showed before.
        try {
            if (holder is DataViewHolder) {

                val mediaObject: Result = homeDataList[position]

                // Every item reaching this point has VIEW_TYPE_VIDEO, because getItemViewType
                // sends any other value to the progress holder.
                when (mediaObject.itemViewType) {

                    VIEW_TYPE_VIDEO -> {

                        if (mediaObject.content_type == "advertisement") {
                            // Advertisements show the company block and hide the post details and
                            // play icon. Visibility is set here because one holder can show an ad
                            // after a post and the reverse.
                            holder.advertisement_detail_layout.visibility =
                                View.VISIBLE
                            holder.play_icon.visibility =
                                View.INVISIBLE
                            holder.post_detail_layout.visibility =
                                View.GONE



                            // The poster's profile picture serves as the company logo, and
                            // content_url is loaded as the cover image.
                            HelperClass.setImage(
                                mediaObject.user_profile_pic,
                                holder.company_logo,
                                activity,
                                60,
                                60
                            )
                            HelperClass.setSquareImage(
                                mediaObject.content_url,
                                holder.mediaCoverImage,
                                activity,
                                640,
                                320
                            )
                            holder.advertisement_title.text =
                                mediaObject.title
                            holder.company_name.text =
                                mediaObject.user_name
                            holder.advertisement_type.text =
                                mediaObject.category
                            // created_at is parsed with this exact pattern into milliseconds and
                            // then turned into relative text by getTimeAgo, so dates in another
                            // format depend on how convertDateIntoMills handles them.
                            holder.advertisement_time.text =
                                TimeConversionClass.getTimeAgo(
                                    HelperClass.convertDateIntoMills(
                                        mediaObject.created_at,
                                        "EE, MMM dd, yyyy hh:mm a"
                                    ), activity
                                )

                            holder.mediaContainer.setOnClickListener(View.OnClickListener {
                                // The description is opened as a URL, so for an advertisement that
                                // field carries the link target.
                                HelperClass.openUrl(
                                    mediaObject.description,
                                    activity
                                )
                            })

                        } else {
                            // Ordinary posts show the post block and options button and hide the
                            // advertisement block, undoing what an earlier ad bind may have set.
                            holder.post_detail_layout.visibility =
                                View.VISIBLE
                            holder.moreOptions.visibility = View.VISIBLE
                            holder.advertisement_detail_layout.visibility =
                                View.GONE


                            holder.post_heading.text =
                                mediaObject.title
                            holder.description.text =
                                mediaObject.description
                            HelperClass.setImage(
                                mediaObject.user_profile_pic,
                                holder.user_image,
                                activity,
                                60,
                                60
                            )
                            holder.artist_name.text =
                                mediaObject.user_name
                            holder.post_time.text =
                                TimeConversionClass.getTimeAgo(
                                    HelperClass.convertDateIntoMills(
                                        mediaObject.created_at,
                                        "EE, MMM dd, yyyy hh:mm a"
                                    ), activity
                                )
                            holder.total_views.text =
                                HelperClass.prettyCount(mediaObject.views)
                            // The tag holds the raw count that viewPost later reads and raises,
                            // while the text shows the formatted form from prettyCount.
                            holder.total_views.tag = mediaObject.views
                            holder.total_likes.text =
                                HelperClass.prettyCount(mediaObject.like_counts)
                            // likePost and dislikePost read and rewrite this tag. The comment
                            // count gets no tag because nothing in this adapter updates it.
                            holder.total_likes.tag = mediaObject.like_counts
                            holder.total_comments.text =
                                HelperClass.prettyCount(mediaObject.comment_counts)


                            // A status of 1 shows the filled icon and 0 shows the other one; any
                            // other value leaves whatever icon the reused holder last had. The
                            // like tap reads this drawable, not like_status, to decide which
                            // request to send.
                            if (mediaObject.like_status == 1) {
                                holder.like_icon.setImageDrawable(
                                    activity.getDrawable(
                                        R.drawable.ic_like
                                    )
                                )
                            } else if (mediaObject.like_status == 0) {
                                holder.like_icon.setImageDrawable(
                                    activity.getDrawable(
                                        R.drawable.ic_dislike
                                    )
                                )
                            }


                            if (mediaObject.content_type == "video") {

                                // Video posts show the thumbnail over a black placeholder, and the
                                // tap opens the stream in VideoViewerScreen.
                                HelperClass.setSquareImageBlackPlaceHolder(
                                    mediaObject.thumbnail,
                                    holder.mediaCoverImage,
                                    activity
                                )
                                holder.play_icon.visibility =
                                    View.VISIBLE

                                holder.mediaContainer.setOnClickListener(View.OnClickListener {
                                    val intent = Intent(
                                        activity, VideoViewerScreen::class.java
                                    )
                                    val bundle = Bundle()
                                    bundle.putString(
                                        "VIDEO_LINK",
                                        mediaObject.content_url
                                    )
                                    intent.putExtras(bundle)
                                    // The view request is only enqueued here, and its answer comes
                                    // after the viewer opens, so the count on this row changes
                                    // after the user returns.
                                    viewPost(
                                        activity, mediaObject._id,
                                        holder.total_views
                                    )
                                    activity.startActivity(intent)
                                })

                            } else if (mediaObject.content_type ==
                                    "image"
                            ) {
                                // Image posts hide the play icon and the options button, so the
                                // options popup cannot be opened from an image row.
                                holder.play_icon.visibility = View.INVISIBLE
                                holder.moreOptions.visibility = View.INVISIBLE
                                HelperClass.setSquareImage(
                                    mediaObject.content_url,
                                    holder.mediaCoverImage,
                                    activity,
                                    640,
                                    480
                                )
                                holder.mediaContainer.setOnClickListener(View.OnClickListener {
                                    val intent = Intent(
                                        activity,
                                        FullScreenImageViewer::class.java
                                    )
                                    // The viewer gets the image URL under "image" and the source
                                    // marker "server".
                                    intent.putExtra(
                                        "image",
                                        mediaObject.content_url
                                    )
                                    intent.putExtra(
                                        "from",
                                        "server"
                                    )
                                    viewPost(
                                        activity, mediaObject._id,
                                        holder.total_views
                                    )
                                    activity.startActivity(intent)
                                })
                            } else if (mediaObject.content_type ==
                                    "talent"
                            ) {

                                // Talent posts load the thumbnail with fixed size arguments and
                                // play like a video.
                                HelperClass.setSquareImageBlackPlaceHolder(
                                    mediaObject.thumbnail,
                                    holder.mediaCoverImage,
                                    activity,
                                    640,
                                    480
                                )
                                holder.play_icon.visibility =
                                    View.VISIBLE

                                holder.mediaContainer.setOnClickListener(View.OnClickListener {
                                    val intent = Intent(
                                        activity,
                                        VideoViewerScreen::class.java
                                    )
                                    val bundle =
                                        Bundle()
                                    bundle.putString(
                                        "VIDEO_LINK",
                                        mediaObject.content_url
                                    )
                                    intent.putExtras(bundle)
                                    viewPost(
                                        activity, mediaObject._id,
                                        holder.total_views
                                    )
                                    activity.startActivity(intent)
                                })
                            }



                            holder.like_layout.setOnClickListener(View.OnClickListener {
                                // A session logged in as DUMMYUSER is asked to log in instead of
                                // liking.
                                if (HelperClass.getLoggedInWith(
                                        activity
                                    ) == "DUMMYUSER"
                                ) {
                                    HelperClass.askTologin(activity)
                                } else {
                                    // getDrawable returns a new Drawable each time, but drawables
                                    // from the same resource share one ConstantState, so comparing
                                    // those states by identity tells which icon is showing. If
                                    // neither icon matches, the tap does nothing.
                                    if (holder.like_icon.drawable.constantState === activity.getDrawable(
                                            R.drawable.ic_like
                                        )!!.constantState
                                    ) {
                                        // The icon is switched right after the request is
                                        // enqueued, without waiting for the server, while the
                                        // count changes only when the server reports success.
                                        dislikePost(
                                            activity, mediaObject._id,
                                            position, holder.total_likes
                                        )
                                        holder.like_icon.setImageDrawable(
                                            activity.getDrawable(
                                                R.drawable.ic_dislike
                                            )
                                        )
                                    } else if (holder.like_icon.drawable.constantState === activity.getDrawable(
                                            R.drawable.ic_dislike
                                        )!!.constantState
                                    ) {
                                        likePost(
                                            activity, mediaObject._id,
                                            position, holder.total_likes
                                        )

                                        holder.like_icon.setImageDrawable(
                                            activity.getDrawable(
                                                R.drawable.ic_like
                                            )
                                        )

                                        // Pulse waits 400 ms and repeats once, so it starts just
                                        // as the 400 ms ZoomIn below finishes.
                                        YoYo.with(Techniques.Pulse)
                                            .duration(400)
                                            .repeat(1)
                                            .delay(400)
                                            .playOn(holder.like_icon)

                                        YoYo.with(Techniques.ZoomIn)
                                            .duration(400)
                                            .playOn(holder.like_icon)
                                    }
                                }
                            })

                            // Guests are sent to log in. Other users open CommentScreen with the
                            // post id and the bound position, and "from" is always the simple name
                            // of ChannelProfileVoxoWallFragment, whatever the host is.
                            holder.total_comments_layout.setOnClickListener(
                                View.OnClickListener {
                                    if (HelperClass.getLoggedInWith(
                                            activity
                                        ) == "DUMMYUSER"
                                    ) {
                                        HelperClass.askTologin(activity)
                                    } else {
                                        val intent = Intent(
                                            activity,
                                            CommentScreen::class.java
                                        )
                                        val bundle =
                                            Bundle()
                                        bundle.putString(
                                            "POST_ID",
                                            mediaObject._id
                                        )
                                        bundle.putInt(
                                            "POST_POSITION",
                                            position
                                        )
                                        bundle.putString(
                                            "from",
                                            ChannelProfileVoxoWallFragment::class.java.simpleName
                                        )
                                        intent.putExtras(
                                            bundle
                                        )
                                        activity.startActivity(intent)
                                    }
                                })

                            // Shares content_url as plain text through a chooser. A failure to
                            // start it is caught and printed.
                            holder.share_layout.setOnClickListener(View.OnClickListener {
                                try {
                                    val sharingIntent =
                                        Intent(Intent.ACTION_SEND)
                                    sharingIntent.type = "text/plain"
                                    sharingIntent.putExtra(
                                        Intent.EXTRA_SUBJECT,
                                        activity.getString(R.string.app_name)
                                    )
                                    sharingIntent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        mediaObject.content_url
                                    )
                                    activity.startActivity(
                                        Intent.createChooser(
                                            sharingIntent,
                                            "choose one"
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            })

                            holder.moreOptions.setOnClickListener(View.OnClickListener {
                                // The position captured at this bind goes to the popup so that a
                                // hide can remove that index later.
                                if (HelperClass.getLoggedInWith(
                                        activity
                                    ) == "DUMMYUSER"
                                ) {
                                    HelperClass.askTologin(activity)
                                } else {
                                    Log.d("VWATAG", "More option clicked")
                                    showPostOptions(
                                        holder.moreOptions,
                                        activity,
                                        mediaObject._id,
                                        mediaObject.content_type,
                                        mediaObject.thumbnail,
                                        mediaObject.user_id,
                                        position
                                    )
                                }
                            })

                        }
                    }

                }

            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any value other than VIEW_TYPE_VIDEO becomes VIEW_TYPE_LOADING, so the empty
        // placeholders from addLoadingData get the progress row.
        val homeListingModel: Result = homeDataList[position]
        return if (homeListingModel.itemViewType != VIEW_TYPE_VIDEO) {
            VIEW_TYPE_LOADING
        } else {
            VIEW_TYPE_VIDEO
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        val view: View
        // The view type picks both the layout and the holder subclass, and onBindViewHolder relies
        // on that subclass to skip progress rows.
        if (viewType == VIEW_TYPE_VIDEO) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_voxowall_adapter, parent, false)
            viewHolder = DataViewHolder(view)
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.row_progress, parent, false)
            viewHolder = ProgressViewHolder(view)
        }
        return viewHolder

    }

    public fun addLoadingData() {
        // Appends an empty Result marked as loading. With 10 posts the placeholder lands at index
        // 10, which is the index notifyItemInserted is given.
        val homeListingModel = Result()
        homeListingModel.setItemViewType(VIEW_TYPE_LOADING)
        homeDataList.add(homeListingModel)
        notifyItemInserted(homeDataList.size - 1)
    }

    public fun removeLoadingData() {
        // Removes the last item whatever it is, so the placeholder must be last, and an empty list
        // makes removeAt throw. After removal the size equals the old last index: 11 items become
        // 10, and notifyItemRemoved(10) names the removed row.
        homeDataList.removeAt(homeDataList.size - 1)
        notifyItemRemoved(homeDataList.size)
    }

    // The posts of the given pages are added to the adapter's own list
    public fun addAll(homeDataList: ArrayList<HomeListingModel>) {
        // The parameter shadows the field, hence this. Each page's result list is flattened in
        // order and appended after whatever is last, so a placeholder still present would sit
        // between old and new posts. notifyDataSetChanged rebinds every row.
        this.homeDataList.addAll(homeDataList.flatMap { it.result })
        notifyDataSetChanged()
    }

    /**
     * Both holder kinds share these lookups, done once per holder. imageView and mediaCoverImage
     * both look up R.id.image_view and so refer to the same view.
     */
    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

        val item_layout = view.findViewById<CardView>(R.id.item_layout)
        val post_heading = view.findViewById<CustomTextViewRegular>(R.id.post_heading)
        val imageView = view.findViewById<ImageView>(R.id.image_view)
        var progress_bar = view.findViewById<ProgressBar>(R.id.progress_bar)
        var artist_name = view.findViewById<CustomTextViewRegular>(R.id.artist_name)
        var post_time = view.findViewById<CustomTextViewRegular>(R.id.post_time)
        var total_views = view.findViewById<CustomTextViewRegular>(R.id.total_views)
        var description = view.findViewById<CustomTextViewRegular>(R.id.description)
        var like_layout = view.findViewById<LinearLayout>(R.id.like_layout)
        var total_likes = view.findViewById<CustomTextViewRegular>(R.id.total_likes)
        var like_icon = view.findViewById<ImageView>(R.id.like_icon)
        var total_comments = view.findViewById<CustomTextViewRegular>(R.id.total_comments)
        var total_comments_layout = view.findViewById<LinearLayout>(R.id.total_comments_layout)
        var user_image = view.findViewById<CircleImageView>(R.id.user_image)
        var post_detail_layout = view.findViewById<ConstraintLayout>(R.id.post_detail_layout)
        var share_layout = view.findViewById<LinearLayout>(R.id.share_layout)
        var advertisement_detail_layout = view.findViewById<ConstraintLayout>(R.id.advertisement_detail_layout)
        var company_logo = view.findViewById<CircleImageView>(R.id.company_logo)
        var company_name = view.findViewById<CustomTextViewRegular>(R.id.company_name)
        var advertisement_title = view.findViewById<CustomTextViewRegular>(R.id.advertisement_title)
        var advertisement_type = view.findViewById<CustomTextViewRegular>(R.id.advertisement_type)
        var advertisement_time = view.findViewById<CustomTextViewRegular>(R.id.advertisement_time)
        var moreOptions = view.findViewById<RelativeLayout>(R.id.moreOptions)
        var play_icon = view.findViewById<ImageView>(R.id.play_icon)
        var mediaCoverImage = view.findViewById<ImageView>(R.id.image_view)
        var mediaContainer = view.findViewById<AspectRatioFrameLayout>(R.id.mediaContainer)

    }

    /**
     * The two subclasses add nothing and serve only to tell row kinds apart in onBindViewHolder.
     */
    class DataViewHolder(itemView: View) : ViewHolder(itemView)

    class ProgressViewHolder(itemView: View) : ViewHolder(itemView)

    companion object {
        /**
         * The two values only need to differ from each other; getItemViewType, onCreateViewHolder
         * and addLoadingData compare against them.
         */
        val VIEW_TYPE_VIDEO = 49;
        val VIEW_TYPE_LOADING = 50;
    }

    /**
     * Builds a popup of actions for one post anchored under the options button. Which entries are
     * visible depends on whether the current user owns the post and on its content type.
     */
    private fun showPostOptions(
        view: View,
        activity: Activity, post_id: String,
        content_type: String, video_thumbnail: String, post_user_id: String, position: Int
    ) {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null root skips the root's own layout params; the popup's size comes
        // from the WRAP_CONTENT values below.
        val popupView = inflater.inflate(R.layout.voxowall_post_pop_up, null)

        val watchLater = popupView.findViewById(R.id.watchLater) as ViewGroup
        val offline = popupView.findViewById(R.id.offline) as ViewGroup
        val addToPlaylist = popupView.findViewById(R.id.addToPlaylist) as ViewGroup
        val report = popupView.findViewById(R.id.report) as ViewGroup
        val edit = popupView.findViewById(R.id.edit) as ViewGroup
        val delete = popupView.findViewById(R.id.delete) as ViewGroup
        val hide = popupView.findViewById(R.id.hide) as ViewGroup

        // Both branches hide edit, delete and offline. The owner also loses report and hide, while
        // anyone else keeps them. A user id that does not match, null included, falls into the
        // non-owner branch.
        if (post_user_id.equals(HelperClass.getUserID(activity))) {
            edit.visibility = View.GONE
            delete.visibility = View.GONE
            watchLater.visibility = View.VISIBLE
            offline.visibility = View.GONE
            addToPlaylist.visibility = View.VISIBLE
            report.visibility = View.GONE
            hide.visibility = View.GONE

            // Images lose watch later and add to playlist. Video and youtube_link keep watch
            // later. Any other type, such as talent, keeps the defaults set just above.
            if (content_type.equals("image")) {
                watchLater.visibility = View.GONE
                addToPlaylist.visibility = View.GONE
            } else if (content_type.equals("video")) {
                watchLater.visibility = View.VISIBLE
            } else if (content_type.equals("youtube_link")) {
                watchLater.visibility = View.VISIBLE
            }

        } else {
            edit.visibility = View.GONE
            delete.visibility = View.GONE
            watchLater.visibility = View.VISIBLE
            offline.visibility = View.GONE
            addToPlaylist.visibility = View.VISIBLE
            report.visibility = View.VISIBLE
            hide.visibility = View.VISIBLE

            if (content_type.equals("image")) {
                watchLater.visibility = View.GONE
                addToPlaylist.visibility = View.GONE
            } else if (content_type.equals("video")) {
                watchLater.visibility = View.VISIBLE
            } else if (content_type.equals("youtube_link")) {
                watchLater.visibility = View.VISIBLE
            }
        }

        val width = LinearLayout.LayoutParams.WRAP_CONTENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        val focusable = true // lets taps outside the popup also dismiss it
        val popupWindow = PopupWindow(popupView, width, height, focusable)


        // show the popup window
        popupWindow.showAsDropDown(view, -220, -20)

        // Listeners are attached after showing, which works because taps are only handled on this
        // same thread after the method returns.
        watchLater.setOnClickListener {
            watchLater(activity, post_id)
            popupWindow.dismiss()
        }
        offline.setOnClickListener {
            Toast.makeText(activity, "offline", Toast.LENGTH_SHORT).show()
            popupWindow.dismiss()
        }
        addToPlaylist.setOnClickListener {
            // The popup closes before the dialog opens. The transparent window background lets the
            // dialog layout's own shape show.
            popupWindow.dismiss()

            val addToPlaylistDialog =
                AddToPlaylistDialog(
                    activity,
                    post_id,
                    video_thumbnail
                )
            addToPlaylistDialog.getWindow()!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addToPlaylistDialog.show()


        }
        report.setOnClickListener {
            // Report fetches the list of reasons first, and the report itself is sent only after a
            // reason is chosen.
            getReportReasons(activity, post_id)
            popupWindow.dismiss()
        }
        hide.setOnClickListener {
            // Hide asks for confirmation before any request is made.
            askToHide(activity, post_id, position)
            popupWindow.dismiss()
        }
    }

    /**
     * Loads the report reasons with a loader shown and offers them in a list dialog; picking one
     * calls reportPost. Without a network, only a top alert is shown.
     */
    private fun getReportReasons(activity: Activity, post_id: String) {
        if (HelperClass.getNetworkInfo(
                activity
            )
        ) {
            HelperClass.showLoader(activity)
            // A new service proxy is created on each call, and the same pattern is used in the
            // request methods below.
            val apiInterface: ApiInterface = ApiServices.apiService().create(
                ApiInterface::class.java
            )
            val call = apiInterface.getReportReasons(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                0
            )
            call.enqueue(object : Callback<ReportReasonsModel> {
                override fun onResponse(
                    call: Call<ReportReasonsModel>,
                    response: Response<ReportReasonsModel>
                ) {
                    try {
                        // The loader is hidden first, so it closes on a 401, on a false status,
                        // and when reading the body throws.
                        HelperClass.hideLoader()
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // A null body or null status throws here and is caught, so nothing is
                            // shown.
                            if (response.body()!!.status as Boolean) {
                                val builder = AlertDialog.Builder(activity)
                                builder.setTitle("Choose Reason")
                                // The names are copied in result order, so the index which passed
                                // to the click handler maps straight back to result[which].
                                // Tapping the second name sends result[1].id. An empty result
                                // gives a dialog with no entries.
                                val listItems =
                                    arrayOfNulls<CharSequence>(response.body()!!.result.size)
                                for (i in 0 until response.body()!!.result.size) {
                                    listItems[i] = response.body()!!.result[i].name
                                }
                                builder.setItems(
                                    listItems
                                ) { dialog, which ->
                                    // report post_id with the chosen reason

                                    val report_id =
                                        response.body()!!.result[which].id
                                    reportPost(activity, post_id, report_id)
                                }

                                // create and show the alert dialog
                                val dialog = builder.create()
                                dialog.show()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ReportReasonsModel?>, t: Throwable) {
                    // On failure the loader is closed and the error is only printed.
                    HelperClass.hideLoader()
                    t.printStackTrace()
                }
            })
        } else {
            // With no network, no request is made and only a top alert appears.
            HelperClass.showTopAlert(
                activity,
                activity.getString(R.string.check_internet_connection),
                "",
                android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * Sends the chosen reason for a post behind a loader. The server's message is shown in a
     * simple dialog whether the status is true or false.
     */
    private fun reportPost(
        activity: Activity,
        post_id: String,
        report_id: String
    ) {
        if (HelperClass.getNetworkInfo(
                activity
            )
        ) {
            HelperClass.showLoader(activity)
            val apiInterface: ApiInterface = ApiServices.apiService().create(
                ApiInterface::class.java
            )
            val call = apiInterface.reportPost(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                post_id,
                report_id
            )
            call.enqueue(object : Callback<ReportPostModel> {
                override fun onResponse(
                    call: Call<ReportPostModel>,
                    response: Response<ReportPostModel>
                ) {
                    try {
                        HelperClass.hideLoader()
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status!!) {
                                HelperClass.showSimpleAlertDialog(
                                    activity,
                                    response.body()!!.message
                                )
                            } else {
                                HelperClass.showSimpleAlertDialog(
                                    activity,
                                    response.body()!!.message
                                )
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ReportPostModel?>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                }
            })
        } else {
            HelperClass.showTopAlert(
                activity,
                activity.getString(R.string.check_internet_connection),
                "",
                android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * Adds the post to the watch later list behind a loader. Success shows a fixed message, and a
     * false status shows the server's message.
     */
    private fun watchLater(activity: Activity, post_id: String) {
        if (HelperClass.getNetworkInfo(
                activity
            )
        ) {
            HelperClass.showLoader(activity)
            val apiInterface = ApiServices.apiService().create(
                ApiInterface::class.java
            )
            val call = apiInterface.watchLater(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                post_id
            )
            call.enqueue(object : Callback<WatchLaterModel> {
                override fun onResponse(
                    call: Call<WatchLaterModel>,
                    response: Response<WatchLaterModel>
                ) {
                    try {
                        HelperClass.hideLoader()
                        // A 401 logs the user out, as in every request here.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status!!) {
                                HelperClass.showSimpleAlertDialog(
                                    activity,
                                    "You can watch this post later in your library"
                                )
                            } else {
                                HelperClass.showSimpleAlertDialog(
                                    activity,
                                    response.body()!!.message
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<WatchLaterModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                }
            })
        } else {
            HelperClass.showTopAlert(
                activity,
                activity.getString(R.string.check_internet_connection),
                "",
                android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * No loader is shown here; the icon was already swapped by the click handler. On success the
     * count kept in the view's tag is raised by one and shown through prettyCount.
     */
    private fun likePost(
        activity: Activity, video_id: String,
        position: Int, total_likes: TextView
    ) {
        // Unlike the report and hide requests, nothing blocks the screen while this runs.
        if (HelperClass.getNetworkInfo(
                activity
            )
        ) {
            val apiInterface: ApiInterface = ApiServices.apiService().create(
                ApiInterface::class.java
            )
            val call = apiInterface.likePost(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                video_id
            )
            call.enqueue(object : Callback<LikePostModel> {
                override fun onResponse(
                    call: Call<LikePostModel>,
                    response: Response<LikePostModel>
                ) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status!!) {
                                // The tag may hold the bind-time value or an Int written by an
                                // earlier update; both read through toString. A tag of 41 becomes
                                // 42. A null tag makes toInt throw, which the catch absorbs,
                                // leaving the count unchanged.
                                val likes = total_likes.tag.toString().toInt() + 1
                                total_likes.tag = likes
                                total_likes.text = HelperClass.prettyCount(likes)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<LikePostModel?>, t: Throwable) {
                    // On failure the icon, already switched by the click handler, is left as it
                    // is.
                    t.printStackTrace()
                }
            })
        } else {
            HelperClass.showTopAlert(
                activity,
                activity.getString(R.string.check_internet_connection),
                "",
                android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * Mirrors likePost: no loader, the icon was already switched by the caller, and the count in
     * the tag is lowered by one only when the server reports success.
     */
    private fun dislikePost(
        activity: Activity, video_id: String,
        position: Int, total_likes: TextView
    ) {
        if (HelperClass.getNetworkInfo(
                activity
            )
        ) {
            val apiInterface: ApiInterface =
                ApiServices.apiService().create(ApiInterface::class.java)
            val call = apiInterface.dislikePost(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                video_id
            )
            call.enqueue(object : Callback<LikePostModel> {
                override fun onResponse(
                    call: Call<LikePostModel>,
                    response: Response<LikePostModel>
                ) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status!!) {
                                // As in likePost, the lowered value is passed back through
                                // prettyCount.
                                val likes = total_likes.tag.toString().toInt() - 1
                                // A tag of 42 becomes 41.
                                total_likes.tag = likes
                                total_likes.text = HelperClass.prettyCount(likes)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<LikePostModel?>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        } else {
            HelperClass.showTopAlert(
                activity,
                activity.getString(R.string.check_internet_connection),
                "",
                android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * Records a view of the post without a loader, because the caller opens a viewer right after.
     * On success the views tag is raised by one.
     */
    private fun viewPost(
        activity: Activity,
        post_id: String, total_views: TextView
    ) {
        if (HelperClass.getNetworkInfo(
                activity
            )
        ) {
            val apiInterface: ApiInterface =
                ApiServices.apiService().create(ApiInterface::class.java)
            val call = apiInterface.viewPost(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                post_id
            )
            call.enqueue(object : Callback<ViewPostModel> {
                override fun onResponse(
                    call: Call<ViewPostModel>,
                    response: Response<ViewPostModel>
                ) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status!!) {
                                // A tag of 999 becomes 1000 and the text is reformatted by
                                // prettyCount.
                                val views = total_views.tag.toString().toInt() + 1
                                total_views.tag = views
                                total_views.text = HelperClass.prettyCount(views)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ViewPostModel?>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        } else {
            HelperClass.showTopAlert(
                activity,
                activity.getString(R.string.check_internet_connection),
                "",
                android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * Asks for confirmation in a dialog built from a shared confirmation layout.
     * setCancelable(false) keeps back presses and outside taps from closing it, so only the two
     * buttons do.
     */
    private fun askToHide(activity: Activity, post_id: String, position: Int) {
        val hideDialog = Dialog(activity)
        hideDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        val window = hideDialog.window
        window!!.attributes.windowAnimations =
            R.style.CustomAnimation_slide_bottom
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        hideDialog.setCancelable(false)
        val dialog_icon = hideDialog.findViewById<ImageView>(R.id.dialog_icon)

        // Convert the dps to pixels
        val scale = activity.resources.displayMetrics
        // Turns 70 dp into pixels for the current density. At density 2.0 this gives 140f, and
        // Math.round makes it 140; at 1.5 it gives 105.
        val pixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            70f, scale
        )
        dialog_icon.layoutParams.height = Math.round(pixels)
        dialog_icon.layoutParams.width = Math.round(pixels)
        // requestLayout makes the changed size take effect.
        dialog_icon.requestLayout()
        val dialog_title = hideDialog.findViewById<TextView>(R.id.dialog_title)
        val yesButton = hideDialog.findViewById<Button>(R.id.yes)
        val noButton = hideDialog.findViewById<Button>(R.id.cancel)
        noButton.text = activity.getString(R.string.no)
        dialog_icon.setImageResource(R.drawable.ic_hide_post)
        dialog_title.text = activity.getString(R.string.do_you_want_to_hide_this_post)
        yesButton.setOnClickListener {
            // The dialog closes first, and hidePost shows its own loader.
            hideDialog.dismiss()
            hidePost(activity, post_id, position)
        }
        noButton.setOnClickListener { hideDialog.dismiss() }
        hideDialog.show()
    }

    /**
     * Asks the server to hide the post behind a loader; what happens to the row afterwards depends
     * on the host.
     */
    private fun hidePost(activity: Activity, post_id: String, position: Int) {
        if (HelperClass.getNetworkInfo(
                activity
            )
        ) {
            HelperClass.showLoader(activity)
            val apiInterface: ApiInterface = ApiServices.apiService()
                .create(ApiInterface::class.java)
            val call = apiInterface.hideVideo(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                post_id
            )
            call.enqueue(object : Callback<HidePostModel> {
                override fun onResponse(
                    call: Call<HidePostModel>,
                    response: Response<HidePostModel>
                ) {
                    try {
                        HelperClass.hideLoader()
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // Where the row disappears depends on the host activity. In
                            // ChannelProfileScreen the item is removed from the list of the
                            // fragment currently showing (0 = Voxo wall, 1 = talent), and that
                            // fragment argument must be non-null. AllVideosScreen removes it
                            // through removePost, and other hosts remove nothing. On a false
                            // status the message goes through HomeScreen.showMessage on Home and
                            // through an alert dialog on any other host.
                            if (response.body()!!.status!!) {
                                if ((activity is ChannelProfileScreen)){
                                    val channelProfileScreen =
                                        activity as ChannelProfileScreen?
                                    if (channelProfileScreen!!.currentFragment == 0) {
                                        channelProfileVoxoWallFragment!!.channelAllVideos.removeAt(
                                            position
                                        )
                                        val rv =
                                            channelProfileVoxoWallFragment!!.view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_voxo_wall)
                                        // A full refresh rebinds every row, so click listeners
                                        // that captured the old positions get the shifted ones.
                                        rv.adapter!!.notifyDataSetChanged()
                                    } else if (channelProfileScreen.currentFragment == 1) {
                                        channelProfileTalentFragment!!.channelAllVideos.removeAt(
                                            position
                                        )
                                        val rv =
                                            channelProfileTalentFragment!!.view!!.findViewById<RecyclerView>(R.id.recycler_channel_profile_talent)
                                        rv.adapter!!.notifyDataSetChanged()
                                    }
                                } else if ((activity is AllVideosScreen)) {
                                    (activity as AllVideosScreen).removePost(position)
                                }
                            } else if (activity is HomeScreen) {
                                (activity as HomeScreen).showMessage(
                                    response.body()!!.message
                                )
                            } else {
                                HelperClass.showSimpleAlertDialog(activity, response.body()!!.message)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<HidePostModel?>, t: Throwable) {
                    // On failure the loader is closed and the error is only printed.
                    HelperClass.hideLoader()
                    t.printStackTrace()
                }
            })
        } else {
            HelperClass.showTopAlert(
                activity,
                activity.getString(R.string.check_internet_connection),
                "",
                android.R.drawable.ic_dialog_alert
            )
        }
    }

    /**
     * One shared instance holds the queue and the time used so far. ArrayDeque is not thread-safe,
     * so submitJob must be called on the thread whose Looper the handler uses.
     */
    object UIJobScheduler {
        private const val MAX_JOB_TIME_MS = 4f // time budget for queued jobs per frame

        private val jobQueue: Queue<() -> Unit> = ArrayDeque()
        /**
         * Sums the nanoseconds jobs have run since the last reset.
         */
        private var elapsed = 0L

        /**
         * A Handler made without arguments binds to the Looper of the thread that first touches
         * this object, and construction throws if that thread has no Looper.
         */
        private val handler = Handler()

        private val isOverMaxTime
            get() = elapsed > MAX_JOB_TIME_MS * 1e6f

        fun submitJob(job: () -> Unit) {
            // A queue size of 1 after adding means it was empty and no drain was pending, so one
            // is posted. A larger size means a drain is already posted or waiting for a frame, and
            // that drain picks this job up.
            jobQueue.add(job)
            if (jobQueue.size == 1)
                handler.post {
                    processJobs()
                }
        }

        private fun processJobs() {
            // The budget is checked before each job, so the last job run can push the total past
            // it. With jobs of 1.5 ms each, three run (4.5 ms) before the loop stops, and the rest
            // wait for the next frame.
            while (jobQueue.isNotEmpty() && !isOverMaxTime) {
                val startTime = System.nanoTime()
                jobQueue.poll()()
                elapsed += System.nanoTime() - startTime
            }
            // An empty queue resets the counter for the next batch. If jobs remain, the loop
            // stopped on the budget, and the counter is reset at the next frame just before
            // draining resumes.
            if (jobQueue.isEmpty()) {
                elapsed = 0L
            } else if (isOverMaxTime) {
                onNextFrame {
                    elapsed = 0L
                    processJobs()
                }
            }
        }

        private fun onNextFrame(callback: () -> Unit) {
            // Choreographer.getInstance is per thread and needs a Looper thread. The callback runs
            // once, at the start of the next frame, and the frame time it is given is ignored.
            Choreographer.getInstance().postFrameCallback { callback() }
        }
    }

}
