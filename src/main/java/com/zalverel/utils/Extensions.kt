/*
 * Visibility shorthands for views and a typed lookup of a group's first child.
 */
package com.zalverel.utils

import android.view.View
import android.view.ViewGroup

object Extensions {

    fun View.makeVisible() {
        this.visibility = View.VISIBLE
    }

    fun View.makeInvisible() {
        this.visibility = View.INVISIBLE
    }

    fun View.makeGone() {
        this.visibility = View.GONE
    }

    fun <T> ViewGroup.getFirstChild(): T {
        // T comes from the call site, e.g. val b: Button = group.getFirstChild().
        return this.getChildAt(0) as T
    }
}
