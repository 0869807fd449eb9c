/*
 * Fills a RecyclerView with a fixed ten rows of the trending-video layout, and holds no list of
 * items, so each row shows only what the layout itself contains. onCreateViewHolder inflates a row
 * and ViewHolder looks up its child views once. onBindViewHolder only attaches a click listener
 * that writes a debug log line.
 */
package com.talmetec.voxo.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.google.android.exoplayer2.ui.SimpleExoPlayerView

import de.hdodenhof.circleimageview.CircleImageView

class TrendingVideosAdapter(
    val context: Context
) : RecyclerView.Adapter<TrendingVideosAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrendingVideosAdapter.ViewHolder {
        // Passing parent with attachToRoot false lets the row's layout params be resolved against
        // the RecyclerView while leaving the adding of the view to RecyclerView itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_trending_videos_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrendingVideosAdapter.ViewHolder, position: Int) {
        try {
            // Setting the listener on each bind replaces the one a reused holder had, so listeners
            // never pile up on one view.
            holder.itemLayout.setOnClickListener {
                Log.d("clicked","Clicked")
            }
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        // The count is a constant ten whatever exists elsewhere, so RecyclerView always asks for
        // rows 0 to 9.
        return 10
    }

    /**
     * Each lookup runs once, when the holder is created, rather than on every bind; an id missing
     * from the inflated layout leaves that field null.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout = view.findViewById<CardView>(R.id.item_layout)
        val postHeading=view.findViewById<CustomTextViewMedium>(R.id.post_heading)
        val imageView = view.findViewById<ImageView>(R.id.image_view)
        val videoView = view.findViewById<SimpleExoPlayerView>(R.id.video_view)
        var progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        var artistName = view.findViewById<CustomTextViewMedium>(R.id.artist_name)
        var postTime = view.findViewById<CustomTextViewMedium>(R.id.post_time)
        var postViews = view.findViewById<CustomTextViewMedium>(R.id.total_views)
        var postDescription = view.findViewById<CustomTextViewRegular>(R.id.description)
        var like_layout = view.findViewById<LinearLayout>(R.id.like_layout)
        var postLikes = view.findViewById<CustomTextViewRegular>(R.id.total_likes)
        var like_icon = view.findViewById<ImageView>(R.id.like_icon)
        var postComments = view.findViewById<CustomTextViewRegular>(R.id.total_comments)
        var totalCommentsLayout = view.findViewById<LinearLayout>(R.id.total_comments_layout)
        var userImage = view.findViewById<CircleImageView>(R.id.user_image)
        var postDetailLayout = view.findViewById<ConstraintLayout>(R.id.post_detail_layout)
        var share_layout = view.findViewById<LinearLayout>(R.id.share_layout)
        var moreOptions = view.findViewById<RelativeLayout>(R.id.moreOptions)
    }
}
