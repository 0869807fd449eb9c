/*
 * Supplies the full-screen RecyclerView with one PlayerViewHolderFullScreen per Result, each
 * inflated from media_talent_row. Binding passes the item, the activity and the position to the
 * holder. The adapter holds the caller's list without copying it, so its row count always follows
 * that list's size.
 */
package com.talmetec.voxo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.model.home_list_model.Result;

import java.util.ArrayList;

/**
 * Full-screen talent rows for ExoPlayerFullScreenRecyclerView. The list is the caller's own, so
 * pages it appends show after a notify call.
 */
public class MediaRecyclerAdapterFullScreen extends RecyclerView.Adapter<PlayerViewHolderFullScreen> {
    private final ArrayList<Result> mediaObjects;
    private final Activity activity;

    public MediaRecyclerAdapterFullScreen(ArrayList<Result> mediaObjects, Activity activity) {
        this.mediaObjects = mediaObjects;
        this.activity = activity;
    }

    @NonNull
    @Override
    public PlayerViewHolderFullScreen onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params for inflation.
        return new PlayerViewHolderFullScreen(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_talent_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerViewHolderFullScreen holder, int position) {
        // The holder receives its index as well as the item and activity, so it can tell which row
        // it is bound to.
        holder.onBind(mediaObjects.get(position), activity, position);
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so pages appended by the caller are picked up after it
        // notifies the adapter.
        return mediaObjects.size();
    }
}
