/*
 * This base activity sets a view binding as its content and applies the current light or dark
 * theme to the status bar, drawer and navigation bar. It forwards theme updates to subclasses
 * through onThemeChanged. Updates arrive by two paths: a local broadcast with the action
 * CHANGE_CURRENT_THEME, registered in onCreate and removed in onDestroy, and system configuration
 * changes. When hasOptions is true, the first theme setup and onActivityCreated are left to the
 * subclass.
 */
package com.zalverel.ui.global.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.annotation.RequiresApi
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBinding

import com.hebbarskitchen.android.R
import com.zalverel.activity.DrawerFragmentActivity
import com.zalverel.config.Config
import com.zalverel.config.DarkThemeSettings
import com.zalverel.config.LightThemeSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.ToolbarUtils
import com.zalverel.utils.Utils

abstract class BaseActivity<VBinding: ViewBinding>(private val hasOptions: Boolean = false): DrawerFragmentActivity() {
    /**
     * Subclasses must assign this before super.onCreate runs, because onCreate reads binding.root,
     * and reading a lateinit earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: VBinding

    /**
     * The theme is read from the application context's configuration, not from the intent, so the
     * broadcast only signals a change. If the configuration is null, setupTheme still runs but
     * onThemeChanged is skipped.
     */
    private val changingCurrentTheme: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val configuration = applicationContext.resources?.configuration
            val theme = ThemeUtils.getCurrentTheme(configuration)
            setupTheme(theme)
            configuration?.let {
                onThemeChanged(theme, it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // When hasOptions is true, as in ConfigurableActivity, this is skipped so the subclass can
        // load its options before running setupTheme and onActivityCreated itself.
        if (!hasOptions) {
            val configuration = applicationContext.resources?.configuration
            val theme = ThemeUtils.getCurrentTheme(configuration)
            setupTheme(theme)
            onActivityCreated(theme)
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(
            changingCurrentTheme, IntentFilter("CHANGE_CURRENT_THEME")
        )
    }

    abstract fun onActivityCreated(theme: IThemeSettings)

    abstract fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The theme is resolved twice from the same configuration, once for the shared setup and
        // once for the subclass callback.
        setupTheme(ThemeUtils.getCurrentTheme(newConfig))
        onThemeChanged(ThemeUtils.getCurrentTheme(newConfig), newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changingCurrentTheme)
    }

    internal fun setupTheme(theme: IThemeSettings) {
        ToolbarUtils.changeStatusBarColor(this, theme.headerColor)
        // These lookups run on every theme setup, after setContentView, so the bound layout must
        // contain views with these ids.
        drawerLayout = findViewById(R.id.drawerLayout)
        navigationView = findViewById(R.id.navigationView)
        navigationView.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))

        // The same flag is checked twice: when hamburger navigation is off the drawer is locked
        // closed, and when it is on the drawer is set up.
        if (!Config.instance().hamburgerNavigationEnabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        if (Config.instance().hamburgerNavigationEnabled) {
            setupNavigationDrawer()
        }

        // Navigation bar coloring runs only on API 26 and up, which matches the RequiresApi on
        // setupNavigationBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNavigationBarColor(theme)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    open fun setupNavigationBarColor(theme: IThemeSettings) {
        // Theme types other than the two known settings use the light theme's background, which
        // can be null because LightThemeSettings.instance() is nullable.
        val backgroundColor = when (theme) {
            is DarkThemeSettings -> theme.backgroundColor
            is LightThemeSettings -> theme.backgroundColor
            else -> LightThemeSettings.instance()?.backgroundColor
        }

        window.navigationBarColor = Utils.safeParseColor(backgroundColor, Color.WHITE)
        // A light background asks for dark navigation-bar icons so they stay visible; a dark one
        // takes that request back.
        if (!SettingsUtils.isColorDark(backgroundColor)) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            // Clearing uses "and" with the inverted flag, so the other system UI flags are kept.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }
}
