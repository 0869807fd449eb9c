/*
 * Binds subscriber results to RecyclerView rows, showing a profile picture and a name. A string
 * resource stands in when the name is blank. Each row is inflated from one layout, and its data is
 * read by position from the mutable subscriber list on every count and bind.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.model.subscribers_list_model.Result
import de.hdodenhof.circleimageview.CircleImageView

class SubscribersAdapter(
    val activity: Activity,
    var subscribersList: ArrayList<Result>
) : RecyclerView.Adapter<SubscribersAdapter.ViewHolder>() {

    /**
     * Looks up each row view once when the holder is created, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val user_image: CircleImageView = view.findViewById(R.id.user_image)
        val user_name: TextView = view.findViewById(R.id.user_name)
        val user_subscribed_time: TextView = view.findViewById(R.id.user_subscribed_time)
        val remove_txt: TextView = view.findViewById(R.id.remove_txt)
        val kick_out_btn: ViewGroup = view.findViewById(R.id.kick_out_btn)
        val progress_bar : ProgressBar = view.findViewById(R.id.progress_bar)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_subscribers_adapter, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count follows the current list, so replacing or changing subscribersList needs a
        // notify call before rows refresh.
        return subscribersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            val result = subscribersList[position]
            // The picture is requested at 240 by 320.
            HelperClass.setImage(result.userProfilePic,holder.user_image,activity,240,320)


            // isNotBlank treats empty or whitespace-only names as missing, so a name of "  " shows
            // the deactivated text.
            if(result.name.isNotBlank()){
                holder.user_name.text = result.name
            }
            else{
                holder.user_name.text = activity.getString(R.string.deactivated)
            }

        }catch(e:Exception){
            // Exceptions from indexing or image loading are printed, and the row keeps its earlier
            // contents.
            e.printStackTrace()

        }


    }


}
