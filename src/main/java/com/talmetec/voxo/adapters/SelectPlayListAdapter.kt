/*
 * Lists playlists with a checkbox so one of them can be picked as the target in
 * AddToPlaylistDialog. Only one row is selected at a time, and it is stored as that row's position
 * in string form. Tapping a row, or its checkbox, records that position and rebinds every row.
 * During binding the matching row is checked and writes its playlist id into
 * addToPlaylistDialog.selectedPlaylistId, so the dialog learns the choice only when that row is
 * bound again.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.dialog.AddToPlaylistDialog
import com.talmetec.voxo.model.getplaylist_model.Result

class SelectPlayListAdapter(
    val activity: Activity,
    val playList: ArrayList<Result>,
    val addToPlaylistDialog: AddToPlaylistDialog
) :
    RecyclerView.Adapter<SelectPlayListAdapter.ViewHolder>() {

    /**
     * Holds the selected row's index as a string, compared against position.toString() for each
     * bound row.
     */
    private var selectedPlaylistPosition = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflator = LayoutInflater.from(activity)
        val view =
            inflator.inflate(
                R.layout.item_select_playlist_adapter,
                parent, false
            )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return playList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A failure while binding is caught below and printed, leaving the row as it was.
            val current = playList[position]

            //Set Playlist Name
            holder.playlist_name.text = current.name

            //Check if playlist is in Selected
            if (selectedPlaylistPosition == position.toString()) {

                //Set Checkbox
                holder.checkbox.isChecked = true

                //Get Selected
                addToPlaylistDialog.selectedPlaylistId = current.id
            } else {
                // Unchecking here matters because rows are recycled and could otherwise keep an
                // earlier checked state.
                holder.checkbox.isChecked = false
            }

            //If clicked, select playlist
            holder.item_layout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Uses the position captured at bind time, so a later change to the list
                    // without a rebind would select a stale index.
                    selectedPlaylistPosition = position.toString()
                    // Rebinding every row is what unchecks the previous choice and passes the new
                    // id to the dialog.
                    notifyDataSetChanged()

                }
            })

            //On checked
            holder.checkbox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Routes a checkbox tap through the row's listener, so the box's own toggle is
                    // replaced by the state set in the rebind.
                    holder.item_layout.performClick()
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val item_layout: ViewGroup = view.findViewById(R.id.item_layout)
        val playlist_name: TextView = view.findViewById(R.id.playlist_name)
        val checkbox: CheckBox = view.findViewById(R.id.checkbox)
    }
}
