package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.model.Tab;

import java.util.ArrayList;

/** The "bottom_navigation" part of the config: the tabs and the light theme's tab bar colours. */
public class BottomNavigation {
    @SerializedName("background_color")
    public String backgroundColor = "#FFFFFF";

    @SerializedName("active_icon_color")
    public String activeIconColor = "#000000";

    @SerializedName("inactive_icon_color")
    public String inactiveIconColor = "#8C8B8B";

    @SerializedName("tabs")
    public ArrayList<Tab> tabs = new ArrayList<>();

    public static BottomNavigation instance() {
        return Config.instance().bottomNavigation;
    }
}
