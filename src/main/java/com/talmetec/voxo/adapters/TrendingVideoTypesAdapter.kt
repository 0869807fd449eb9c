/*
 * Shows the trending video categories as tappable icon-and-label rows. Each tap asks the
 * TrendingFragment to load trending videos for that category, always with 0 as the first argument.
 */
package com.talmetec.voxo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.fragments.home_screen_fragments.TrendingFragment
import com.talmetec.voxo.model.categories_model.Result

class TrendingVideoTypesAdapter(val context: Context, val trendingFragment: TrendingFragment, val videoCategoriesList: ArrayList<Result>) : RecyclerView.Adapter<TrendingVideoTypesAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_layout: LinearLayout = view.findViewById(R.id.item_layout)
        val image: ImageView = view.findViewById(R.id.image)
        val text: CustomTextViewRegular = view.findViewById(R.id.text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_trending_video_type_adapter, parent, false))
    }

    override fun getItemCount(): Int {
        return videoCategoriesList.size
    }

    /**
     * Any exception during binding is only printed, which can leave the row unfilled.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val current: Result = videoCategoriesList[position]
            // An entry with an empty id stands for "all categories"
            if (current._id != "") {
                // Only real categories load a remote icon. The "all" entry uses a local drawable
                // and a label fixed in code.
                HelperClass.setImage(current.icon, holder.image,R.drawable.ic_attach)
                holder.text.text = current.name
            } else {
                holder.image.setImageResource(R.drawable.ic_all)
                holder.text.text = "All Categories"
            }
            // The listener is set again on every bind, so a recycled row always points to its
            // current category.
            holder.item_layout.setOnClickListener {
                // The id is passed through unchanged, so for the "all" entry the fragment receives
                // an empty category id.
                trendingFragment.getTrendingVideos(0, current._id)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
