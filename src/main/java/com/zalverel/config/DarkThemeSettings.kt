/*
 * Holds the dark-mode logo and colours that Gson fills from config under the SerializedName keys,
 * and hands them out through IThemeSettings. When a key is missing from the JSON, the field keeps
 * its initializer, so every getter still returns a colour string. The companion caches the object
 * taken from Config on first use. The background and category title colours are fixed values and
 * cannot be set from config.
 */
package com.zalverel.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zalverel.config.base.IThemeSettings

class DarkThemeSettings : IThemeSettings {

    @SerializedName("dark_mode_logo")
    private val darkModeLogo: String = "#000000"

    @SerializedName("dark_mode_header_color")
    private var darkModeHeaderColor: String = "#000000"

    @SerializedName("dark_mode_header_text_color")
    private var darkModeHeaderTextColor: String = "#FFFFFF"

    @SerializedName("dark_mode_tabbed_navigation_color")
    private var darkModeTabbedNavigationColor: String = "#000000"

    @SerializedName("dark_mode_tabbed_navigation_icons_color")
    private var darkModeTabbedNavigationIconColor: String = "#FFFFFF"

    @SerializedName("dark_mode_tabbed_navigation_active_icon_color")
    private var darkModeTabbedNavigationActiveIconColor: String = "#8C8B8B"

    @SerializedName("dark_mode_hamburger_menu_text_color")
    private var darkModeHamburgerMenuTextColor: String = "#FFFFFF"

    @SerializedName("dark_mode_notification_switch_main_color")
    private var darkModeNotificationActiveSwitchColor: String = "#FFFFFF"

    @SerializedName("dark_mode_notification_switch_background_color")
    private var darkModeNotificationActiveSwitchBackgroundColor: String = "#8C8B8B"

    @SerializedName("dark_mode_notification_inactive_switch_main_color")
    private var darkModeNotificationInactiveSwitchColor: String = "#FFFFFF"

    @SerializedName("dark_mode_notification_inactive_switch_background_color")
    private var darkModeNotificationInactiveSwitchBackgroundColor: String = "#8C8B8B"

    companion object {
        @Expose
        private var instance: DarkThemeSettings? = null

        /**
         * The config value is cached only once it is non-null; while Config has no
         * darkThemeSettings, each call looks it up again and returns null.
         */
        fun instance(): DarkThemeSettings? {
            if (instance == null) {
                instance = Config.instance().darkThemeSettings
            }

            return instance
        }
    }

    override fun getLogo(): String = darkModeLogo
    override fun getHeaderColor(): String = darkModeHeaderColor
    override fun getHeaderTextColor(): String = darkModeHeaderTextColor
    override fun getTabColor(): String = darkModeTabbedNavigationColor
    /**
     * The active and inactive icon getters use the keys with and without "active"; swapping these
     * keys would invert the tab highlight.
     */
    override fun getTabIconActiveColor(): String = darkModeTabbedNavigationActiveIconColor
    override fun getTabIconInactiveColor(): String = darkModeTabbedNavigationIconColor
    override fun getMenuTextColor(): String = darkModeHamburgerMenuTextColor
    override fun getActiveSwitchColor(): String = darkModeNotificationActiveSwitchColor
    override fun getActiveSwitchBackgroundColor(): String = darkModeNotificationActiveSwitchBackgroundColor
    override fun getInactiveSwitchColor(): String = darkModeNotificationInactiveSwitchColor
    override fun getInactiveSwitchBackgroundColor(): String = darkModeNotificationInactiveSwitchBackgroundColor
    override fun getBackgroundColor(): String = "#121212"
    override fun getCategoryTitleColor(): String = "#FFFFFF"
}
