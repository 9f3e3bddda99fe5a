/*
 * Holds the comments system choice from the config's comments section.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.CommentsSystem;

/** The "comments_settings" part of the config. */
public class CommentsSettings {
    /**
     * Absent keeps DISABLED; a null or unknown name gets the enum's first constant.
     */
    @SerializedName("system")
    public CommentsSystem system = CommentsSystem.DISABLED;

    public static CommentsSettings instance() {
        return Config.instance().commentsSettings;
    }
}
