/*
 * Lists the user's channel subscriptions, where tapping a row opens that channel's profile screen
 * and tapping its unsubscribe button asks for confirmation. The network call starts only from the
 * dialog's yes button. Its callback edits the hosting SubscriptionScreen's subscriptionsList
 * rather than this adapter's own field. It then either has the screen refresh when that list
 * becomes empty or notifies whatever adapter is attached to recycler_subscription that one item
 * was removed. Because of this, the dialog and callback paths require the activity to be a
 * SubscriptionScreen.
 */
package com.talmetec.voxo.adapters

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.ChannelProfileScreen
import com.talmetec.voxo.activities.SubscriptionScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.subscription_list_model.Result
import com.talmetec.voxo.model.unsubscribe_channel_model.UnsubscribeChannelModel

import de.hdodenhof.circleimageview.CircleImageView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscriptionAdapter(val activity: Activity, var subscriptionsList: ArrayList<Result>) : RecyclerView.Adapter<SubscriptionAdapter.ViewHolder>() {

    /**
     * Looks up each child view once per inflated row so binding never repeats findViewById. The
     * ids must exist in item_subscription_adapter, because a missing one makes the non-null
     * property assignment throw.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_layout: ViewGroup = view.findViewById(R.id.item_layout)
        val channel_logo: CircleImageView = view.findViewById(R.id.channel_logo)
        val channel_name: TextView = view.findViewById(R.id.channel_name)
        val channel_subscribers: TextView = view.findViewById(R.id.channel_subscribers)
        val unsubscribe_txt: TextView = view.findViewById(R.id.unsubscribe_txt)
        val unsubscribe_btn: ViewGroup = view.findViewById(R.id.unsubscribe_btn)
        val progress_bar: ProgressBar = view.findViewById(R.id.progress_bar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_subscription_adapter, parent, false))
    }

    override fun getItemCount(): Int {
        return subscriptionsList.size
    }

    /**
     * Each bind replaces both click listeners, so a recycled row never keeps the previous item's
     * handlers. Any exception during binding is only printed, which can leave the row partly
     * filled.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val current: Result = subscriptionsList[position]
            HelperClass.setImage(current.channelPic, holder.channel_logo, R.drawable.ic_applogo_placeholder)
            holder.channel_name.text = current.channelName
            holder.item_layout.setOnClickListener {
                val intent = Intent(activity, ChannelProfileScreen::class.java)
                val bundle = Bundle()
                // The profile screen receives the channel id under the CHANNEL_ID extra key, while
                // the unsubscribe path uses the separate subscription id.
                bundle.putString("CHANNEL_ID", current.channelId)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
            holder.unsubscribe_btn.setOnClickListener {
                // adapterPosition is read when the click happens, not when the row was bound, so
                // it reflects moves made since binding.
                askToUnsubscribe(holder.unsubscribe_txt, holder.progress_bar, current.id, current.channelName, holder.adapterPosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a dialog that can't be dismissed by back or outside taps, so only yes or cancel close
     * it. The row's label and spinner are passed along so the request can swap them.
     */
    private fun askToUnsubscribe(unsubscribe_txt: TextView, progress_bar: ProgressBar, subscriptionId: String, channel_name: String, position: Int) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        dialog.window!!.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        Log.d("subscriptionId", subscriptionId)

        val dialog_icon: ImageView = dialog.findViewById(R.id.dialog_icon)
        val dialog_title: TextView = dialog.findViewById(R.id.dialog_title)
        val yes: Button = dialog.findViewById(R.id.yes)
        val cancel: Button = dialog.findViewById(R.id.cancel)

        dialog_icon.setImageResource(R.drawable.ic_unsubscribe)
        // For a channel named News, the title is the unsubscribe string followed by " News?".
        dialog_title.text = activity.getString(R.string.unsubscribe) + " " + channel_name  + "?"

        yes.setOnClickListener {
            // The request is started before the dialog is dismissed. The main_layout taken from
            // the screen is the anchor for every snackbar in the request.
            unsubscribeChannel(unsubscribe_txt, progress_bar, (activity as SubscriptionScreen).findViewById(R.id.main_layout), subscriptionId, position)
            dialog.dismiss()
        }
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Connectivity is checked first, and without it only a snackbar appears and no request is
     * sent. Otherwise the label is hidden behind the spinner until either callback restores both.
     */
    private fun unsubscribeChannel(unsubscribe_txt: TextView, progress_bar: ProgressBar, main_layout: ViewGroup, subscriptionId: String, position: Int) {
        if (HelperClass.getNetworkInfo(activity)) {
            unsubscribe_txt.visibility = View.INVISIBLE
            progress_bar.visibility = View.VISIBLE
            ApiServices.apiService().create(ApiInterface::class.java)
                .unsubscribeChannel("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), subscriptionId)
                .enqueue(object : Callback<UnsubscribeChannelModel> {
                    override fun onResponse(call: Call<UnsubscribeChannelModel>, response: Response<UnsubscribeChannelModel>) {
                        try {
                            unsubscribe_txt.visibility = View.VISIBLE
                            progress_bar.visibility = View.GONE
                            // A 401 logs the user out without reading the body.
                            if (response.code() == 401) {
                                HelperClass.logOutDueToUnauthorization(activity)
                            } else {
                                // A null body throws here and lands in the catch, which shows the
                                // try-again snackbar.
                                if (response.body()!!.status) {
                                    // The item is found by subscription id when the response
                                    // arrives, so a list that shifted during the request still
                                    // loses the right entry. If the entry is already gone, nothing
                                    // more happens.
                                    val index = (activity as SubscriptionScreen).subscriptionsList.indexOfFirst { it.id == subscriptionId }
                                    if (index < 0) return
                                    (activity as SubscriptionScreen).subscriptionsList.removeAt(index)
                                    // When the last entry is removed, the screen reloads instead
                                    // of animating a removal. For example, a list of one becomes
                                    // empty and refreshSubscriptionList runs.
                                    if ((activity as SubscriptionScreen).subscriptionsList.isEmpty()){
                                        (activity as SubscriptionScreen).refreshSubscriptionList()
                                    }else{
                                        activity.findViewById<RecyclerView>(R.id.recycler_subscription).adapter!!.notifyItemRemoved(index)
                                    }
                                } else {
                                    HelperClass.snackbar(activity, main_layout, response.body()!!.message)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                        }
                    }

                    // Network or conversion failures restore the row and show the generic retry
                    // message.
                    override fun onFailure(call: Call<UnsubscribeChannelModel>, t: Throwable) {
                        unsubscribe_txt.visibility = View.VISIBLE
                        progress_bar.visibility = View.GONE
                        t.printStackTrace()
                        HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again))
                    }
                })
        } else {
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection))
        }
    }
}
