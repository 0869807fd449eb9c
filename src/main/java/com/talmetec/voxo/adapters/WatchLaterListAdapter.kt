/*
 * Shows the user's watch-later posts in a RecyclerView and lets each one be removed from that
 * list. Each row is bound from a Result: the content type picks the thumbnail, the play icon and
 * the screen a tap opens. Removal runs in three steps: the row's options popup opens a
 * confirmation dialog, which sends a network call. On success that call deletes the item from the
 * hosting WatchLaterScreen's list and notifies the adapter. The adapter must be hosted by
 * WatchLaterScreen, because the response handlers cast the activity to it.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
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
import com.talmetec.voxo.activities.FullScreenImageViewer
import com.talmetec.voxo.activities.VideoViewerScreen
import com.talmetec.voxo.activities.WatchLaterScreen
import com.talmetec.voxo.activities.YoutubeVideoActivity
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.remove_from_playlist_model.RemoveFromPlaylistModel
import com.talmetec.voxo.model.watch_later_list_model.Result

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * watchLaterList is only read here; removal edits WatchLaterScreen.watchLaterList, so the screen
 * must pass that same ArrayList for getItemCount and notifyItemRemoved to stay in step.
 */
class WatchLaterListAdapter(val activity: Activity, val watchLaterList: ArrayList<Result>):
RecyclerView.Adapter<WatchLaterListAdapter.ViewHolder>(){
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder{
         return ViewHolder(
             LayoutInflater.from(activity).inflate(R.layout.item_watch_later_adapter, parent, false))
     }

     /**
      * Sets every row field on each bind, because holders are recycled and would otherwise keep
      * the previous item's text, image and listeners. The whole body is wrapped in one try, so any
      * exception is printed and binding stops, leaving fields set before the failure.
      */
     override fun onBindViewHolder(holder: ViewHolder, position: Int){
            try{
                val current = watchLaterList[position]
                holder.post_title.text = current.title
                holder.post_description.text = current.description
                holder.name.text = current.userName
                // The pattern must match the server's createdAt format exactly for the conversion
                // to milliseconds to succeed.
                holder.time.text = TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(current.createdAt, "EE, MMM dd, yyyy hh:mm a"), activity)
                // This default label is overwritten below for youtube_link items with "youtube",
                // "facebook" or the link's host name.
                holder.views.text = current.views.toInt().toString() + " views"
                // A blank content means the post is gone: the else branch hides the media block
                // and shows the "deleted" title instead.
                if(current.content.isNotBlank()){
                    holder.video_detail_layout.visibility = View.VISIBLE

                    // Video and talent posts show a server thumbnail with a play icon. Unlisted
                    // types, such as image, hide the icon and load content itself as the picture.
                    when {
                        current.content_type == "video" -> {
                            holder.play_icon.visibility = View.VISIBLE
                            HelperClass.setSquareImageBlackPlaceHolder(current.thumbnail, holder.image, activity, 90, 90)
                        }
                        current.content_type == "talent" -> {
                            holder.play_icon.visibility = View.VISIBLE
                            HelperClass.setSquareImageBlackPlaceHolder(current.thumbnail, holder.image, activity, 90, 90)
                        }
                        current.content_type == "youtube_link" -> {
                            holder.play_icon.visibility = View.VISIBLE
                            when {
                                // Only short youtu.be links are matched here; other YouTube URLs
                                // fall through to the separator branch below.
                                current.content.contains("youtu.be") -> {
                                    val videoId = HelperClass.getYouTubeId(current.content)
                                    if(videoId != null) {
                                        // The thumbnail is built from the extracted id, so no
                                        // server thumbnail is needed; if no id is found, the
                                        // placeholder is shown instead.
                                        HelperClass.setSquareImageBlackPlaceHolder("https://img.youtube.com/vi/$videoId/hqdefault.jpg", holder.image, activity, 90, 90)
                                    }
                                    else
                                        HelperClass.setSquareImageBlackPlaceHolder(null, holder.image, activity, 90, 90)

                                    holder.views.text = "youtube"
                                }


                                current.content.contains("https://www.facebook.com/") || current.content.contains("https://m.facebook.com/") -> {
                                    // Facebook links have no title of their own, so the raw URL
                                    // replaces the post title for this row.
                                    holder.post_title.text = current.content
                                    holder.image.setImageDrawable(activity.resources.getDrawable(R.drawable.facebook_icon, activity.theme));
                                    holder.views.text = "facebook"
                                }
                                else -> {
                                    // Other links carry the URL and its thumbnail joined by a separator
                                    val ss = current.content.split("voxo%#%thumb")
                                    // With no separator present, split returns the whole string as
                                    // ss[0], and getOrNull(1) yields null, which falls back to the
                                    // placeholder image.
                                    holder.views.text = HelperClass.getHostName(ss[0])
                                    HelperClass.setSquareImageBlackPlaceHolder(ss.getOrNull(1), holder.image, activity, 90, 90)
                                }
                            }
                        }
                        else -> {
                            holder.play_icon.visibility = View.GONE
                            HelperClass.setSquareImage(current.content, holder.image, activity)
                        }
                    }

                    // The listener reads holder.adapterPosition at tap time, not bind time, so
                    // earlier removals that shifted rows are taken into account.
                    holder.moreOptions.setOnClickListener {
                        showPostOptions(holder.moreOptionsIcon, activity, current.id, holder.adapterPosition )
                    }

                    // The when has no else, so a content type not listed here makes the row ignore
                    // taps.
                    holder.item_layout.setOnClickListener {
                        when {
                            current.content_type == "video" -> {
                                // Video and talent posts both open VideoViewerScreen with the
                                // content URL under "VIDEO_LINK".
                                val intent = Intent(activity, VideoViewerScreen::class.java)
                                val bundle = Bundle()
                                bundle.putString("VIDEO_LINK", current.content)
                                intent.putExtras(bundle)
                                activity.startActivity(intent)
                            }
                            current.content_type == "image" -> {
                                val intent = Intent(activity, FullScreenImageViewer::class.java)
                                intent.putExtra("image", current.content)
                                // "from" = "server" tells FullScreenImageViewer that image is a
                                // remote URL.
                                intent.putExtra("from", "server")
                                activity.startActivity(intent)
                            }
                            current.content_type == "talent" -> {
                                val intent = Intent(activity, VideoViewerScreen::class.java)
                                val bundle = Bundle()
                                bundle.putString("VIDEO_LINK", current.content)
                                intent.putExtras(bundle)
                                activity.startActivity(intent)
                            }
                            current.content_type == "youtube_link" -> {

                                if(current.content.contains("youtu.be")){
                                    val intent = Intent(activity, YoutubeVideoActivity::class.java)
                                    val bundle = Bundle()
                                    bundle.putString("VIDEO_LINK", current.content)
                                    intent.putExtras(bundle)
                                    activity.startActivity(intent)
                                }
                                else if(current.content.contains("https://www.facebook.com/") || current.content.contains("https://m.facebook.com/")){
                                    // Facebook links are handed to HelperClass.openUrl rather than
                                    // an in-app player.
                                    HelperClass.openUrl(current.content, activity)
                                }
                                else{
                                    // Only the URL part before the separator is opened; the
                                    // thumbnail part is dropped.
                                    val ss = current.content.split("voxo%#%thumb")
                                    HelperClass.openUrl(ss[0], activity)
                                }
                            }
                        }
                    }
                }
                else{
                    holder.video_detail_layout.visibility = View.GONE
                    holder.post_title.text = activity.getString(R.string.deleted)
                    // A recycled holder may still carry a click listener from a live post, so it
                    // is cleared for deleted rows.
                    holder.item_layout.setOnClickListener(null)

                    // Deleted posts can still be removed, so the options popup stays available.
                    holder.moreOptions.setOnClickListener {
                        showPostOptions(holder.moreOptionsIcon, activity, current.id, holder.adapterPosition )
                    }
                }

            }
            catch(e: Exception){
                e.printStackTrace()
            }
     }

     override fun getItemCount(): Int{
        return watchLaterList.size
     }

     /**
      * Looks up every child view once per inflated row, so binds reuse these references instead of
      * searching the tree again.
      */
     class ViewHolder(val view: View): RecyclerView.ViewHolder(view){
         val item_layout = view.findViewById<ViewGroup>(R.id.item_layout)
         val image = view.findViewById<ImageView>(R.id.image)
         val play_icon = view.findViewById<ImageView>(R.id.play_icon)
         val post_title = view.findViewById<TextView>(R.id.post_title)
         val post_description = view.findViewById<TextView>(R.id.post_description)
         val name = view.findViewById<TextView>(R.id.name)
         val time = view.findViewById<TextView>(R.id.time)
         val views = view.findViewById<TextView>(R.id.views)
         val moreOptions = view.findViewById<ViewGroup>(R.id.moreOptions)
         val moreOptionsIcon = view.findViewById<ImageView>(R.id.moreOptionsIcon)
         val video_detail_layout = view.findViewById<ViewGroup>(R.id.video_detail_layout)
     }

    /**
     * The activity parameter shadows the adapter's property of the same name.
     */
    private fun showPostOptions(view: View, activity: Activity, postId: String, position: Int){
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.remove_post_pop_up, null)
        val title = popupView.findViewById<TextView>(R.id.title)
        val removeLayout = popupView.findViewById<ViewGroup>(R.id.remove_layout)

        title.text = activity.getString(R.string.remove_from_watch_later)

        // The last argument makes the popup focusable, so a tap outside or the back key dismisses
        // it.
        var popupWindow = PopupWindow(popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // The offsets are raw pixels, placing the popup to the left of and slightly above the
        // anchor's bottom edge.
        popupWindow.showAsDropDown(view, -350,-10)

        // The popup is dismissed right after the dialog is requested, so only the confirmation
        // dialog stays on screen.
        removeLayout.setOnClickListener {
            askToRemove(postId, position)
            popupWindow.dismiss()
        }

    }

    /**
     * Shows a confirmation dialog; the network removal starts only after the user taps yes.
     */
    private fun askToRemove(postId: String, position: Int){
        val mDialog = Dialog(activity)
        mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        mDialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Back presses and outside taps are ignored, so only the two buttons can close the dialog.
        mDialog.setCancelable(false)

        val dialog_icon = mDialog.findViewById<ImageView>(R.id.dialog_icon)
        val dialog_title = mDialog.findViewById<TextView>(R.id.dialog_title)
        val yes = mDialog.findViewById<Button>(R.id.yes)
        val cancel = mDialog.findViewById<Button>(R.id.cancel)

        cancel.text = activity.getString(R.string.no)

        // Converts 70dp to pixels for the current screen; at density 2.0 this is 140.0, and
        // roundToInt gives 140 for both sides.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70F,
            activity.resources.displayMetrics)
        dialog_icon.layoutParams.height = px.roundToInt()
        dialog_icon.layoutParams.width = px.roundToInt()
        // The layout params were changed in place, so a new layout pass is requested to apply
        // them.
        dialog_icon.requestLayout()
        dialog_icon.setImageResource(R.drawable.ic_delete_confirmation)

        dialog_title.text = activity.getString(R.string.do_you_want_to_remove_this_from_watch_later_list)

        yes.setOnClickListener {
            removeFromWatchLater(postId, position)
            mDialog.dismiss()
        }
        cancel.setOnClickListener { mDialog.dismiss() }
        mDialog.show()
    }

    /**
     * Needs a connection first; without one it only shows a snackbar and makes no request.
     */
    private fun removeFromWatchLater(postId: String, position: Int){
        if(HelperClass.getNetworkInfo(activity)){
            // The loader stays up until onResponse or onFailure hides it.
            HelperClass.showLoader(activity)
            ApiServices.apiService().create(ApiInterface::class.java)
                .removeFromWatchLater("application/x-www-form-urlencoded",  HelperClass.getAuthToken(activity), postId)
                .enqueue(object : Callback<RemoveFromPlaylistModel>{
                    override fun onResponse(call: Call<RemoveFromPlaylistModel>, response: Response<RemoveFromPlaylistModel>) {
                        try{
                            HelperClass.hideLoader()
                            // A 401 logs the user out and skips the body, which may be absent for
                            // that status.
                            if(response.code() == 401){
                                HelperClass.logOutDueToUnauthorization(activity)
                            }
                            else {
                                // A response with no body throws here; the catch below then shows
                                // the generic try-again message.
                                HelperClass.snackbar(activity, (activity as WatchLaterScreen).findViewById(R.id.main_layout), response.body()!!.message)
                                // The row is removed only when the server reports success.
                                // position is the one captured at tap time, so the list must not
                                // have shifted while the request was in flight.
                                if (response.body()!!.status) {
                                    (activity as WatchLaterScreen).watchLaterList.removeAt(position)
                                    notifyItemRemoved(position)

                                    // Once the last item is gone, the list is hidden and the
                                    // empty-state text is shown in its place.
                                    if ((activity as WatchLaterScreen).watchLaterList.isEmpty()) {
                                        activity.findViewById<RecyclerView>(R.id.recycler_watch_later).visibility = View.GONE
                                        activity.findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                        catch(e: java.lang.Exception){
                            e.printStackTrace()
                            HelperClass.snackbar(activity, (activity as WatchLaterScreen).findViewById(R.id.main_layout), activity.getString(R.string.try_again))
                        }
                    }

                    // Network or parsing failures leave the list unchanged and ask the user to try
                    // again.
                    override fun onFailure(call: Call<RemoveFromPlaylistModel>, t: Throwable) {
                        HelperClass.hideLoader()
                        t.printStackTrace()
                        HelperClass.snackbar(activity, (activity as WatchLaterScreen).findViewById(R.id.main_layout), activity.getString(R.string.try_again))

                    }

                })
        }
        else{
            // The host activity's main_layout anchors every snackbar, so this also depends on the
            // WatchLaterScreen cast.
            HelperClass.snackbar(activity, (activity as WatchLaterScreen).findViewById(R.id.main_layout), activity.getString(R.string.check_internet_connection))
        }
    }
}
