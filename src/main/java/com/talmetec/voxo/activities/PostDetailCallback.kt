/*
 * Fills the single-post detail screen from the server's post-detail reply and wires up its click
 * handlers. On success it takes the first result and sets the text fields. It stores each count
 * twice, raw in the view's tag and formatted in its text. The content type decides whether the
 * image or the player is shown. The handlers call back into SinglePostDetailScreen (viewPost,
 * likePost, dislikePost, initializePlayer) or open FullPostActivity. A 401 logs out. A false
 * status shows a "no longer available" snackbar. Any exception or network failure shows a
 * try-again snackbar.
 */
package com.talmetec.voxo.activities

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.model.single_post_detail.SinglePostDetailModel
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.SimpleExoPlayerView

import de.hdodenhof.circleimageview.CircleImageView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The screen whose views are filled; the Comment, Share, MoreOptions and Channel listeners below
 * are given this callback, so the screen can be reached through this field.
 */
internal class PostDetailCallback(internal val screen: SinglePostDetailScreen) :
    Callback<SinglePostDetailModel?> {

    override fun onResponse(
        call: Call<SinglePostDetailModel?>,
        response: Response<SinglePostDetailModel?>
    ) {
        try {
            // The loader is hidden before anything else, so it goes away whether the reply is a
            // 401, a false status or a body that throws below.
            HelperClass.hideLoader()
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(screen.activity)
            } else {
                // A missing body or status throws here, and the catch at the end turns that into
                // the try-again snackbar.
                val status = response.body()!!.status!!
                if (status) {
                    // Only the first post in result is shown; an empty list throws and ends in the
                    // same catch.
                    val result = response.body()!!.result!![0]
                    screen.findViewById<View>(R.id.post_detail_layout).visibility = View.VISIBLE
                    val postHeading = screen.findViewById<CustomTextViewRegular>(R.id.post_heading)
                    val description = screen.findViewById<CustomTextViewRegular>(R.id.description)
                    postHeading.text = result.title
                    description.text = result.description
                    // Deferred with post() because lineCount is only known once the text has been
                    // laid out. For example, with maxLines 3, text that wraps to 5 lines shows
                    // "Read more" and text that wraps to 2 lines hides it.
                    screen.findViewById<View>(R.id.description)
                        .post {
                            // "Read more" is only offered when the description is cut off
                            val descriptionView =
                                screen.findViewById<CustomTextViewRegular>(R.id.description)
                            screen.findViewById<CustomTextViewMedium>(R.id.readMore).visibility =
                                if (descriptionView.lineCount > descriptionView.maxLines) View.VISIBLE else View.GONE
                        }
                    val userImage = screen.findViewById<CircleImageView>(R.id.user_image)
                    HelperClass.setImage(result.userProfilePic, userImage, screen.activity, 60, 60)
                    val postId: String = result.id!!
                    val totalViews: CustomTextViewRegular = screen.findViewById(R.id.total_views)
                    // viewPost receives the same total_views label whose text and tag are filled
                    // from result.views further down.
                    screen.viewPost(screen.activity, postId, totalViews)
                    val userName = screen.findViewById<CustomTextViewRegular>(R.id.artist_name)
                    userName.text = result.userName
                    val createdAt = result.createdAt
                    // createdAt must not be null; an empty string leaves post_time untouched.
                    // Otherwise it must match the pattern "EE, MMM dd, yyyy hh:mm a" (weekday,
                    // month abbreviation, 12-hour time with AM/PM), or the null millisecond value
                    // throws.
                    if (createdAt!!.isNotEmpty()) {
                        val postTime = screen.findViewById<CustomTextViewRegular>(R.id.post_time)
                        postTime.text = TimeConversionClass.getTimeAgo(
                            HelperClass.convertDateIntoMills(
                                result.createdAt,
                                "EE, MMM dd, yyyy hh:mm a"
                            )!!, screen.activity
                        )
                    }
                    totalViews.text = HelperClass.prettyCount(result.views)
                    // The raw counts kept in the tags are what the like callbacks read and change.
                    // LikePostCallback, for instance, turns the total_likes tag back into an Int
                    // and adds one.
                    totalViews.tag = result.views
                    val likeCounts = screen.findViewById<CustomTextViewRegular>(R.id.total_likes)
                    likeCounts.text = HelperClass.prettyCount(result.likeCounts)
                    likeCounts.tag = result.likeCounts
                    val totalComments =
                        screen.findViewById<CustomTextViewRegular>(R.id.total_comments)
                    totalComments.text = HelperClass.prettyCount(result.commentCounts)
                    totalComments.tag = result.commentCounts
                    // A likeStatus of 1 tints the heart and tags it "liked", and 0 tints it white
                    // and tags it "disliked". A null or any other value leaves the icon and tag as
                    // they were, so a tap on like_layout then calls likePost.
                    if (result.likeStatus != null && result.likeStatus == 1) {
                        screen.findViewById<ImageView>(R.id.like_icon)
                            .setImageResource(R.drawable.ic_like)
                        HelperClass.setVectorImageTint(
                            screen.findViewById<ImageView>(R.id.like_icon),
                            R.color.heart_color,
                            screen.activity)
                        screen.findViewById<ImageView>(R.id.like_icon).tag = "liked"
                    } else if (result.likeStatus != null && result.likeStatus == 0) {
                        screen.findViewById<ImageView>(R.id.like_icon)
                            .setImageResource(R.drawable.ic_like)
                        HelperClass.setVectorImageTint(
                            screen.findViewById<ImageView>(R.id.like_icon),
                            R.color.white,
                            screen.activity)
                        screen.findViewById<ImageView>(R.id.like_icon).tag = "disliked"
                    }
                    // "talent" and "video" both show the player over an INVISIBLE thumbnail, which
                    // keeps its layout space, unlike GONE. Only "talent" loads the thumbnail with
                    // a black placeholder and shows the player controls on a tap of the media
                    // area.
                    if (result.contentType == "talent") {
                        screen.findViewById<ImageView>(R.id.image_view).visibility =
                            View.INVISIBLE
                        screen.findViewById<SimpleExoPlayerView>(R.id.video_view).visibility =
                            View.VISIBLE
                        HelperClass.setSquareImageBlackPlaceHolder(
                            result.thumbnail,
                            screen.findViewById<ImageView>(R.id.image_view),
                            screen.activity
                        )
                        screen.findViewById<AspectRatioFrameLayout>(R.id.mediaContainer)
                            .setOnClickListener {
                                screen.findViewById<SimpleExoPlayerView>(R.id.video_view)
                                    .showController()
                            }
                        screen.initializePlayer(result.contentUrl!!)
                    } else if (result.contentType == "image") {
                        screen.findViewById<ImageView>(R.id.image_view).visibility = View.VISIBLE
                        screen.findViewById<SimpleExoPlayerView>(R.id.video_view).visibility =
                            View.GONE
                        HelperClass.setSquareImage(
                            result.contentUrl,
                            screen.findViewById<ImageView>(R.id.image_view),
                            screen.activity,
                            640,
                            480
                        )
                        // Tapping an image post opens a dialog holding a new ImageView loaded from
                        // the same URL at 640x480; an empty contentUrl makes the tap do nothing.
                        screen.findViewById<AspectRatioFrameLayout>(R.id.mediaContainer)
                            .setOnClickListener {
                                if (result.contentUrl!!.isEmpty()) {
                                    return@setOnClickListener
                                }
                                val builder: AlertDialog.Builder =
                                    AlertDialog.Builder(screen.activity)
                                builder.setTitle("")
                                val input = ImageView(screen.activity)
                                HelperClass.setSquareImage(
                                    result.contentUrl.toString(),
                                    input,
                                    screen.activity, 640, 480
                                )
                                builder.setView(input)
                                builder.create().show()
                            }
                    } else if (result.contentType == "video") {
                        screen.findViewById<ImageView>(R.id.image_view).visibility =
                            View.INVISIBLE
                        screen.findViewById<SimpleExoPlayerView>(R.id.video_view).visibility =
                            View.VISIBLE
                        HelperClass.setSquareImage(
                            result.thumbnail,
                            screen.findViewById<ImageView>(R.id.image_view),
                            screen.activity
                        )
                        // contentUrl must not be null for video posts, since the player is started
                        // from it right away.
                        screen.initializePlayer(result.contentUrl!!)
                    } else {
                        // An unknown content type is shown raw in a toast and no media is set up,
                        // but all the handlers below are still attached.
                        HelperClass.toast(screen.activity, result.contentType)
                    }
                    // Like or dislike is decided by the icon's tag at tap time, not by likeStatus
                    // at load time, so it follows the tag that the like and dislike callbacks
                    // change.
                    screen.findViewById<LinearLayout>(R.id.like_layout)
                        .setOnClickListener {
                            if (screen.findViewById<ImageView>(R.id.like_icon).tag == "liked") {
                                screen.dislikePost(
                                    screen.activity, result.id!!,
                                    screen.findViewById<CustomTextViewRegular>(
                                        R.id.total_likes
                                    ),
                                    screen.findViewById<ImageView>(R.id.like_icon)
                                )
                            } else {
                                screen.likePost(
                                    screen.activity, result.id!!,
                                    screen.findViewById(R.id.total_likes),
                                    screen.findViewById(R.id.like_icon)
                                )
                            }
                        }
                    screen.findViewById<LinearLayout>(R.id.total_comments_layout)
                        .setOnClickListener(CommentClickListener(this, result))
                    screen.findViewById<LinearLayout>(R.id.share_layout)
                        .setOnClickListener(ShareClickListener(this, result))
                    screen.findViewById<RelativeLayout>(R.id.moreOptions)
                        .setOnClickListener(MoreOptionsClickListener(this, result))
                    // The extras keys mix local constants with literals; each has to match the
                    // name FullPostActivity looks up. The user and post ids must be decimal
                    // strings, since toInt() throws on anything else.
                    screen.findViewById<CustomTextViewMedium>(R.id.readMore)
                        .setOnClickListener {
                            val POST_HEADING = "post_heading"
                            val CLOUD_URL = "cloud_url"
                            val CONTENT_TYPE = "content_type"
                            val POST_ID = "post_id"
                            val intent = Intent(screen.activity, FullPostActivity::class.java)
                            intent.putExtra(POST_HEADING, result.title)
                            intent.putExtra("des", result.description)
                            intent.putExtra("post_time", result.createdAt)
                            intent.putExtra("likecount", result.likeCounts)
                            intent.putExtra("totalcm", result.commentCounts)
                            intent.putExtra("views", result.views)
                            intent.putExtra(CONTENT_TYPE, result.contentType)
                            intent.putExtra(CLOUD_URL, result.contentUrl)
                            intent.putExtra("thumnail", result.thumbnail)
                            intent.putExtra("user_id", result.userId!!.toInt())
                            intent.putExtra(POST_ID, result.id!!.toInt())
                            intent.putExtra("likeStatus", result.likeStatus)
                            screen.activity!!.startActivity(intent)
                        }
                    screen.findViewById<CircleImageView>(R.id.user_image)
                        .setOnClickListener(ChannelClickListener(this, result))
                    screen.findViewById<CustomTextViewRegular>(R.id.post_heading)
                        .setOnClickListener {
                            // The heading and the time/views row open FullPostActivity with the
                            // same extras as "Read more".
                            screen.findViewById<CustomTextViewMedium>(R.id.readMore).callOnClick()
                        }
                    screen.findViewById<LinearLayout>(R.id.time_and_views_layout)
                        .setOnClickListener {
                            screen.findViewById<CustomTextViewMedium>(R.id.readMore).callOnClick()
                        }
                } else {
                    // On a false status, post_detail_layout is not made visible on this path and
                    // no handlers are attached; only the snackbar appears.
                    HelperClass.snackbar(
                        screen.activity,
                        screen.findViewById<LinearLayout>(R.id.main_layout),
                        screen.activity.getString(R.string.post_no_longer_available)
                    )
                }
            }
        } catch (e: Exception) {
            // Catches null bodies, an empty result list, a missing id or createdAt, and date
            // parsing that yields null.
            e.printStackTrace()
            HelperClass.snackbar(
                screen.activity,
                screen.findViewById<LinearLayout>(R.id.main_layout),
                screen.activity.getString(R.string.try_again)
            )
        }
    }

    /**
     * Network or conversion failure: the loader is hidden and the user is asked to try again, with
     * the screen left unfilled.
     */
    override fun onFailure(call: Call<SinglePostDetailModel?>, t: Throwable) {
        t.printStackTrace()
        HelperClass.hideLoader()
        HelperClass.snackbar(
            screen.activity,
            screen.findViewById<LinearLayout>(R.id.main_layout),
            screen.activity.getString(R.string.try_again)
        )
    }
}
