package com.zalverel.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.view.Menu
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import com.hebbarskitchen.android.R
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication

object Utils {

    /**
     * A copy of the drawer menu, set by DrawerFragmentActivity each time it builds the drawer.
     * Reading it before the first assignment throws.
     */
    @JvmStatic
    lateinit var menu: Menu

    /**
     * Parses "#RRGGBB", "#AARRGGBB" or a colour name; fallback is returned for null, empty or
     * unparsable values.
     */
    @JvmStatic
    fun safeParseColor(color: String?, fallback: Int): Int {
        if (color.isNullOrBlank()) return fallback
        return try {
            Color.parseColor(color.trim())
        } catch (e: Exception) {
            fallback
        }
    }

    /**
     * Checked or selected states get the active colour, every other state the inactive one.
     */
    @JvmStatic
    fun selectorForColor(active: String?, inactive: String?): ColorStateList {
        val activeColor = safeParseColor(active, Color.BLACK)
        val inactiveColor = safeParseColor(inactive, Color.GRAY)
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_selected),
                intArrayOf()
            ),
            intArrayOf(activeColor, activeColor, inactiveColor)
        )
    }

    /**
     * Makes the list as tall as all of its rows, so it does not scroll inside a scrolling parent.
     */
    @JvmStatic
    fun setListViewHeightBasedOnItems(listView: ListView) {
        val adapter = listView.adapter ?: return
        val widthSpec = if (listView.width > 0) {
            View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var totalHeight = listView.paddingTop + listView.paddingBottom
        for (i in 0 until adapter.count) {
            val item = adapter.getView(i, null, listView)
            item.measure(widthSpec, heightSpec)
            totalHeight += item.measuredHeight
        }
        if (adapter.count > 1) {
            totalHeight += listView.dividerHeight * (adapter.count - 1)
        }
        val params = listView.layoutParams ?: return
        params.height = totalHeight
        listView.layoutParams = params
        listView.requestLayout()
    }

    /**
     * Tints the spinner with the application_spinner_color string (black when it can't be parsed).
     */
    @JvmStatic
    fun setProgressBarColor(progressBar: ProgressBar) {
        val color = safeParseColor(AppResources.getString(R.string.application_spinner_color), Color.BLACK)
        progressBar.indeterminateTintList = ColorStateList.valueOf(color)
        progressBar.progressTintList = ColorStateList.valueOf(color)
    }

    @JvmStatic
    fun pxFromDp(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = Math.round(pxFromDp(context, dp))

    /**
     * The drawable with a ripple of the given colour over it.
     */
    @JvmStatic
    fun getBackgroundDrawable(color: Int, drawable: Drawable): Drawable =
        RippleDrawable(ColorStateList.valueOf(color), drawable, null)

    /**
     * Tablets are screens whose smallest width is at least 600dp.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Deletes everything in the app's cache directory.
     */
    @JvmStatic
    fun clearCacheData() {
        BaseApplication.getContext().cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
