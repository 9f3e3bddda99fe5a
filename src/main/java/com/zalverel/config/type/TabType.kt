package com.zalverel.config.type

import com.google.gson.annotations.SerializedName

/** A bottom tab's content. The first constant is the fallback value (see Config). */
enum class TabType {
    @SerializedName("homescreen") HOMESCREEN,
    @SerializedName("list") LIST,
    @SerializedName("sections") SECTIONS,
    @SerializedName("link") LINK,
    @SerializedName("favorites") FAVORITES,
    @SerializedName("settings") SETTINGS
}
