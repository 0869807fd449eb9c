/*
 * Turns a list of channel search results into RecyclerView rows showing each channel's picture,
 * name and subscriber count, and marks the user's default channel with an icon. Tapping a row
 * opens MyProfileScreen when the channel belongs to the signed-in user and ChannelProfileScreen
 * otherwise, passing the channel id under "CHANNEL_ID". The adapter reads the list passed in
 * directly, so the owner must change that list and notify the adapter to update rows.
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
import com.talmetec.voxo.activities.ChannelProfileScreen
import com.talmetec.voxo.activities.LibraryScreen
import com.talmetec.voxo.activities.MyProfileScreen
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.search_channel_model.Result

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_all_searched_channels_adapter.view.*

class AllSearchedChannelsAdapter(val activity: Activity, val allSearchedChannels: ArrayList<Result>) :
    RecyclerView.Adapter<AllSearchedChannelsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(netParent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_all_searched_channels_adapter, netParent, false)
        return ViewHolder(view)
    }

    // Any exception while binding is printed and swallowed, so one bad item leaves its row partly
    // filled instead of crashing the list.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val current = allSearchedChannels[position]
            HelperClass.setSquareImage(current.profilePic, holder.channel_cover, activity, 120, 120)
            holder.channel_name.text = current.name

            //Hide subscriber because this is library screen
            if (activity is LibraryScreen) {
                // The activity is fixed for the adapter's lifetime, so inside a LibraryScreen
                // every row hides the count while keeping its space.
                holder.channel_subscribers.visibility = View.INVISIBLE
            }

            //Check if default channel then show default icon on this channel
            if (current.id == HelperClass.getUserDefaultChannelId(activity)) {
                // Both branches set visibility so a recycled row never keeps the icon from a
                // channel it showed earlier.
                holder.default_channel_icon.visibility = View.VISIBLE
            } else {
                holder.default_channel_icon.visibility = View.GONE
            }


            // The count is formatted with the localized "subscribers" label, and the text is set
            // even when the view was hidden above.
            holder.channel_subscribers.text = HelperClass.prettyCount(
                current.subscriber,
                activity.getString(R.string.subscribers)
            )
            holder.item_layout.setOnClickListener {
                // Matching the channel's owner id against the stored user id decides whether the
                // viewer is looking at their own channel.
                if (current.user_id == HelperClass.getUserID(activity)) {
                    val intent = Intent(activity, MyProfileScreen::class.java)
                    val bundle = Bundle()
                    bundle.putString("CHANNEL_ID", current.id)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                } else {
                    val intent = Intent(activity, ChannelProfileScreen::class.java)
                    val bundle = Bundle()
                    bundle.putString("CHANNEL_ID", current.id)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return allSearchedChannels.size
    }


    // Views are looked up once per holder, so binding does not search the row layout again.
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val channel_cover: CircleImageView = view.channel_cover
        val channel_name: TextView = view.channel_name
        val item_layout: ViewGroup = view.item_layout
        val channel_subscribers: TextView = view.channel_subscribers
        val default_channel_icon: ImageView = view.default_channel_icon
    }

}
