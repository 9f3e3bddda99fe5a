package com.zalverel.views

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/**
 * Reports a single tap on a list row by its adapter position. The listener's result tells
 * whether the tap was used; a used tap is not passed on to the row.
 */
class ListPostItemTouchListener(context: Context?) : RecyclerView.OnItemTouchListener {

    private var postSelectedListener: ((position: Int) -> Boolean)? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    })

    fun setPostSelectedListener(listener: (position: Int) -> Boolean) {
        postSelectedListener = listener
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Every event goes to the detector, so it sees the down that starts a tap.
        if (!gestureDetector.onTouchEvent(e)) return false
        val child = rv.findChildViewUnder(e.x, e.y) ?: return false

        val position = rv.getChildAdapterPosition(child)
        if (position == RecyclerView.NO_POSITION) return false
        return postSelectedListener?.invoke(position) ?: false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
