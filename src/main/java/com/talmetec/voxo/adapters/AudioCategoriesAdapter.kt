/*
 * Lists audio categories as cover tiles with titles in a RecyclerView. Tapping a tile opens
 * AudioListScreen for a result, passing the category id and name. The calling activity therefore
 * receives that screen's result through request code 127.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.add_sound.AudioListScreen
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.get_audio_categories_model.Result

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_audio_category_adapter.view.*

class AudioCategoriesAdapter(
    val activity: Activity,
    val audioCategoriesList: ArrayList<Result>
) :
    RecyclerView.Adapter<AudioCategoriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(netParent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(activity).inflate(
                R.layout.item_audio_category_adapter,
                netParent,
                false
            )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return audioCategoriesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val current = audioCategoriesList[position]
            // The category image is loaded as the cover at 240 by 360.
            HelperClass.setSquareImage(current.image, holder.cover_image, activity, 240, 360)
            holder.title.text = current.name

            holder.item_layout.setOnClickListener {
                val intent = Intent(activity, AudioListScreen::class.java)
                val bundle = Bundle()
                bundle.putString("AUDIO_CATEGORY_ID", current.id)
                bundle.putString("AUDIO_CATEGORY_NAME", current.name)
                intent.putExtras(bundle)
                // Request code 127 lets the calling activity tell this screen's result apart in
                // onActivityResult.
                activity.startActivityForResult(intent, 127)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Holds the tile's root layout, cover and title, each looked up once per holder.
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_layout: ViewGroup = view.item_layout
        val cover_image: ImageView = view.cover_image
        val title: TextView = view.title
    }
}
