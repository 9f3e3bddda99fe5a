package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.LoginType;

/** The "login_settings" part of the config: the sign-in gate and the login screens' colours. */
public class LoginSettings {
    @SerializedName("type")
    public LoginType type = LoginType.DISABLED;

    @SerializedName("background_color")
    public String backgroundColor = "#FFFFFF";

    @SerializedName("links_color")
    public String linksColor = "#000000";

    @SerializedName("submit_button_background_color")
    public String submitButtonBackgroundColor = "#000000";

    public static LoginSettings instance() {
        return Config.instance().loginSettings;
    }
}
