/*
 * Shows the user's playlists as rows with a cover, a name and a video count, and lets each one be
 * opened or deleted. A tap on a row opens MyPlaylistVideoScreen for that playlist. A tap on the
 * more-options area runs showPostOptions, then askToDelete, then deletePlaylist, and each step
 * passes on the playlist id and the row position. After the server confirms, deletePlaylist
 * removes that index from the host LibraryScreen's playList and tells the adapter about it.
 * Snackbars, list updates and the empty-state handling all cast the host activity to
 * LibraryScreen, so this adapter expects to run inside that screen.
 */
package com.talmetec.voxo.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.LibraryScreen
import com.talmetec.voxo.activities.MyPlaylistVideoScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.getplaylist_model.Result
import com.talmetec.voxo.model.remove_from_playlist_model.RemoveFromPlaylistModel

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * playList is what the rows are built from and counted by, while a confirmed deletion removes the
 * entry from LibraryScreen.playList before notifyItemRemoved.
 */
class PlayListAdapter(val activity: Activity, val playList: ArrayList<Result>):
    RecyclerView.Adapter<PlayListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflator = LayoutInflater.from(activity)
        val view =
            inflator.inflate(
                R.layout.item_playlist_adapter,
                parent, false
            )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return playList.size
    }

    /**
     * The whole bind is wrapped in try, so any exception is printed and the row may be left only
     * partly filled instead of crashing the list.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // The click listeners below capture this item, so a later tap acts on the playlist
            // bound at this moment.
            val current=playList[position]

            //Set Image
            HelperClass.setImage(current.thumbnail, holder.playlist_cover,
                R.drawable.ic_black_shape_placeholder
            )

            //Set Playlist Name
            holder.playlist_name.text=current.name

            //Set Playlist Video Count
            holder.playlist_videos_count.text=HelperClass.prettyCount(current.videoCount,"videos")

            //If clicked, open playlist
            holder.item_layout.setOnClickListener(object : View.OnClickListener{
                // MyPlaylistVideoScreen reads the playlist through the PLAYLIST_ID and
                // PLAYLIST_NAME extras, so these keys must match what that screen looks up.
                override fun onClick(view: View?) {
                    val intent= Intent(activity,MyPlaylistVideoScreen::class.java)
                    intent.putExtra("PLAYLIST_ID",current.id)
                    intent.putExtra("PLAYLIST_NAME",current.name)
                    activity.startActivity(intent)
                }
            })

            //If more options clicked, show popup to delete
            holder.moreOptions.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // Hands on the row's position at the time of the tap; deletePlaylist later uses
                    // it as the index to remove.
                    showPostOptions(holder.moreOptionsIcon,activity,current.id,holder.adapterPosition)
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * view is only the anchor the popup hangs from, postId is the playlist id, and position is the
     * row index passed on to askToDelete.
     */
    private fun showPostOptions(view: View, activity: Activity, postId: String, position: Int) {


        //PopUp
        val inflater: LayoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The popup is inflated with no parent, so the size comes from the WRAP_CONTENT values
        // given to the PopupWindow below, not from the layout's root.
        val popupView: View = inflater.inflate(R.layout.remove_post_pop_up, null)

        //Text
        val title: TextView = popupView.findViewById(R.id.title)
        val layout: ViewGroup = popupView.findViewById(R.id.remove_layout)
        val icon: ImageView = popupView.findViewById(R.id.icon)

        title.text = activity.getString(R.string.delete_playlist)
        icon.setImageResource(R.drawable.ic_delete)

        // create the popup window
        val width = LinearLayout.LayoutParams.WRAP_CONTENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        val focusable = true // lets taps outside the popup also dismiss it
        val popupWindow = PopupWindow(popupView, width, height, focusable)

        // The offsets are in pixels, so the popup is drawn to the left of the more-options icon
        // and a little above its bottom edge.
        popupWindow.showAsDropDown(view, -220, -10)

        //When clicked
        layout.setOnClickListener(object : View.OnClickListener {
            // The confirmation dialog is opened first and the popup dismissed afterwards; the
            // dialog does not depend on the popup staying open.
            override fun onClick(view: View?) {
                askToDelete(postId,position)
                popupWindow.dismiss()
            }
        })

    }

    /**
     * Nothing is deleted here: the request is sent only if the user presses yes, and no simply
     * closes the dialog.
     */
    private fun askToDelete(postId: String,position: Int) {

        //Show dialog to confirm deletion
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)

        // The dialog slides in from the bottom, and the transparent window background lets the
        // layout's own shape show instead of the default dialog frame.
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )

        // The back key and outside taps are ignored, so the dialog closes only through yes or no.
        dialog.setCancelable(false)

        //Locate Views
        val icon = dialog.findViewById(R.id.dialog_icon) as ImageView
        val title = dialog.findViewById(R.id.dialog_title) as TextView

        val yes = dialog.findViewById(R.id.yes) as Button
        val no = dialog.findViewById(R.id.cancel) as Button

        no.text = activity.getString(R.string.no)

        //Set Icon Width And Height
        val icon_size = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            70F,
            activity.resources.displayMetrics
        )
        icon.layoutParams.height = icon_size.roundToInt()
        icon.layoutParams.width = icon_size.roundToInt()
        icon.requestLayout()

        //Set Icon Image and Title
        icon.setImageResource(R.drawable.ic_delete_confirmation)
        title.text = activity.getString(R.string.do_you_want_to_delete_this_playlist)

        //if clicked, delete playlist
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

               // The request is only queued here, and the dialog closes at once; the result comes
               // back later in the callbacks.
               deletePlaylist(postId,position)

                dialog.dismiss()
            }
        })

        //If clicked, dismiss this dialog
        no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })

        dialog.show()

    }

    /**
     * Without a network connection no request is made and only a snackbar is shown; otherwise a
     * loader stays up until onResponse or onFailure hides it.
     */
    private fun deletePlaylist(postId: String,position: Int) {

        //Check Network
        if (HelperClass.getNetworkInfo(activity)) {

            //Show Loader
            HelperClass.showLoader(activity)

            val apiService: ApiInterface = ApiServices.apiService().create(ApiInterface::class.java)

            // The playlist id is sent as a form-encoded request together with the stored auth
            // token.
            apiService.deletePlaylist(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                postId
            )
                .enqueue(object : Callback<RemoveFromPlaylistModel> {
                    // Retrofit on Android runs this on the main thread, so touching views and the
                    // adapter here is allowed.
                    override fun onResponse(
                        call: Call<RemoveFromPlaylistModel>,
                        response: Response<RemoveFromPlaylistModel>
                    ) {

                        // If the body is missing, the !! throws, and the catch below hides nothing
                        // more but shows the try-again snackbar.
                        try {
                            //Hide Loader
                            HelperClass.hideLoader()

                            //check if unauthorized
                            if (response.code() == 401) {
                                // A 401 logs the user out and skips the snackbar and any change to
                                // the list.
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {

                                //Show Response
                                HelperClass.snackbar(
                                    activity, (activity as LibraryScreen).findViewById<ScrollView>(
                                        R.id.main_layout
                                    ),
                                    response.body()!!.message
                                )

                                //If status is true, remove playlist from this adapter
                                if (response.body()!!.status) {

                                    //Remove this item from ArrayList
                                    (activity as LibraryScreen).playList.removeAt(position)

                                    //Remove this item from Adapter based on its position
                                    notifyItemRemoved(position)

                                    // The list is changed only when status is true, by removing
                                    // the index captured when the row was tapped. Once the last
                                    // playlist is gone, the recycler is hidden and
                                    // playListRetrieved is cleared so LibraryScreen treats the
                                    // playlists as not loaded.
                                    if((activity as LibraryScreen).playList.isEmpty()){

                                        //Hide Recycler
                                        (activity as LibraryScreen).findViewById<RecyclerView>(R.id.recycler_playlist).visibility=View.GONE
                                        (activity as LibraryScreen).playListRetrieved=false
                                    }

                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()

                            //Show Response
                            HelperClass.snackbar(
                                activity, (activity as LibraryScreen).findViewById<ScrollView>(
                                    R.id.main_layout
                                ),
                                activity.getString(R.string.try_again)
                            )
                        }
                    }

                    // This runs when no usable response arrived at all, for example a network
                    // error, and the list is left unchanged.
                    override fun onFailure(call: Call<RemoveFromPlaylistModel>, t: Throwable) {
                        //Hide Loader
                        HelperClass.hideLoader()

                        //Print Exception
                        t.printStackTrace()

                        //Show Response
                        HelperClass.snackbar(
                            activity, (activity as LibraryScreen).findViewById<ScrollView>(
                                R.id.main_layout
                            ),
                            activity.getString(R.string.try_again)
                        )
                    }

                })

        } else {
            //Show Response
            HelperClass.snackbar(
                activity, (activity as LibraryScreen).findViewById<ScrollView>(
                    R.id.main_layout
                ),
                activity.getString(R.string.check_internet_connection)
            )
        }

    }

    /**
     * Looks up each row's views once so that binding only sets their content.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val item_layout: ViewGroup = view.findViewById(R.id.item_layout)
        val playlist_cover: ImageView = view.findViewById(R.id.playlist_cover)
        val playlist_name: TextView = view.findViewById(R.id.playlist_name)
        val playlist_videos_count: TextView = view.findViewById(R.id.playlist_videos_count)
        /**
         * moreOptions takes the tap, while moreOptionsIcon is the view the options popup is
         * anchored to.
         */
        val moreOptions: ViewGroup = view.findViewById(R.id.moreOptions)
        val moreOptionsIcon: ImageView = view.findViewById(R.id.moreOptionsIcon)

    }
}
