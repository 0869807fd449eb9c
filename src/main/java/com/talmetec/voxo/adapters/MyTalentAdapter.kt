/*
 * Lists the signed-in user's own posts, each row showing a preview, title, description, author,
 * relative age and view count. Tapping a row opens a video player for "talent" posts or a
 * full-screen viewer for "image" posts. Deleting takes three steps in order: the row's options
 * icon opens a popup (showPostOptions), the popup opens a confirmation dialog (askToRemove), and
 * the dialog's yes button sends the delete request (deletePost). On a successful reply, the
 * fragment's post list and view are updated.
 */
package com.talmetec.voxo.adapters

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
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.FullScreenImageViewer
import com.talmetec.voxo.activities.VideoViewerScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.classes.TimeConversionClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.fragments.my_profile_fragments.MyProfileTalentFragment
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.home_list_model.Result
import com.talmetec.voxo.model.remove_from_playlist_model.RemoveFromPlaylistModel

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * activity inflates rows and popups and starts the viewer screens. userPostsList supplies the row
 * count and row data. The fragment's own userPostsList and view are what deletePost changes after
 * a successful delete.
 */
class MyTalentAdapter(
    val activity: Activity,
    val userPostsList: ArrayList<Result>,
    val myProfileTalentFragment: MyProfileTalentFragment) :
    RecyclerView.Adapter<MyTalentAdapter.ViewHolder>() {
    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity).inflate(
                R.layout.item_my_posts_adapter,
                parent,
                false
            )
        )
    }

    /**
     * Only calls the base implementation, which returns RecyclerView.NO_ID, so rows have no stable
     * ids.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Any change to the list behind this count must be followed by a notify call, as deletePost
     * does.
     */
    override fun getItemCount(): Int {
        return userPostsList.size
    }

    /**
     * The whole bind is wrapped in try, so an exception is printed and the row stays partly filled
     * rather than crashing the list.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val current = userPostsList[position]
            // Only "talent" posts show the play icon and load their thumbnail. Any other type, for
            // example "image", hides the icon and loads content_url itself as the picture.
            if (current.content_type.equals("talent")){
                holder.play_icon.visibility = View.VISIBLE
                HelperClass.setSquareImage(current.thumbnail,holder.image,activity,80,120)
            }else {
                holder.play_icon.visibility = View.GONE
                HelperClass.setSquareImage(current.content_url,holder.image,activity,80,120)
            }
            holder.post_title.text = current.title
            holder.post_description.text =current.description
            holder.name.text = current.user_name
            // created_at must match the pattern "EE, MMM dd, yyyy hh:mm a", which has a day name,
            // a month abbreviation and a 12-hour clock with an AM/PM marker. The parsed
            // milliseconds are then turned into relative text.
            holder.time.text = TimeConversionClass.getTimeAgo(
                HelperClass.convertDateIntoMills(
                    current.created_at,
                    "EE, MMM dd, yyyy hh:mm a"
                ), activity
            )
            // For example, 12 views gives "12 views".
            holder.views.text = current.views.toString()+" views"

            // The popup is anchored to the icon, not the whole options area, and carries the post
            // id and the position at bind time.
            holder.moreOptions.setOnClickListener {
                showPostOptions(holder.moreOptionsIcon,activity,current._id,position)
            }

            // "talent" passes content_url as VIDEO_LINK in a bundle. "image" passes it as "image",
            // with "from" set to "server". Any other content_type ignores the tap.
            holder.item_layout.setOnClickListener {
                if (current.content_type == "talent"){
                    val mIntent = Intent(activity, VideoViewerScreen::class.java)
                    val mBundle = Bundle()
                    mBundle.putString("VIDEO_LINK", current.content_url)
                    mIntent.putExtras(mBundle)
                    activity.startActivity(mIntent)
                }else if (current.content_type == "image"){
                    val intent = Intent(activity, FullScreenImageViewer::class.java)
                    intent.putExtra("image", current.content_url )
                    intent.putExtra("from", "server" )
                    activity.startActivity(intent)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Views are looked up once per inflated row. If an id is missing or has a different view type,
     * the cast throws when the holder is created.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_layout = view.findViewById(R.id.item_layout) as ViewGroup
        val image = view.findViewById(R.id.image) as ImageView
        val play_icon = view.findViewById(R.id.play_icon) as ImageView
        val post_title = view.findViewById(R.id.post_title) as TextView
        val post_description = view.findViewById(R.id.post_description) as TextView
        val name = view.findViewById(R.id.name) as TextView
        val time = view.findViewById(R.id.time) as TextView
        val views = view.findViewById(R.id.views) as TextView
        val moreOptions = view.findViewById(R.id.more_options) as ViewGroup
        val moreOptionsIcon = view.findViewById(R.id.moreOptionsIcon) as ImageView
    }

    /**
     * Shows a small popup with a delete title and icon just below the anchor view.
     */
    private fun showPostOptions(view: View,activity: Activity,postId:String,position: Int){
        val inflater = activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The parent is null because the PopupWindow hosts this view rather than a layout.
        val popupView = inflater.inflate(R.layout.remove_post_pop_up, null)
        val title = popupView.findViewById(R.id.title) as TextView
        val removeLayout = popupView.findViewById(R.id.remove_layout) as ViewGroup
        val icon = popupView.findViewById(R.id.icon) as ImageView
        title.text = activity.getString(R.string.delete_post)
        icon.setImageResource(R.drawable.ic_delete)

        val wid = LinearLayout.LayoutParams.WRAP_CONTENT
        val hig = LinearLayout.LayoutParams.WRAP_CONTENT
        val focusable = true // lets taps outside the popup also dismiss it
        val popupWindow = PopupWindow(popupView, wid, hig, focusable)
        val offsetX: Int = -220 // set the x offset
        val offsetY: Int = 10 // set the y offset
        popupWindow.showAsDropDown(view, offsetX, offsetY)
        // Opens the confirmation first and then closes the popup, so the popup never stays behind
        // the dialog.
        removeLayout.setOnClickListener {
            askToRemove(activity,postId,position)
            popupWindow.dismiss()
        }

    }
    /**
     * Builds a confirmation dialog from a shared layout. setCancelable(false) means back and
     * outside taps don't close it, so only the yes and no buttons end it.
     */
    private fun askToRemove(activity: Activity,postId: String,position: Int){
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val dialogIcon = dialog.findViewById(R.id.dialog_icon) as ImageView
        val dialogTitle = dialog.findViewById(R.id.dialog_title) as TextView
        val yesButton = dialog.findViewById(R.id.yes) as Button
        val noButton = dialog.findViewById(R.id.cancel) as Button
        noButton.text = activity.resources.getString(R.string.no)
        // Converts 70dp to pixels for the current screen. For example, density 2.0 gives 140f,
        // which rounds to 140 px, and density 1.5 gives 105 px.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, activity.resources.displayMetrics)
        dialogIcon.layoutParams.height = size.roundToInt()
        dialogIcon.layoutParams.width = size.roundToInt()
        // Needed so the new width and height set on the existing layoutParams take effect.
        dialogIcon.requestLayout()
        dialogIcon.setImageResource(R.drawable.ic_delete_confirmation)
        dialogTitle.text = activity.getString(R.string.do_you_want_to_delete_this_post)

        yesButton.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The dialog closes before the request starts. The outcome is shown only by
                    // the list changing, or by no change at all.
                    dialog.dismiss()
                    deletePost(activity,postId,position)
                }
            }
        )

        noButton.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }
            }
        )
        dialog.show()
    }

    /**
     * Sends the delete request only when HelperClass reports a network connection. Otherwise it
     * shows a top alert. The request carries a form-urlencoded content type, the stored auth token
     * and the post id.
     */
    private fun deletePost(activity: Activity,postId: String,position: Int){
        if (HelperClass.getNetworkInfo(activity)) {
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            val call: Call<RemoveFromPlaylistModel> =
                apiInterface.deleteVideo("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity),postId)
            // enqueue runs the request asynchronously, so the list is changed only inside these
            // callbacks.
            call.enqueue(object : Callback<RemoveFromPlaylistModel> {
                // A network failure is only printed. The post stays in the list and the user sees
                // no message.
                override fun onFailure(call: Call<RemoveFromPlaylistModel>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<RemoveFromPlaylistModel>, response: Response<RemoveFromPlaylistModel>) {
                    try {
                        // A 401 reply logs the user out instead of touching the list.
                        if (response.code() == 401){
                            HelperClass.logOutDueToUnauthorization(activity)
                        }else {
                            // A missing body or missing status throws here and is caught below,
                            // leaving the list unchanged. A status of false is also ignored.
                            val `object` = response.body() ?: throw NullPointerException()
                            val status = `object`.status ?: throw NullPointerException()
                            if (status) {
                                // The row is removed by its post ID, so a reply that arrives
                                // after other rows were removed still removes the right one.
                                myProfileTalentFragment.userPostsList.removeAll { it._id == postId }
                                notifyDataSetChanged()
                                // The home talent list is told to reload and the deletion is
                                // flagged after every removal.
                                activity.sendBroadcast(Intent("REFRESH_HOME_TALENT_LIST"))
                                HelperClass.videoDeleted(true,activity)
                                // This runs only when the last post was removed. It swaps the list
                                // for the empty-state text.
                                if(myProfileTalentFragment.userPostsList.isEmpty()){
                                    myProfileTalentFragment.view!!.findViewById<RecyclerView>(R.id.recycler_my_talent).visibility = View.GONE
                                    myProfileTalentFragment.view!!.findViewById<CustomTextViewRegular>(R.id.no_data_found).visibility =View.VISIBLE
                                }

                            }
                        }

                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            })



        } else {
            // Uses the platform's built-in alert icon with an empty second text argument.
            HelperClass.showTopAlert(activity,activity.getString(R.string.check_internet_connection),"",android.R.drawable.ic_dialog_alert)
        }
    }

}
