package com.zalverel.config.type

import com.google.gson.annotations.SerializedName

/** Where the home banner goes. The first constant is the fallback value (see Config). */
enum class AdPosition {
    @SerializedName("bottom") BOTTOM,
    @SerializedName("top") TOP
}
