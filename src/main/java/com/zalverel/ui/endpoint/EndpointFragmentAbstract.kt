/*
 * Base for endpoint screens that manages a loading spinner and an error layout, and passes local
 * broadcasts on to subclasses. On creation it tints the spinner, binds the error layout to the
 * theme, and registers a favorites or search receiver according to options.type. The receivers
 * call the abstract hooks, and onDestroy unregisters both. Subclasses call showLoading and
 * hideLoading around their own loading work.
 */
package com.zalverel.ui.endpoint

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.hebbarskitchen.android.R
import com.zalverel.application.AppResources
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.tools.LoadingErrorHandler
import com.zalverel.ui.global.views.ConfigurableFragment
import com.zalverel.utils.Utils

abstract class EndpointFragmentAbstract : ConfigurableFragment<EndpointOptions>(R.layout.fragment_endpoint) {

    val loadingError: LoadingErrorHandler by lazy { LoadingErrorHandler() }
    var _fromActivity = false
    /**
     * Read only by setUserVisibleHint, together with _hasTabStarted; both must be set to true from
     * outside before a visible hint can trigger onUserVisibleHint.
     */
    var _firstPagerTab = false
    var _hasTabStarted = false
    /**
     * Only setUserVisibleHint sets this, and nothing here resets it to false.
     */
    private var _hasTabLoaded = false

    override fun onFragmentCreated(theme: IThemeSettings) {
        // MULTIPLY scales each pixel by the parsed colour, so white parts of the drawable take
        // that colour and darker parts stay darker.
        requireView().findViewById<ProgressBar>(com.zalverel.android.hebbarskitchen.R.id.progressBar)
            .indeterminateDrawable.setColorFilter(
                Utils.safeParseColor(
                    AppResources.getString(R.string.application_spinner_color),
                    Color.BLACK
                ), PorterDuff.Mode.MULTIPLY
            )
        loadingError.setView(
            requireView().findViewById<RelativeLayout>(com.zalverel.android.hebbarskitchen.R.id.errorLayout),
            theme
        )

        // The action strings must match the ones the senders broadcast, or the receiver never
        // fires.
        if (options.type == NavigationType.FAVORITES) {
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(
                    loadingFavoritesReceiver,
                    IntentFilter("updated-favorites_list")
                )
        }

        if (options.type == NavigationType.SEARCH) {
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(
                    loadingSearchQueryReceiver,
                    IntentFilter("updated-search_query")
                )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both receivers are unregistered, whichever of them options.type caused to be registered.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(loadingFavoritesReceiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(loadingSearchQueryReceiver)
    }

    // Loads the first pager tab only once, the first time it becomes visible after starting; a
    // hint that hides it loads nothing.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && _hasTabStarted && !_hasTabLoaded && _firstPagerTab) {
            _hasTabLoaded = true
            onUserVisibleHint()
        }
    }

    private val loadingFavoritesReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onFavoritesUpdated()
        }
    }

    private val loadingSearchQueryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val newSearchQuery = intent.getStringExtra(Intent.EXTRA_TEXT)
            // A missing or empty EXTRA_TEXT is dropped, so an empty query never reaches
            // onSearchQueryUpdated.
            if (!newSearchQuery.isNullOrEmpty()) {
                onSearchQueryUpdated(newSearchQuery)
            }
        }
    }

    abstract fun onFavoritesUpdated()
    abstract fun onSearchQueryUpdated(query: String)
    abstract fun onUserVisibleHint()

    fun showLoading() {
        // requireView throws if the fragment has no view, so call this only while the view exists.
        requireView().findViewById<RelativeLayout>(com.zalverel.android.hebbarskitchen.R.id.progressLayout)
            .visibility = View.VISIBLE
    }

    fun hideLoading() {
        requireView().findViewById<RelativeLayout>(com.zalverel.android.hebbarskitchen.R.id.progressLayout)
            .visibility = View.GONE
    }

    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {}
}
