/*
 * Shows the entries of a playlist in a RecyclerView and lets the user remove them. Each row shows
 * either the video's details or a "deleted" label. Removing an entry runs through four steps in
 * order: a tap on the row's options opens a popup, the popup opens a confirmation dialog, and the
 * dialog starts the server request. If the request succeeds, the entry leaves the host screen's
 * list and a broadcast goes out. Every removal path casts the activity to MyPlaylistVideoScreen,
 * so the adapter relies on that screen as its host.
 */
package com.talmetec.voxo.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.MyPlaylistVideoScreen
import com.talmetec.voxo.activities.VideoViewerScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.my_playlist_model.Result
import com.talmetec.voxo.model.remove_from_playlist_model.RemoveFromPlaylistModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.roundToInt

/**
 * The activity serves as the inflation context, the launcher for the video screen and the host
 * whose list and views change after a removal. myPlaylistVideos is the list that is bound and
 * counted.
 */
public class MyPlaylistVideoAdapter(
    val activity: Activity,
    var myPlaylistVideos: ArrayList<Result>
) : RecyclerView.Adapter<MyPlaylistVideoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row the parent's layout params but lets
        // RecyclerView attach it.
        val view: View =
            LayoutInflater.from(activity).inflate(R.layout.item_my_playlist_video_adapter, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An exception while binding is printed, and the row keeps whatever was bound before the
        // failure.
        try {
            val myPlaylist = myPlaylistVideos[position]

            if (myPlaylist.videoUrl.isNotBlank()) {
                HelperClass.setImage(
                    myPlaylist.thumbnail,
                    holder.image,
                    R.drawable.ic_black_shape_placeholder
                )
                holder.video_detail_layout.visibility = View.VISIBLE
                holder.post_title.text = myPlaylist.videoTitle
                holder.post_description.text = myPlaylist.description
                holder.name.text = myPlaylist.userName
                // createdAt is parsed with the pattern "EE, MMM dd, yyyy hh:mm a" into
                // milliseconds, and that value is turned into the relative time text.
                holder.time.text = TimeConversionClass.getTimeAgo(
                    HelperClass.convertDateIntoMills(myPlaylist.createdAt, "EE, MMM dd, yyyy hh:mm a"),
                    activity
                )
                holder.views.text = "${myPlaylist.views.toInt()} views"

                holder.moreOptions.setOnClickListener {
                    // The row's position at the time of the tap is carried through to the removal.
                    showPostOptions(holder.moreOptionsIcon, activity, myPlaylist.id, holder.adapterPosition)
                }

                // Tapping the row opens VideoViewerScreen with the URL under the key "VIDEO_LINK".
                holder.item_layout.setOnClickListener {
                    val intent = Intent(activity, VideoViewerScreen::class.java)
                    val bundle = Bundle()
                    bundle.putString("VIDEO_LINK", myPlaylist.videoUrl)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }
            } else {
                // the video of this entry no longer exists
                holder.video_detail_layout.visibility = View.GONE
                holder.post_title.text = activity.getString(R.string.deleted)
                // Clearing the listener stops a recycled row from still opening the video it
                // showed before.
                holder.item_layout.setOnClickListener(null)

                // The options stay active on deleted entries, so they can still be removed.
                holder.moreOptions.setOnClickListener {
                    showPostOptions(holder.moreOptionsIcon, activity, myPlaylist.id, holder.adapterPosition)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return myPlaylistVideos.size
    }

    /**
     * The child views are looked up once per holder and reused on every bind.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_layout: ViewGroup = itemView.findViewById(R.id.item_layout)
        val image: ImageView = itemView.findViewById(R.id.image)
        val play_icon: ImageView = itemView.findViewById(R.id.play_icon)
        val post_title: TextView = itemView.findViewById(R.id.post_title)
        val post_description: TextView = itemView.findViewById(R.id.post_description)
        val name: TextView = itemView.findViewById(R.id.name)
        val time: TextView = itemView.findViewById(R.id.time)
        val views: TextView = itemView.findViewById(R.id.views)
        val moreOptions: ViewGroup = itemView.findViewById(R.id.moreOptions)
        val moreOptionsIcon: ImageView = itemView.findViewById(R.id.moreOptionsIcon)
        val video_detail_layout: ViewGroup = itemView.findViewById(R.id.video_detail_layout)
    }

    /**
     * Only the anchor's position is used from the row. postId and position are passed on unchanged
     * to the confirmation step.
     */
    private fun showPostOptions(
        anchor: View,
        activity: Activity,
        postId: String,
        position: Int
    ) {
        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The popup has no parent view yet, so it is inflated with a null root. The last
        // PopupWindow argument makes it focusable.
        val popupView = layoutInflater.inflate(R.layout.remove_post_pop_up, null)
        val title: TextView = popupView.findViewById(R.id.title)
        val removeLayout: ViewGroup = popupView.findViewById(R.id.remove_layout)
        title.text = activity.getString(R.string.remove_from_playlist)
        val popupWindow =
            PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        popupWindow.showAsDropDown(anchor, -310, -10)
        // The confirmation dialog is built and shown first, and then the popup closes.
        removeLayout.setOnClickListener {
            askToRemove(postId, position)
            popupWindow.dismiss()
        }
    }

    /**
     * The dialog is not cancelable, so only its two buttons can close it. mDialog.window!! throws
     * if the dialog has no window.
     */
    private fun askToRemove(postId: String, position: Int) {
        val mDialog = Dialog(activity)
        mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        val window = mDialog.window!!
        val wlp = window.attributes
        wlp.windowAnimations = R.style.CustomAnimation_slide_bottom
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.setCancelable(false)

        val dialogIcon = mDialog.findViewById<ImageView>(R.id.dialog_icon)
        val dialogTitle = mDialog.findViewById<TextView>(R.id.dialog_title)
        val yes = mDialog.findViewById<Button>(R.id.yes)
        val cancel = mDialog.findViewById<Button>(R.id.cancel)

        cancel.text = activity.getString(R.string.no)

        // 70 is treated as dp and converted to pixels for the screen density. For example, at
        // density 3.0 it becomes 210f, which rounds to 210 px for both the width and the height.
        val pxHeight = 70f
        val pixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, pxHeight,
            activity.resources.displayMetrics
        )
        dialogIcon.layoutParams.height = pixels.roundToInt()
        dialogIcon.layoutParams.width = pixels.roundToInt()
        dialogIcon.requestLayout()

        dialogIcon.setImageResource(R.drawable.ic_delete_confirmation)
        dialogTitle.text = activity.getString(R.string.do_you_want_to_remove_this_from_playlist)

        // The request starts before the dialog closes. The result is reported later through a
        // snackbar on the host screen.
        yes.setOnClickListener {
            removeFromPlaylist(postId, position)
            mDialog.dismiss()
        }

        cancel.setOnClickListener {

            mDialog.dismiss()
        }

        mDialog.show()
    }

    private fun removeFromPlaylist(postId: String, position: Int) {
        // When the device is offline, no request is sent and only a message is shown. When it is
        // online, the loader is shown, and both callbacks hide it first.
        val connected = HelperClass.getNetworkInfo(activity)
        if (connected) {
            HelperClass.showLoader(activity)

            // The request sends a form-urlencoded content type, the stored auth token and the
            // entry id. enqueue runs it asynchronously, and Retrofit on Android delivers the
            // callbacks on the main thread.
            ApiServices.apiService().create(ApiInterface::class.java)
                .removeFromPlaylist(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    postId
                )
                .enqueue(object : Callback<RemoveFromPlaylistModel> {
                    override fun onResponse(
                        call: Call<RemoveFromPlaylistModel>,
                        response: Response<RemoveFromPlaylistModel>
                    ) {
                        try {
                            HelperClass.hideLoader()
                            // A 401 reply logs the user out without showing a snackbar.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // The server's message is shown whatever status it reports. If the
                                // body is null, the !! throws and the catch below shows the retry
                                // message instead.
                                HelperClass.snackbar(
                                    activity,
                                    (activity as MyPlaylistVideoScreen).main_layout,
                                    response.body()!!.message
                                )
                                // A true status removes the entry at the position captured at tap
                                // time from the screen's list. notifyItemRemoved then updates only
                                // that row.
                                if (response.body()!!.status) {
                                    (activity as MyPlaylistVideoScreen).myPlaylistVideos.removeAt(position)
                                    notifyItemRemoved(position)
                                    // Once the last entry is gone, the list is hidden and the
                                    // no-data view is shown in its place.
                                    if ((activity as MyPlaylistVideoScreen).myPlaylistVideos.isEmpty()) {
                                        activity.findViewById<RecyclerView>(R.id.recycler_my_playlist).visibility =
                                            View.GONE
                                        activity.findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =
                                            View.VISIBLE
                                    }

                                    // let listeners know that an entry was removed from the playlist
                                    val removedFromPlaylistIntent = Intent("REMOVED_FROM_PLAYLIST")
                                    activity.sendBroadcast(removedFromPlaylistIntent)
                                }
                            }
                        } catch (e: Exception) {
                            // Any error while handling the reply ends here, such as a null body or
                            // a failed cast. The loader was already hidden at the start of the
                            // try.
                            e.printStackTrace()

                            HelperClass.snackbar(
                                activity,
                                (activity as MyPlaylistVideoScreen).main_layout,
                                activity.getString(R.string.try_again)
                            )
                        }
                    }

                    // Retrofit calls this when the request fails, for example on a network error
                    // or a response that cannot be converted. The user is asked to try again.
                    override fun onFailure(call: Call<RemoveFromPlaylistModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(
                            activity,
                            (activity as MyPlaylistVideoScreen).main_layout,
                            activity.getString(R.string.try_again)
                        )
                    }
                })
        } else {
            // The cast to MyPlaylistVideoScreen here is outside any try, so a different host
            // activity would throw a ClassCastException.
            HelperClass.snackbar(
                activity,
                (activity as MyPlaylistVideoScreen).main_layout,
                activity.getString(R.string.check_internet_connection)
            )
        }
    }
}
