package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.model.Navigation;

import java.util.ArrayList;

/** The "app_settings" part of the config: settings screen, push tags, switch colours, cart. */
public class AppSettings {
    @SerializedName("active_switch_color")
    public String activeSwitchColor = "#3F51B5";

    @SerializedName("active_switch_background_color")
    public String activeSwitchBackgroundColor = "#9FA8DA";

    @SerializedName("inactive_switch_color")
    public String inactiveSwitchColor = "#ECECEC";

    @SerializedName("inactive_switch_background_color")
    public String inactiveSwitchBackgroundColor = "#B2B2B2";

    /** Category titles of the settings screen in the light theme. */
    @SerializedName("title_color")
    public String titleColor = "#000000";

    @SerializedName("contact_email")
    public String contactEmail = "";

    @SerializedName("contact_email_show")
    public boolean contactEmailShow = false;

    @SerializedName("copyright_string")
    public String copyrightString = "";

    @SerializedName("display_cart_icon")
    public boolean displayCartIcon = false;

    @SerializedName("notifications_enabled")
    public boolean notificationsEnabled = false;

    @SerializedName("notification_items")
    public ArrayList<NotificationItem> notificationItems = new ArrayList<>();

    @SerializedName("general_enabled")
    public boolean generalEnabled = false;

    /** Links shown in the settings screen's general section. */
    @SerializedName("general_items")
    public ArrayList<Navigation> generalItems = new ArrayList<>();

    public static AppSettings instance() {
        return Config.instance().appSettings;
    }

    /** One push topic: its switch label and the push service tag it stands for. */
    public static class NotificationItem {
        @SerializedName("label")
        public String label = "";

        @SerializedName("tag")
        public String tag = "";
    }
}
