/*
 * Supplies the feed's RecyclerView with one PlayerViewHolder per Result, each inflated from
 * media_post_row. Binding hands the holder its item, the activity and the position. The adapter
 * never copies the list and keeps no other state, so the row count is always the list's current
 * size.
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
 * Feed rows for ExoPlayerRecyclerView. The list is the caller's own, so pages it appends show
 * after a notify call.
 */
public class MediaRecyclerAdapter extends RecyclerView.Adapter<PlayerViewHolder> {
    private final ArrayList<Result> mediaObjects;
    private final Activity activity;

    public MediaRecyclerAdapter(ArrayList<Result> mediaObjects, Activity activity) {
        this.mediaObjects = mediaObjects;
        this.activity = activity;
    }

    @NonNull
    @Override
    public PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params are read against it.
        return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_post_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerViewHolder holder, int position) {
        // The position goes to the holder along with the item, so the holder knows which index it
        // is showing.
        holder.onBind(mediaObjects.get(position), activity, position);
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so items the caller appends are counted at the next
        // layout once it has notified the adapter.
        return mediaObjects.size();
    }
}
