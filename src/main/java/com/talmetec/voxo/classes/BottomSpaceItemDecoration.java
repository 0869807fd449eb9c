package com.talmetec.voxo.classes;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds bottom space below the last item only, so it can scroll clear of views over the list.
 */
public class BottomSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int padding;

    /**
     * padding is in pixels and becomes the bottom inset of the last item.
     */
    public BottomSpaceItemDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, padding);
        }
    }
}
