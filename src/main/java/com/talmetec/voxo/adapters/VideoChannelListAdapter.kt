/*
 * Shows channel entries, each with a thumbnail, title and description, and opens VideoViewerScreen
 * for the tapped entry. Count and binding both read the mutable videoList directly, so a caller
 * that changes the list must notify the adapter itself. onBindViewHolder copies the Result at the
 * bound position into the holder's views and passes that entry's contentUrl under the key
 * VIDEO_LINK.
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
import com.talmetec.voxo.model.streaming_channels_list_model.Result

class VideoChannelListAdapter(
    val activity:Activity,
    var videoList:ArrayList<Result>
):RecyclerView.Adapter<VideoChannelListAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_video_channel_list_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemId(position: Int): Long {
        // Returns the base Adapter's value, so rows have no stable ids.
        return super.getItemId(position)
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An index error or any other failure while binding is caught and printed, which can leave
        // the row showing the values of the item it held before.
        try {
            val current=videoList[position]
            HelperClass.setSquareImage(
                current.thumbnail, holder.image, activity, 80, 120
            )
            holder.post_title.text = current.title
            holder.post_description.text = current.description

            // current is captured at bind time, so a tap opens the entry most recently bound to
            // this holder.
            holder.item_layout.setOnClickListener {
                val intent = Intent(activity, VideoViewerScreen::class.java)
                val bundle = Bundle()
                bundle.putString("VIDEO_LINK", current.contentUrl)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_layout      = view.findViewById<ViewGroup>(R.id.item_layout)
        val image            = view.findViewById<ImageView>(R.id.image)
        val play_icon            = view.findViewById<ImageView>(R.id.play_icon)
        val post_title       = view.findViewById<TextView>(R.id.post_title)
        val post_description = view.findViewById<TextView>(R.id.post_description)
    }
}
