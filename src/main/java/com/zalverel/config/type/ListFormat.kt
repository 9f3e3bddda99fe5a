package com.zalverel.config.type

import com.google.gson.annotations.SerializedName

/** The first constant is the fallback value (see Config). */
enum class ListFormat {
    @SerializedName("standard") STANDARD,
    @SerializedName("extended") EXTENDED
}
