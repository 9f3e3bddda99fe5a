package com.zalverel.utils

import android.content.Intent
import android.content.res.Configuration
import android.webkit.WebSettings
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.hebbarskitchen.android.R
import com.zalverel.application.AppPreferences
import com.zalverel.application.BaseApplication
import com.zalverel.config.Config
import com.zalverel.config.DarkThemeSettings
import com.zalverel.config.LightThemeSettings
import com.zalverel.config.base.IThemeSettings

object ThemeUtils {

    /**
     * The stored choice is the id of the chosen option: R.id.dark_mode_enabled,
     * R.id.dark_mode_disabled or R.id.dark_mode_default.
     */
    private const val DARK_MODE_SETTINGS = "dark_mode_settings"

    /**
     * Light unless dark mode is enabled in the config. Then the stored choice decides; with the
     * default choice the system night mode of the configuration does (light when it is null).
     */
    @JvmStatic
    fun getCurrentTheme(configuration: Configuration?): IThemeSettings =
        if (isDark(configuration)) {
            DarkThemeSettings.instance() ?: DarkThemeSettings()
        } else {
            LightThemeSettings.instance() ?: LightThemeSettings()
        }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getCurrentWebViewTheme(configuration: Configuration): Int =
        if (getCurrentTheme(configuration) is DarkThemeSettings) {
            WebSettings.FORCE_DARK_ON
        } else {
            WebSettings.FORCE_DARK_OFF
        }

    /**
     * Stores the chosen option id and tells open screens to apply the theme again.
     */
    @JvmStatic
    fun changeCurrentTheme(darkModeId: Int) {
        AppPreferences.putValue(DARK_MODE_SETTINGS, darkModeId)
        LocalBroadcastManager.getInstance(BaseApplication.getContext())
            .sendBroadcast(Intent("CHANGE_CURRENT_THEME"))
    }

    private fun isDark(configuration: Configuration?): Boolean {
        if (!Config.instance().darkModeEnabled) return false
        return when (AppPreferences.getValue(DARK_MODE_SETTINGS, R.id.dark_mode_default)) {
            R.id.dark_mode_enabled -> true
            R.id.dark_mode_disabled -> false
            else -> configuration != null &&
                (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
    }
}
