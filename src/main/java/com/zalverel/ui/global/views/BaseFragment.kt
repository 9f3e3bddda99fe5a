/*
 * This base fragment is built from a layout resource and gives subclasses the current theme when
 * its view is created and again whenever the theme changes. Changes come from the
 * CHANGE_CURRENT_THEME local broadcast, which is registered for the life of the view, and from
 * configuration changes; both paths call onThemeChanged. When hasOptions is true,
 * onFragmentCreated is left to the subclass so it can restore its options first.
 */
package com.zalverel.ui.global.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalverel.config.base.IThemeSettings
import com.zalverel.utils.ThemeUtils

abstract class BaseFragment(@LayoutRes layoutResId: Int, private val hasOptions: Boolean = false): Fragment(layoutResId) {

    /**
     * The configuration is read from the receiving context, and a null configuration drops the
     * event without calling onThemeChanged.
     */
    private val changingCurrentTheme: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val configuration = context.resources?.configuration
            configuration?.let {
                onThemeChanged(ThemeUtils.getCurrentTheme(it), it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ConfigurableFragment passes true here and calls onFragmentCreated itself once its
        // options are resolved.
        if (!hasOptions) {
            val configuration = resources.configuration
            val theme = ThemeUtils.getCurrentTheme(configuration)
            onFragmentCreated(theme)
        }

        // Registered when the view is created and removed when it is destroyed, so a view created
        // again registers once more without a second registration left behind.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            changingCurrentTheme, IntentFilter("CHANGE_CURRENT_THEME")
        )
    }

    abstract fun onFragmentCreated(theme: IThemeSettings)

    abstract fun onThemeChanged(theme: IThemeSettings, configuration: Configuration)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Unlike BaseActivity, no shared theme setup runs here, so the subclass handles all visual
        // changes.
        onThemeChanged(ThemeUtils.getCurrentTheme(newConfig), newConfig)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // LocalBroadcastManager.getInstance returns a single shared instance, so this removes the
        // same registration that onViewCreated made.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(changingCurrentTheme)
    }
}
