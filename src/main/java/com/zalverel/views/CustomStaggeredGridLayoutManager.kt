package com.zalverel.views

import android.util.Log

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The list is cleared and refilled in place while a layout may be pending, which makes
 * RecyclerView throw "Inconsistency detected" from onLayoutChildren. That layout pass is dropped;
 * the notify that follows the change lays the list out again.
 */
class CustomStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("CustomStaggeredGrid", "Layout skipped after a data change", e)
        }
    }
}
