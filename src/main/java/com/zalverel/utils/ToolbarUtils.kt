package com.zalverel.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.hebbarskitchen.android.R

object ToolbarUtils {

    /**
     * Uses the current theme's header colour.
     */
    @JvmStatic
    fun changeStatusBarColor(activity: Activity) {
        changeStatusBarColor(activity, currentHeaderColor(activity))
    }

    /**
     * Colours the status bar (black when the colour can't be parsed); its icons turn dark on a
     * light colour.
     */
    @JvmStatic
    fun changeStatusBarColor(activity: Activity, color: String?) {
        val statusBarColor = Utils.safeParseColor(color, Color.BLACK)
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = if (SettingsUtils.isColorDark(statusBarColor)) {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * Uses the current theme's header colour.
     */
    @JvmStatic
    fun setBackgroundColor(activity: Activity, toolbar: Toolbar) {
        setBackgroundColor(activity, toolbar, currentHeaderColor(activity))
    }

    @JvmStatic
    fun setBackgroundColor(activity: Activity, toolbar: Toolbar, color: String?) {
        toolbar.setBackgroundColor(Utils.safeParseColor(color, Color.WHITE))
    }

    /**
     * Shows the title in the toolbar's toolbar_title view, or as the toolbar's own title when it
     * has none.
     */
    @JvmStatic
    fun setTitle(toolbar: Toolbar, title: String?) {
        val titleView = toolbar.findViewById<TextView>(R.id.toolbar_title)
        if (titleView != null) {
            titleView.text = title
            titleView.visibility = View.VISIBLE
        } else {
            toolbar.title = title
        }
    }

    @JvmStatic
    fun setTitle(toolbar: Toolbar, @StringRes titleRes: Int) {
        setTitle(toolbar, toolbar.context.getString(titleRes))
    }

    /**
     * As setTitle(toolbar, title), in textColor; an unparsable colour keeps the current one.
     */
    @JvmStatic
    fun setTitle(toolbar: Toolbar, title: String?, textColor: String?) {
        setTitle(toolbar, title)
        val titleView = toolbar.findViewById<TextView>(R.id.toolbar_title)
        if (titleView != null) {
            titleView.setTextColor(Utils.safeParseColor(textColor, titleView.currentTextColor))
        } else if (!textColor.isNullOrBlank()) {
            try {
                toolbar.setTitleTextColor(Color.parseColor(textColor.trim()))
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    private fun currentHeaderColor(activity: Activity): String? =
        ThemeUtils.getCurrentTheme(activity.resources?.configuration).headerColor
}
