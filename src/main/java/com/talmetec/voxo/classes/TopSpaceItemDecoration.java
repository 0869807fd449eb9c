package com.talmetec.voxo.classes;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds top space above the first item only, so it is not flush with the top of the list.
 */
public class TopSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int padding;

    /**
     * Retrieve any offsets for the given item. Each field of <code>outRect</code> specifies
     * the number of pixels that the item view should be inset by, similar to padding or margin.
     * The default implementation sets the bounds of outRect to 0 and returns.
     * <p>
     * <p>
     * If this ItemDecoration does not affect the positioning of item views, it should set
     * all four fields of <code>outRect</code> (left, top, right, bottom) to zero
     * before returning.
     * <p>
     * <p>
     * If you need to access Adapter for additional data, you can call
     * {@link RecyclerView#getChildAdapterPosition(View)} to get the adapter position of the
     * View.
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate
     * @param parent  RecyclerView this ItemDecoration is decorating
     * @param state   The current state of RecyclerView.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Uses the layout position, not the adapter position, so the view currently laid out first
        // gets the space.
        int layoutPosition = layoutParams.getViewLayoutPosition();
        if (layoutPosition == 0) {
            // Other items leave outRect untouched, so they get no extra offset.
            outRect.set(0, padding, 0, 0);
        }

    }

    /**
     * padding is in pixels and becomes the top inset of the first item.
     */
    public TopSpaceItemDecoration(int padding) {
        this.padding = padding;
    }
}
