/*
 * Supplies light-mode theme values by reading the InterfaceSettings, BottomNavigation and
 * AppSettings singletons on each call, so it holds no colours itself and picks up later changes to
 * those settings. Menu text and background are fixed to black and white.
 */
package com.zalverel.config

import com.google.gson.annotations.Expose
import com.zalverel.config.base.IThemeSettings

class LightThemeSettings : IThemeSettings {

    companion object {
        @Expose
        private var instance: LightThemeSettings? = null

        /**
         * Returns null while Config has no lightThemeSettings, and retries the lookup on the next
         * call.
         */
        fun instance(): LightThemeSettings? {
            if (instance == null) {
                instance = Config.instance().lightThemeSettings
            }

            return instance
        }
    }

    override fun getLogo(): String = InterfaceSettings.instance().logo
    override fun getHeaderColor(): String = InterfaceSettings.instance().backgroundColor
    override fun getHeaderTextColor(): String = InterfaceSettings.instance().backgroundText
    override fun getTabColor(): String = BottomNavigation.instance().backgroundColor
    override fun getTabIconActiveColor(): String = BottomNavigation.instance().activeIconColor
    override fun getTabIconInactiveColor(): String = BottomNavigation.instance().inactiveIconColor
    override fun getMenuTextColor(): String = "#000000"
    override fun getActiveSwitchColor(): String = AppSettings.instance().activeSwitchColor
    override fun getActiveSwitchBackgroundColor(): String = AppSettings.instance().activeSwitchBackgroundColor
    override fun getInactiveSwitchColor(): String = AppSettings.instance().inactiveSwitchColor
    override fun getInactiveSwitchBackgroundColor(): String = AppSettings.instance().inactiveSwitchBackgroundColor
    override fun getBackgroundColor(): String = "#FFFFFF"
    override fun getCategoryTitleColor(): String = AppSettings.instance().titleColor
}
