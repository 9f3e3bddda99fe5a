package com.zalverel.config.type

import com.google.gson.annotations.SerializedName

/** The first constant is the value used for a missing or unknown config value (see Config). */
enum class AdPlatform {
    @SerializedName("none") NONE,
    @SerializedName("admob") ADMOB,
    @SerializedName("gam") GAM
}
