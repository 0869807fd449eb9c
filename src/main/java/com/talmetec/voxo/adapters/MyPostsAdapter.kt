/*
 * Binds the user's own posts into rows, choosing each row's thumbnail, counter text and tap action
 * from the post's content type and url. Tapping a row opens a viewer activity or a link. The
 * options area opens a popup with a delete entry, which leads to a confirmation dialog and then a
 * delete request. A successful reply removes the post from the owning fragment's list and redraws
 * every row, and showing the no-data text once that list is empty. A 401 reply logs the user out
 * instead, and without network only an alert is shown.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.FullScreenImageViewer
import com.talmetec.voxo.activities.VideoViewerScreen
import com.talmetec.voxo.activities.YoutubeVideoActivity
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.fragments.my_profile_fragments.MyProfileVoxoWallFragment
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.Result
import com.talmetec.voxo.model.remove_from_playlist_model.RemoveFromPlaylistModel
import kotlin.math.roundToInt
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is used for inflating, starting screens and building dialogs; userPostsList backs
 * the count and binding, and the fragment is used only after a delete succeeds.
 */
class MyPostsAdapter(
    val activity: Activity,
    val userPostsList: ArrayList<Result>,
    val myProfileVoxoWallFragment: MyProfileVoxoWallFragment,

    ) : RecyclerView.Adapter<MyPostsAdapter.ViewHolder>() {
    /**
     * Views are looked up once per holder, so each bind only sets values and listeners.
     */
    class ViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {
        val item_layout = itemView.findViewById<ViewGroup>(R.id.item_layout)
        val image = itemView.findViewById<ImageView>(R.id.image)
        val play_icon = itemView.findViewById<ImageView>(R.id.play_icon)
        val post_title = itemView.findViewById<TextView>(R.id.post_title)
        val post_description = itemView.findViewById<TextView>(R.id.post_description)
        val name = itemView.findViewById<TextView>(R.id.name)
        val time = itemView.findViewById<TextView>(R.id.time)
        val views = itemView.findViewById<TextView>(R.id.views)
        val moreOptions = itemView.findViewById<ViewGroup>(R.id.moreOptions)
        val moreOptionsIcon = itemView.findViewById<ImageView>(R.id.moreOptionsIcon)

    }

    /**
     * The parent is given for layout params but not attached to, since RecyclerView adds the row
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity).inflate(
                R.layout.item_my_posts_adapter,
                parent, false
            )
        )
    }

    /**
     * Returns the base value, so rows have no stable ids of their own.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemCount() = userPostsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Any exception while binding is logged and the row's click listeners are cleared; other
        // views keep whatever was set before the failure.
        try {
            val current = userPostsList[position]
            Log.d("tjCheck", current._id)
            holder.post_title.text = current.title
            holder.post_description.text = current.description
            holder.name.text = current.user_name
            // created_at must match the pattern of day name, month, day, year, 12-hour time and
            // AM/PM marker before it is turned into a relative time.
            holder.time.text = TimeConversionClass.getTimeAgo(
                HelperClass.convertDateIntoMills(current.created_at, "EE, MMM dd, yyyy hh:mm a"),
                activity
            )
            // For example, 12 views gives "12 views"; link posts overwrite this text below.
            holder.views.text = "${current.views}" + " views"

            // Every branch sets play_icon visibility, because a recycled row would otherwise keep
            // the previous post's icon state.
            if (current.content_type == "video") {
                holder.play_icon.visibility = View.VISIBLE
                HelperClass.setSquareImage(current.thumbnail, holder.image, activity, 80, 120)
            } else if(current.content_type == "youtube_link") {
                holder.play_icon.visibility = View.VISIBLE
                // This is a substring test, so only youtu.be links take this branch; other YouTube
                // urls fall through to the later branches.
                if (current.content_url.contains("youtu.be")){
                    val youtubeID = HelperClass.getYouTubeId(current.content_url)
                    if (youtubeID != null) {
                        HelperClass.setSquareImageBlackPlaceHolder("https://img.youtube.com/vi/$youtubeID/hqdefault.jpg", holder.image, activity, 90, 90)
                    }else{
                        // When no id can be taken from the link, null is passed as the image
                        // source.
                        HelperClass.setSquareImageBlackPlaceHolder(null, holder.image, activity, 90, 90)
                    }
                    holder.views.text = "youtube"
                }else if (current.content_url.contains("https://www.facebook.com/") || current.content_url.contains("https://m.facebook.com/")) {
                    // For Facebook links the title is replaced by the url itself and a fixed icon
                    // stands in for a thumbnail.
                    holder.post_title.text = current.content_url
                    holder.image.setImageDrawable(activity.resources.getDrawable(R.drawable.facebook_icon, activity.theme))
                    holder.views.text = "facebook"
                }else{
                    // Other links carry the page url and its thumbnail joined by a separator
                    val splitUrl = current.content_url.split("voxo%#%thumb")
                    // The part before the separator is the page url, shown as its host name, and
                    // the part after it, if any, is the thumbnail.
                    holder.views.text = HelperClass.getHostName(splitUrl[0])
                    // Without the separator, split returns a one-element list, so getOrNull(1)
                    // gives null and no thumbnail url is passed; the whole url is then treated as
                    // the page url.
                    HelperClass.setSquareImageBlackPlaceHolder(splitUrl.getOrNull(1), holder.image, activity, 90, 90)

                }
            } else {
                holder.play_icon.visibility = View.GONE
                HelperClass.setSquareImage(current.content_url, holder.image, activity, 80, 120)
            }

            // Listeners are set again on every bind, so each one captures the post and position of
            // the current bind.
            holder.moreOptions.setOnClickListener {
                // The post id is passed on, so a delete removes the row with that id.
                showPostOptions(holder.moreOptionsIcon,activity,current._id,position)
            }

            // Only video, image and youtube_link posts react to a tap; any other content type
            // shows its content_url as an image but does nothing when tapped.
            holder.item_layout.setOnClickListener {
                if (current.content_type == "video") {
                    val intent = Intent(activity, VideoViewerScreen::class.java)
                    val bundle = Bundle()
                    bundle.putString(
                        "VIDEO_LINK",
                        current.content_url
                    )
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                } else if (current.content_type == "image") {
                    val intent = Intent(activity, FullScreenImageViewer::class.java)
                    intent.putExtra("image", current.content_url)
                    intent.putExtra("from", "server")
                    activity.startActivity(intent)
                } else if (current.content_type == "youtube_link") {
                    // The same youtu.be test as in the thumbnail code, so a tap opens whatever
                    // kind of link the row shows.
                    if (current.content_url.contains("youtu.be")) {
                        val intent = Intent(activity, YoutubeVideoActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString(
                            "VIDEO_LINK",
                            current.content_url
                        )
                        intent.putExtras(bundle)
                        activity.startActivity(intent)
                    } else if (current.content_url.contains("https://www.facebook.com/") || current.content_url.contains("https://m.facebook.com/")) {
                        HelperClass.openUrl(
                            current.content_url,
                            activity
                        )
                    }
                    else {
                        // Only the part before the separator is opened, never the thumbnail.
                        val splitUrl = current.content_url.split("voxo%#%thumb")
                        HelperClass.openUrl(
                            splitUrl[0],
                            activity
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing listeners stops a recycled row from keeping the actions of the post it
            // showed before.
            holder.moreOptions.setOnClickListener(null)
            holder.item_layout.setOnClickListener(null)
        }
    }

    private fun showPostOptions(view: View, activity: Activity, postId: String, position: Int) {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflating with a null root drops the layout's own root params, and the window size comes
        // from the wrap-content values below.
        val popupView = inflater.inflate(R.layout.remove_post_pop_up, null, false)
        val title = popupView.findViewById<TextView>(R.id.title)
        val remove_layout = popupView.findViewById<ViewGroup>(R.id.remove_layout)
        val icon = popupView.findViewById<ImageView>(R.id.icon)
        title.text = activity.getString(R.string.delete_post)
        icon.setImageResource(R.drawable.ic_delete)
        val popupWindow = PopupWindow(
            popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, true
        )

        // The offsets are in pixels: 220 to the left of the icon and 10 below it.
        popupWindow.showAsDropDown(view, -220, 10)

        // The confirmation dialog is a separate window, so dismissing the popup afterwards does
        // not close it.
        remove_layout.setOnClickListener {
            askToRemove(activity, postId, position)
            popupWindow.dismiss()
        }
    }

    private fun askToRemove(activity: Activity, post_id: String, position: Int) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Not cancelable, so back presses and outside touches do not close it; only the two
        // buttons do.
        dialog.setCancelable(false)
        val icon = dialog.findViewById<ImageView>(R.id.dialog_icon)
        val dialogTitle = dialog.findViewById<TextView>(R.id.dialog_title)
        val yes = dialog.findViewById<Button>(R.id.yes)
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        cancel.text = activity.resources.getString(R.string.no)

        // Converts 70 dp to pixels for the current screen; at a density of 2.0 this gives 140 px
        // for both sides.
        val logoutIconSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            70f,
            activity.resources.displayMetrics
        )
        icon.layoutParams.height = logoutIconSize.roundToInt()
        icon.layoutParams.width = logoutIconSize.roundToInt()
        icon.requestLayout()

        icon.setImageResource(R.drawable.ic_delete_confirmation)
        dialogTitle.text = activity.getString(R.string.do_you_want_to_delete_this_post)

        // The dialog closes before the request starts, so it is gone whatever the outcome.
        yes.setOnClickListener {
            dialog.dismiss()
            deletePost(activity, post_id, position)
        }
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun deletePost(activity: Activity, post_id: String, position: Int) {
        // The request is only sent when the network check passes; otherwise only an alert is
        // shown.
        if (HelperClass.getNetworkInfo(activity)) {
            // The post id is sent as a form field along with the stored auth token.
            ApiServices.apiService().create(ApiInterface::class.java).deleteVideo("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), post_id)
                .enqueue(object : Callback<RemoveFromPlaylistModel> {
                    override fun onResponse(
                        call: Call<RemoveFromPlaylistModel>,
                        response: Response<RemoveFromPlaylistModel>
                    ) {
                        try {
                            // 401 is checked before the body is read, since the body is not used
                            // in that case.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // A null body or null status throws here and is caught below, so
                                // the list stays as it was; a false status also changes nothing.
                                val status = response.body()!!.status!!
                                if (status == true) {

                                    // The entry is removed from the fragment's list by its id, and
                                    // then every row is redrawn.
                                    val index = userPostsList.indexOfFirst { it._id == post_id }
                                    // If no entry has the id, indexOfFirst returns -1, so nothing
                                    // is removed but the rows are still redrawn.
                                    if (index >= 0) {
                                        myProfileVoxoWallFragment.userPostsList.removeAt(index)
                                    }
                                    notifyDataSetChanged()
                                    HelperClass.videoDeleted(true, activity)
                                    // When the last post is removed, the list is swapped for the
                                    // "no data" view.
                                    if (myProfileVoxoWallFragment.userPostsList.isEmpty()){
                                        // requireView throws if the fragment has no view by the
                                        // time the reply arrives, and the catch below only prints
                                        // it.
                                        val recycler_posts = myProfileVoxoWallFragment.requireView().findViewById<RecyclerView>(R.id.recycler_my_posts)
                                        recycler_posts.visibility = View.GONE
                                        val no_data_found = myProfileVoxoWallFragment.requireView().findViewById<CustomTextViewRegular>(R.id.no_data_found)
                                        no_data_found.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A failed call is only printed; the list and rows stay unchanged and the user
                    // gets no message.
                    override fun onFailure(call: Call<RemoveFromPlaylistModel>, t: Throwable) {
                        t.printStackTrace()
                    }
                })
        } else {
            HelperClass.showTopAlert(
                activity, activity.getString(
                    R.string.check_internet_connection
                ), "", android.R.drawable.ic_dialog_alert
            )
        }
    }

}
