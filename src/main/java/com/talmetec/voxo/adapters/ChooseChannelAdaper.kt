/*
 * Lists the channels a user can pick and sends the chosen channel id back to the screen that hosts
 * the list. onCreateViewHolder inflates one row and ViewHolder looks up its views once.
 * onBindViewHolder then fills those views from the Result at that position and attaches a click
 * listener. The adapter reads the caller's channelsList directly, so its item count follows
 * whatever that list holds.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.ShareYoutubeVideoScreen
import com.talmetec.voxo.activities.UploadFormScreen
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.model.search_channel_model.Result

/**
 * Adapter for picking a channel. A click acts when the host activity is an UploadFormScreen or a
 * ShareYoutubeVideoScreen, which then starts uploading with that row's channel id.
 */
class ChooseChannelAdaper (val activity: Activity, val channelsList: ArrayList<Result>) : RecyclerView.Adapter<ChooseChannelAdaper.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseChannelAdaper.ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_choose_channel_adapter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return channelsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {

            val current = channelsList[position]

            //  setting user default channel
            if (current.id == HelperClass.getUserDefaultChannelId(activity)){
                holder.default_channel_icon.visibility = View.VISIBLE
            }else{
                holder.default_channel_icon.visibility = View.GONE
            }

            //  setting channel logo
            HelperClass.setSquareImage(current.profilePic, holder.channel_logo, activity)

            //  setting channel name
            holder.channel_name.text = current.name

            //  setting channel category name
            holder.channel_category.text = current.category

            //  setting channel subscriber
            holder.channel_subscriber.text = HelperClass.prettyCount(current.subscriber, "subscribers")
            //  setting channel created
            holder.channel_created_time.text = TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(current.updatedAt, "EE, MMM dd, yyyy hh:mm a"), activity)

            /** on clicking on specific item */
            holder.item_layout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // A host of any other type gets no action from a click.
                    if (activity is UploadFormScreen){
                        (activity as UploadFormScreen).startUploading(current.id)
                    }else if (activity is ShareYoutubeVideoScreen){
                        (activity as ShareYoutubeVideoScreen).startUploading(current.id)
                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Views are found once when the row is inflated and reused on every rebind of this holder.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val item_layout = view.findViewById<ViewGroup>(R.id.item_layout)

        val channel_logo = view.findViewById<ImageView>(R.id.channel_logo)
        val channel_name = view.findViewById<TextView>(R.id.channel_name)
        val channel_category = view.findViewById<TextView>(R.id.channel_category)
        val channel_subscriber = view.findViewById<TextView>(R.id.channel_subscriber)
        val channel_created_time = view.findViewById<TextView>(R.id.channel_created_time)
        val default_channel_icon = view.findViewById<ImageView>(R.id.default_channel_icon)

    }
}
