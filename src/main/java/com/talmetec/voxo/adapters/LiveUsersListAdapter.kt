/*
 * Lists live streams by user, with avatar, cover image, name and a status marker, and opens a
 * stream when its row is tapped. onBindViewHolder branches on the row's status. Status 0 shows a
 * live icon and plays the stream inside the app. Status 1 shows how long ago the stream started
 * and hands its link to an outside player through an implicit intent. Before either branch runs,
 * the shared MyPlayer is released, so any playback it holds stops when a row is tapped.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.live_streaming.WatchLiveStreamingScreen
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.MyPlayer
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.model.live_users_list_model.Result
import de.hdodenhof.circleimageview.CircleImageView

class LiveUsersListAdapter(
    val activity: Activity,
    val liveUsersList: ArrayList<Result>
) :
    RecyclerView.Adapter<LiveUsersListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveUsersListAdapter.ViewHolder {
        val itemView = LayoutInflater.from(activity)
            .inflate(R.layout.item_live_users_list_adapter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return liveUsersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {

            val current = liveUsersList[position]

            //  setting user image
            HelperClass.setSquareImage(current.userPic, holder.userImage, activity)

            //  setting stream cover image
            HelperClass.setSquareImage(current.thumbnail, holder.streamCoverImage, activity)

            //  setting user name
            holder.userName.text = current.username

           // Status 0 shows only the live icon and status 1 only the elapsed time; any other value
           // leaves both views as this holder last set them.
           if (current.status == 0){
               holder.live_icon.visibility = View.VISIBLE
               holder.liveTime.visibility = View.GONE
           }else if (current.status == 1){
               holder.live_icon.visibility = View.GONE
               // created_at is parsed with the pattern of short weekday, short month, day, year
               // and 12-hour time with an AM/PM marker, and getTimeAgo turns those milliseconds
               // into relative text.
               holder.liveTime.visibility = View.VISIBLE

               //  setting live started time
               holder.liveTime.text = TimeConversionClass.getTimeAgo(
                   HelperClass.convertDateIntoMills(
                       current.created_at,
                       "EE, MMM dd, yyyy hh:mm a"
                   ), activity
               )
           }

            //  on clicking item
            holder.item_layout.setOnClickListener(object: View.OnClickListener{
                // The listener uses the current captured at bind time, so it acts on the stream
                // this holder showed when it was last bound.
                override fun onClick(v: View?) {

                    /** stopping my player */
                    MyPlayer.releaseMyPlayer(true)

                    // For any status other than 0 or 1, a tap only releases the player and opens
                    // nothing.
                    if (current.status == 0){
                        val intent = Intent(activity, WatchLiveStreamingScreen::class.java)
                        intent.putExtra("LIVE_STREAMING_LINK", current.hlsUrl)
                        intent.putExtra("LIVE_STREAMING_ID", current.liveStremingId)
                        activity.startActivity(intent)
                    }else if (current.status == 1){
                        // startActivity throws ActivityNotFoundException when no installed app
                        // accepts this URI with the video/flv type, and the user then gets an
                        // alert instead of a crash.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // FLAG_ACTIVITY_NEW_TASK starts the outside player in a task of its
                            // own.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.setDataAndType(Uri.parse(current.hlsUrl), "video/flv")
                            activity.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                            HelperClass.showSimpleAlertDialog(
                                activity,
                                "Device is not supporting this format."
                            )
                        }
                    }

                }

            })


        } catch (e: Exception) {
            // Binding errors are printed, and the row keeps whatever the steps before the failing
            // one had already set.
            e.printStackTrace()
        }

    }


    /**
     * userImage is typed as CircleImageView, so the layout must declare that view class at
     * R.id.userImage or the cast fails when the holder is built.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val item_layout = view.findViewById<ViewGroup>(R.id.item_layout)
        val userImage = view.findViewById<CircleImageView>(R.id.userImage)
        val streamCoverImage = view.findViewById<ImageView>(R.id.streamCoverImage)
        val userName = view.findViewById<TextView>(R.id.userName)
        val live_icon = view.findViewById<TextView>(R.id.liveIcon)
        val liveTime = view.findViewById<TextView>(R.id.liveTime)

    }
}
