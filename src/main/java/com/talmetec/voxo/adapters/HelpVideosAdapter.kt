/*
 * Shows help videos as rows of thumbnail, title and description, and opens the tapped video in
 * VideoViewerScreen. Rows are inflated in onCreateViewHolder, their views are found once in
 * ViewHolder, and onBindViewHolder fills them from helpVideos. The adapter reads the caller's list
 * directly, so its count follows that list.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.VideoViewerScreen
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.help_videos_model.Result

class HelpVideosAdapter (val activity: Activity, val helpVideos: ArrayList<Result>) : RecyclerView.Adapter<HelpVideosAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_help_videos, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return helpVideos.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {

            val current = helpVideos[position]

            //  setting thumbnail
            HelperClass.setImage(current.thumbnail, holder.image, R.drawable.ic_black_shape_placeholder, 100, 200)

            //  setting title
            holder.title.text = current.title

            //  setting description
            holder.description.text = current.description

            //  onClickingItem
            holder.item_layout.setOnClickListener {
                // The clicked video's hls link travels in a Bundle under the key VIDEO_LINK, and
                // the viewer screen finds it only under that same key.
                val intent = Intent(activity, VideoViewerScreen::class.java)
                val bundle = Bundle()
                bundle.putString("VIDEO_LINK", current.hls)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }

        } catch (e: Exception) {
            // Errors during binding are printed, and the row keeps whatever the steps before the
            // failure had already set.
            e.printStackTrace()
        }
    }

    /**
     * Views are looked up once per inflated row and reused each time the holder is rebound.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val item_layout = view.findViewById<ViewGroup>(R.id.item_layout)
        val image = view.findViewById<ImageView>(R.id.image)
        val title = view.findViewById<TextView>(R.id.title)
        val description = view.findViewById<TextView>(R.id.description)

    }
}
