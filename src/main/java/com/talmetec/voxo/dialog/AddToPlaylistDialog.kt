/*
 * Shows a dialog that lists the user's playlists page by page, lets the user create a playlist
 * inline, and adds one post to the chosen playlist. onCreate calls init, which requests page 0 and
 * wires the scroll listener and buttons. getUserPlaylist fills the shared playList and its
 * adapter, createPlaylist reloads from page 0 on success, and addToPlayList sends the selected id
 * and dismisses the dialog on success. The page counter, loading flag and last-page flag are
 * shared between the scroll listener and the request callbacks, which roll the counter back when a
 * page fails. Each request checks the network first, sends the auth token and user id, and answers
 * a 401 by logging the user out.
 */
package com.talmetec.voxo.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.HomeScreen
import com.talmetec.voxo.adapters.SelectPlayListAdapter
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomButton
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.add_to_playlist_model.AddToPlaylistModel
import com.talmetec.voxo.model.create_playlist_model.CreatePlayListModel
import com.talmetec.voxo.model.getplaylist_model.GetPlayListModel
import retrofit2.Call
import retrofit2.Response

/**
 * The post id and cover image URL are fixed at construction and sent unchanged with every add
 * request. The host activity supplies toasts, loaders and saved credentials, and when it is a
 * HomeScreen it also shows snackbars.
 */
class AddToPlaylistDialog(
    val activity: Activity,
    val postId: String,
    val playListCoverImageUrl: String
) : Dialog(activity) {
    /**
     * Blank means no playlist is chosen, which blocks the save button. Nothing in this class
     * assigns it; it is public, and the dialog passes itself to the adapter.
     */
    var selectedPlaylistId: String = ""
    /**
     * Backing list shared with the adapter. It is cleared for page 0 and appended to for later
     * pages, so the same list object stays attached to the adapter.
     */
    private lateinit var playList: ArrayList<com.talmetec.voxo.model.getplaylist_model.Result>
    /**
     * Last page requested. The scroll listener increments it before a request, and the failure
     * paths decrement it so the same page is retried.
     */
    private var pageNumberPlayList = 0
    /**
     * True while a page request is in flight, so the scroll listener does not start a second one.
     */
    private var isLoadingPlayList = false
    /**
     * Set once a later page comes back with a false status. It stops further scroll loads until a
     * newly created playlist resets it.
     */
    private var isLastPagePlayList = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_addto_playlist)
        init()
    }

    private fun init() {
        // The first request is sent before playList is assigned. This works because the list is
        // only touched in the response callback, which runs after init has returned.
        getUserPlaylist(pageNumberPlayList)
        playList = arrayListOf()
        findViewById<RecyclerView>(R.id.recycler_my_playlist).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_my_playlist).isNestedScrollingEnabled = false
        // Load the next page once the list is scrolled to the bottom
        findViewById<RecyclerView>(R.id.recycler_my_playlist).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only at the bottom edge, and checking on
                    // IDLE gives one request per stop rather than one per scroll frame.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!isLoadingPlayList && !isLastPagePlayList) {
                            // For example, with page 2 loaded, stopping at the bottom sets the
                            // counter to 3 and requests page 3. If that fails, the counter drops
                            // back to 2, and the next stop asks for 3 again.
                            pageNumberPlayList += 1
                            getUserPlaylist(pageNumberPlayList)
                        }
                    }
                }
            }
        })

        findViewById<LinearLayout>(R.id.create_playlist_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Swaps the button for the inline name form; the response path of createPlaylist
                // swaps them back.
                findViewById<LinearLayout>(R.id.create_playlist_button).visibility = View.GONE
                findViewById<LinearLayout>(R.id.create_playlist_layout).visibility = View.VISIBLE
            }
        })
        findViewById<CustomButton>(R.id.create_playlist).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Whitespace-only names are rejected here, but the untrimmed text is what gets
                // sent.
                if (findViewById<CustomEditTextRegular>(R.id.playlist_name).text.toString()
                        .isBlank()
                ) {
                    HelperClass.toast(activity, activity.getString(R.string.please_enter_playlist_name))
                } else {
                    createPlaylist(findViewById<CustomEditTextRegular>(R.id.playlist_name).text.toString())
                }
            }
        })

        findViewById<RelativeLayout>(R.id.save_to_playlist).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (selectedPlaylistId.isBlank()) {
                    HelperClass.toast(activity, activity.getString(R.string.please_selcted_channel))
                } else {
                    addToPlayList(selectedPlaylistId)
                }
            }

        })
    }

    private fun createPlaylist(playlistName: String) {
        // Without a network nothing is sent, and the form stays open with its text.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            ApiServices.apiService().create(ApiInterface::class.java).createPlaylist(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                playlistName,
                HelperClass.getUserID(activity)
            ).enqueue(object : retrofit2.Callback<CreatePlayListModel> {
                override fun onResponse(
                    call: Call<CreatePlayListModel>,
                    response: Response<CreatePlayListModel>
                ) {
                    try {
                        // The form is reset before the status is checked, so even a rejected name
                        // clears the field and closes the form.
                        findViewById<LinearLayout>(R.id.create_playlist_button).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.create_playlist_layout).visibility =
                            View.GONE
                        findViewById<CustomEditTextRegular>(R.id.playlist_name).setText("")
                        HelperClass.hideLoader()
                        // A 401 logs the user out without reading the body. Any other code relies
                        // on a non-null body, so a missing body makes the `!!` throw, and the
                        // catch below prints the stack trace and shows a retry message.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status) {
                                // This reloads the list from page 0 so the new playlist appears
                                // and paging starts over.
                                pageNumberPlayList = 0
                                isLastPagePlayList = false
                                getUserPlaylist(pageNumberPlayList)
                            } else
                                HelperClass.toast(activity, response.body()!!.message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.toast(activity, activity.getString(R.string.try_again))
                    }
                }

                // The form is left open here, unlike the response path, so the user can retry with
                // the same name.
                override fun onFailure(call: Call<CreatePlayListModel>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.hideLoader()
                    HelperClass.toast(activity, activity.getString(R.string.try_again))
                }

            })
        } else {
            HelperClass.toast(activity, activity.getString(R.string.check_internet_connection))
        }
    }

    fun getUserPlaylist(pageNumber: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            // Only the first page shows the progress bar; later pages load without it.
            if (pageNumber == 0) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }
            // Set before the request so that a scroll which stops during the call cannot queue
            // another page.
            isLoadingPlayList = true
            ApiServices.apiService().create(ApiInterface::class.java).getPlaylist(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                pageNumber
            ).enqueue(object : retrofit2.Callback<GetPlayListModel> {
                override fun onResponse(
                    call: Call<GetPlayListModel>,
                    response: Response<GetPlayListModel>
                ) {
                    try {
                        // Cleared first so that any outcome below, including an exception, lets
                        // the next scroll load again.
                        isLoadingPlayList = false
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            if (response.body()!!.status) {
                                // The list is cleared only for page 0, so later pages are appended,
                                // and a new adapter is set for page 0 only, so a later page keeps
                                // the scroll position and the selected playlist.
                                if (pageNumber == 0) {
                                    playList.clear()
                                }
                                playList.addAll(response.body()!!.result)
                                val recycler = findViewById<RecyclerView>(R.id.recycler_my_playlist)
                                // The null check also covers a later page arriving when no adapter
                                // has been set yet, so the first page to succeed always gets an
                                // adapter.
                                if (pageNumber == 0 || recycler.adapter == null) {
                                    recycler.adapter = SelectPlayListAdapter(
                                        activity, playList, this@AddToPlaylistDialog
                                    )
                                } else {
                                    recycler.adapter!!.notifyDataSetChanged()
                                }
                                findViewById<RecyclerView>(R.id.recycler_my_playlist).visibility =
                                    View.VISIBLE
                            } else {
                                // On page 0 a false status shows the server message. On a later
                                // page it is read as the end of the results and stops paging.
                                if (pageNumber == 0) {
                                    HelperClass.toast(activity, response.body()!!.message)
                                } else {
                                    isLastPagePlayList = true
                                    HelperClass.toast(activity, activity.getString(R.string.no_more_channels))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Rolls the counter back so the failed page is requested again; page 0
                        // stays at 0.
                        if (pageNumber > 0) pageNumberPlayList = pageNumber - 1
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        HelperClass.toast(activity, activity.getString(R.string.try_again))
                    }
                }

                override fun onFailure(call: Call<GetPlayListModel>, t: Throwable) {
                    isLoadingPlayList = false
                    // Same rollback as the exception path, so a network failure on page 3 leaves
                    // the counter at 2.
                    if (pageNumber > 0) pageNumberPlayList = pageNumber - 1
                    t.printStackTrace()
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    HelperClass.toast(activity, activity.getString(R.string.try_again))
                }
            })
        } else {
            // The loading flag is untouched here because it was never set for this call.
            if (pageNumber > 0) pageNumberPlayList = pageNumber - 1
            HelperClass.toast(activity, activity.getString(R.string.check_internet_connection))
        }
    }

    /**
     * Sends the chosen playlist id with the fixed post id and cover URL. The loader blocks the
     * dialog until a response or failure arrives.
     */
    fun addToPlayList(playLIstId: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            ApiServices.apiService().create(ApiInterface::class.java).addToPlayList(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                playLIstId,
                HelperClass.getUserID(activity),
                postId,
                playListCoverImageUrl
            ).enqueue(object : retrofit2.Callback<AddToPlaylistModel> {
                override fun onResponse(
                    call: Call<AddToPlaylistModel>,
                    response: Response<AddToPlaylistModel>
                ) {
                    try {
                        HelperClass.hideLoader()
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // The dialog closes only on a true status; a false status leaves it
                            // open so another playlist can be picked.
                            if (response.body()!!.status) {
                                dismiss()
                            }
                            // The server message is shown whether or not the add succeeded. It
                            // goes to a snackbar on the activity's layout, so it still shows after
                            // dismiss. For any host other than HomeScreen, no message appears.
                            if (activity is HomeScreen) {
                                HelperClass.snackbar(
                                    activity,
                                    activity.findViewById(R.id.home_screen_main_layout),
                                    response.body()!!.message
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.hideLoader()
                        // Failures here and below leave the dialog open and, again, report only
                        // when the host is a HomeScreen.
                        if (activity is HomeScreen) {
                            HelperClass.snackbar(
                                activity,
                                activity.findViewById(R.id.home_screen_main_layout),
                                activity.getString(R.string.try_again))
                        }
                    }
                }

                override fun onFailure(call: Call<AddToPlaylistModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                    if (activity is HomeScreen) {
                        HelperClass.snackbar(
                            activity,
                            activity.findViewById(R.id.home_screen_main_layout),
                            activity.getString(R.string.try_again))
                    }
                }

            })
        } else {
            // With no network the request is skipped and the dialog stays open, so the user can
            // retry once connected.
            if (activity is HomeScreen) {
                HelperClass.snackbar(
                    activity,
                    activity.findViewById(R.id.home_screen_main_layout),
                    activity.getString(R.string.check_internet_connection)
                )
            }
        }
    }
}
