package com.zalverel.config;

import com.google.gson.annotations.SerializedName;

/** The "interface_settings" part of the config: the light theme's header. */
public class InterfaceSettings {
    /** Logo image address; empty for none. */
    @SerializedName("logo")
    public String logo = "";

    /** Header colour. */
    @SerializedName("background_color")
    public String backgroundColor = "#FFFFFF";

    /** Header text colour. */
    @SerializedName("background_text")
    public String backgroundText = "#000000";

    public static InterfaceSettings instance() {
        return Config.instance().interfaceSettings;
    }
}
