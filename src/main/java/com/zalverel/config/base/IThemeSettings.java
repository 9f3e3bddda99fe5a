package com.zalverel.config.base;

/**
 * Colours and logo of one theme (light or dark). Java, so Kotlin implementations override the
 * getters while Kotlin callers read them as properties.
 */
public interface IThemeSettings {
    String getLogo();

    String getHeaderColor();

    String getHeaderTextColor();

    String getTabColor();

    String getTabIconActiveColor();

    String getTabIconInactiveColor();

    String getMenuTextColor();

    String getActiveSwitchColor();

    String getActiveSwitchBackgroundColor();

    String getInactiveSwitchColor();

    String getInactiveSwitchBackgroundColor();

    String getBackgroundColor();

    String getCategoryTitleColor();
}
