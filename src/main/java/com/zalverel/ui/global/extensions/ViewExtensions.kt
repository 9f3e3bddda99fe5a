/*
 * These extensions style an activity's action bar and a bookmark menu icon from color settings,
 * and change how ViewPager2 handles touch. The back arrow and bookmark icons are tinted with
 * SRC_IN color filters, chosen by the darkness checks in SettingsUtils. The pager helpers either
 * turn off user swipes or raise the touch slop of the pager's internal RecyclerView.
 */
package com.zalverel.ui.global.extensions

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.hebbarskitchen.android.R
import com.zalverel.application.AppResources
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ToolbarUtils

fun AppCompatActivity.setupActionBarView(toolbar: Toolbar, color: String) {
    setSupportActionBar(toolbar)
    supportActionBar?.apply {
        setDisplayShowTitleEnabled(false)
        setDisplayHomeAsUpEnabled(true)
        setHomeButtonEnabled(true)
        val backIcon = AppResources.getDrawable(R.drawable.ic_arrow_back)

        // The arrow is white on a dark toolbar color and gray otherwise, so it contrasts with the
        // color passed in.
        val backIconColor = if (SettingsUtils.isColorDark(color)) Color.WHITE else Color.GRAY
        backIcon.colorFilter = PorterDuffColorFilter(backIconColor, PorterDuff.Mode.SRC_IN)
        setHomeAsUpIndicator(backIcon)
    }

    ToolbarUtils.setBackgroundColor(this, toolbar, color)
}

fun MenuItem.changeFavoriteState(favorite: Boolean) {
    val bookmarkIcon: Drawable = if (favorite) AppResources.getDrawable(R.drawable.ic_bookmark_on) else AppResources.getDrawable(R.drawable.ic_bookmark_off)


    // Icons keep their drawable color unless the action bar text is dark, in which case they are
    // tinted gray.
    if (SettingsUtils.isActionBarTextDark()) {
        bookmarkIcon.colorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
    }
    icon = bookmarkIcon
}

fun ViewPager2.disableUserInput() {
    isUserInputEnabled = false
}

fun ViewPager2.reduceDragSensitivity() {
    // The private RecyclerView and its touch-slop field are reached by reflection, so these field
    // names must exist in the library, or getDeclaredField throws NoSuchFieldException.
    val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    recyclerViewField.isAccessible = true
    val recyclerView = recyclerViewField.get(this) as RecyclerView

    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val touchSlop = touchSlopField.get(recyclerView) as Int
    // A drag must now move eight times farther before paging starts; for example, a slop of 16 px
    // becomes 128 px. The current value is read each time, so a second call gives 64 times the
    // original.
    touchSlopField.set(recyclerView, touchSlop * 8)
}
