package com.talmetec.voxo.activities

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MiddleItemScrollListener(private val screen: UploadContentScreen, private val linearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    /**
     * Callback method to be invoked when the RecyclerView has been scrolled. This will be
     * called after the scroll has completed.
     *
     *
     * This callback will also be called if visible item range changes after a layout
     * calculation. In that case, dx and dy will be 0.
     *
     * @param recyclerView The RecyclerView which scrolled.
     * @param dx The amount of horizontal scroll.
     * @param dy The amount of vertical scroll.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Posted so the selection runs after the current scroll or layout pass, once the layout
        // manager reports the new visible positions. It also fires when dx and dy are 0.
        recyclerView.post { screen.selectMiddleItem(linearLayoutManager) }
    }
}
