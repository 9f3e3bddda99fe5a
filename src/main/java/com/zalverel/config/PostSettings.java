package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;

/** The "post_settings" part of the config: how post lists and articles are shown. */
public class PostSettings {
    @SerializedName("type")
    public ListType type = ListType.NATIVE;

    @SerializedName("format")
    public ListFormat format = ListFormat.STANDARD;

    @SerializedName("show_featured_images")
    public boolean showFeaturedImages = true;

    public static PostSettings instance() {
        return Config.instance().postSettings;
    }
}
