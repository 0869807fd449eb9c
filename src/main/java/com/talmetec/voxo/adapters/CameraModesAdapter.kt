/*
 * Lists camera mode names as tappable labels and keeps the hosting UploadContentScreen's
 * selectedItem and mode callback in step with the list. Each bind sets the label text and its
 * colour: white for the selected position, light grey otherwise. A bind may also pick an initial
 * selection, depending on whether selectedItem is set and whether the launching intent carries
 * OPENED_AGAIN. A tap reports the mode through onDataReceived, stores the position and rebinds
 * every row so the colours follow the new selection.
 */
package com.talmetec.voxo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.activities.UploadContentScreen
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewMedium

/**
 * context must be an UploadContentScreen, because binding casts it and reads its selectedItem and
 * intent.
 */
class CameraModesAdapter(
    val context: Context,

    val cameraModesList: ArrayList<String>,
) : RecyclerView.Adapter<CameraModesAdapter.ViewHolder>() {


     class ViewHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {
         val cameraMode = itemView.findViewById<CustomTextViewMedium>(R.id.mode)
    }
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {
        val inflater = LayoutInflater.from(context).inflate(R.layout.item_camera_modes, parent, false)
        return ViewHolder(inflater, context)
    }

    override fun getItemCount(): Int {
        return cameraModesList.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {


            // text change and visibility

            val currentMode = cameraModesList[position]
            holder.cameraMode.text = currentMode
            // A "Talent" entry at position 0 is hidden but still bound, so the selection logic
            // below still runs for it.
            if (position == 0 && currentMode == "Talent") {

                holder.cameraMode.visibility = View.GONE
            }

            // For any other context the cast throws; the catch below prints it, and the row keeps
            // only its text.
            val context = this.context as UploadContentScreen
            // While nothing is selected, position 1 is coloured white unless it is "Talent"; the
            // block further down may still change the colour.
            if (context.selectedItem == null) {
                if (position == 1 && currentMode != "Talent") {
                    holder.cameraMode.setTextColor(context.resources.getColor(R.color.white, context.theme))
                }
            } else {
                if (context.selectedItem != null && context.selectedItem == position) {
                    holder.cameraMode.setTextColor(context.resources.getColor(R.color.white, context.theme))
                } else {
                    holder.cameraMode.setTextColor(context.resources.getColor(R.color.light_grey, context.theme))
                }
            }


            // text click

            holder.cameraMode.setOnClickListener {

                // Update UI and perform actions based on selected position

                if (context is UploadContentScreen) {
                    // position 1 needs the microphone

                    if (position == 1)  {
                        // When no microphone is available, position 1 is not selected, and the
                        // screen receives "29" instead of the mode name.
                        if (HelperClass.isMicIsAvaialble()) {
                            context.onDataReceived(currentMode)
                            context.selectedItem = position
                        } else {
                            context.onDataReceived("29")
                        }
                    } else {
                        context.onDataReceived(currentMode)
                        context.selectedItem = position
                    }
                }
                // Rebinding every row recolours them all; when OPENED_AGAIN is set, the rebind of
                // the selected row calls onDataReceived again after the tap already did.
                notifyDataSetChanged()
            }

            if (context.selectedItem == null) {

                // screen opened for the first time
                if (!context.intent.getBooleanExtra("OPENED_AGAIN", false)) {

                    // Both branches report the mode and select this position, so on a first
                    // opening the first row bound while selectedItem is null takes the selection,
                    // and every later bind uses the else branch below.
                    if (position == 1 && currentMode != "Talent") {
                            if (context is UploadContentScreen) {
                                context.onDataReceived(currentMode)
                                context.selectedItem = position
                                holder.cameraMode.setTextColor(context.resources.getColor(R.color.white, context.theme))
                            }
                    } else {

                        if (context is UploadContentScreen) {
                            context.onDataReceived(currentMode)
                            context.selectedItem = position
                            holder.cameraMode.setTextColor(context.resources.getColor(R.color.white, context.theme))
                        }
                    }
                } else {
                    // screen opened again


                    if (position == 0 && currentMode != "Talent") {
                        // On a repeat opening with nothing selected, only a non-"Talent" row at
                        // position 0 gets selected; if position 0 is "Talent", no row is selected
                        // here.
                        holder.cameraMode.setTextColor(context.resources.getColor(R.color.white, context.theme))
                        if (context is UploadContentScreen) {
                            context.onDataReceived(currentMode)
                            context.selectedItem = position
                            holder.cameraMode.setTextColor(context.resources.getColor(R.color.white, context.theme))
                        }
                    } else {
                        holder.cameraMode.setTextColor(context.resources.getColor(R.color.light_grey, context.theme))
                    }

                }
            } else {

                // screen opened again

                 if (context.intent.getBooleanExtra("OPENED_AGAIN", false)) {
                     // Each bind of the selected position keeps it selected and repeats
                     // onDataReceived.
                     if (position == context.selectedItem) {
                         holder.cameraMode.setTextColor(context.resources.getColor(R.color.white, context.theme))
                        if (context is UploadContentScreen) {
                            context.onDataReceived(currentMode)
                            context.selectedItem = position
                            holder.cameraMode.setTextColor(context.resources.getColor(R.color.white, context.theme))
                        }
                    } else {
                         holder.cameraMode.setTextColor(context.resources.getColor(R.color.light_grey, context.theme))
                     }

                } }
                } catch (e: Exception) {
                         // An exception from any step above, including the cast, ends the bind
                         // here, and the colours and listeners set so far stay in place.
                         e.printStackTrace()
                     }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

    }




}
