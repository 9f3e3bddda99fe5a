package com.zalverel.config;

import com.google.gson.annotations.SerializedName;

/** The "subscription_settings" part of the config: texts of the subscription links and button. */
public class SubscriptionSettings {
    @SerializedName("button_title")
    public String buttonTitle = "Subscribe";

    @SerializedName("manage_subscription_link_text")
    public String manageSubscriptionLinkText = "Manage subscription";

    @SerializedName("subscribe_link_text")
    public String subscribeLinkText = "Subscribe";

    public static SubscriptionSettings instance() {
        return Config.instance().subscriptionSettings;
    }
}
