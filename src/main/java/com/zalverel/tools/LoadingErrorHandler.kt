/*
 * Drives an error overlay inside a RelativeLayout. It shows either a favorites panel or an
 * internet-error panel, fills in the message text, applies theme colors and wires up a retry
 * button. setView must run first, because it looks up the child views that every other method
 * dereferences with !!. The type field chooses which panel show reveals and which text setReason
 * builds. The state field records whether the overlay was last shown or dismissed.
 */
package com.zalverel.tools

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.hebbarskitchen.android.R
import com.zalverel.application.AppResources
import com.zalverel.config.DarkThemeSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.utils.Utils

class LoadingErrorHandler {
    private var view: RelativeLayout? = null
    var type: NavigationType? = null
    var state: Boolean = false
    private var internetError: LinearLayout? = null
    private var favoritesError: LinearLayout? = null
    private var favoritesErrorMessage: TextView? = null
    private var retryButton: Button? = null
    private var message: TextView? = null

    fun setReason(reason: String) {
        message!!.text = getErrorMessage(reason)
    }

    /**
     * Caches the child views before calling updateTheme, because updateTheme dereferences message
     * and favoritesErrorMessage.
     */
    fun setView(view: RelativeLayout?, theme: IThemeSettings) {
        this.view = view
        internetError = view!!.findViewById(R.id.internet_error)
        message = view.findViewById(R.id.error_message)
        retryButton = view.findViewById(R.id.btn_retry_connection)
        favoritesError = view.findViewById(R.id.favorites_error)
        favoritesErrorMessage = view.findViewById(R.id.favorites_error_message)
        updateTheme(theme)
    }

    fun updateTheme(theme: IThemeSettings) {
        view?.setBackgroundColor(
            Utils.safeParseColor(
                theme.backgroundColor, Color.BLACK
            )
        )
        // Dark themes change these; other themes get the layout's own text colors and icon tint
        // back.
        val isDarkTheme = theme is DarkThemeSettings
        if (isDarkTheme) {
            message!!.setTextColor(Color.WHITE)
            favoritesErrorMessage!!.setTextColor(Color.WHITE)
        } else {
            message!!.setTextColor(view!!.context.getColor(R.color.text_primary))
            favoritesErrorMessage!!.setTextColor(view!!.context.getColor(R.color.text_primary))
        }
        if (isDarkTheme) {
            view!!.findViewById<ImageView>(R.id.error_icon).setColorFilter(
                PorterDuffColorFilter(
                    Color.GRAY,
                    PorterDuff.Mode.SRC_IN
                )
            )
        } else {
            view!!.findViewById<ImageView>(R.id.error_icon).clearColorFilter()
        }
    }

    fun setAction(onRetryClick: () -> Unit) {
        // Clears state before the callback runs, so the callback reads state as false even though
        // the root view is not hidden here.
        retryButton!!.setOnClickListener{
            state = false
            onRetryClick()
        }  
    }

    fun show() {
        state = true;
        // Only FAVORITES gets its own panel; any other type, null included, uses the
        // internet-error panel.
        if (type == NavigationType.FAVORITES) {
            favoritesError!!.visibility = View.VISIBLE;
        } else {
            internetError!!.visibility = View.VISIBLE;
        }
        view!!.visibility = View.VISIBLE;
    }

    fun hide() {
        state = false;
        // Only the root is hidden, so the inner panel keeps its visibility for the next show.
        view!!.visibility = View.GONE;
    }

    /**
     * Reads the root view's visibility rather than state, so it throws if setView has not run.
     */
    val isVisible: Boolean get() = view!!.visibility == View.VISIBLE;

    private fun getErrorMessage(reason: String): String {
        // The checks run in order, so with type COMMENTS the comments text wins even when offline;
        // reason appears only when online on other screens.
        return if (type == NavigationType.COMMENTS) {
            AppResources.getString(R.string.comments_could_no_be_loaded);
        } else if (!CommonFunctions.hasInternet()) {
            AppResources.getString(R.string.error_internet);
        } else {
            AppResources.getString(R.string.error_page_could_no_be_loaded, reason);
        }
    }
}
