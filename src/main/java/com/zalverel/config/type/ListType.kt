package com.zalverel.config.type

import com.google.gson.annotations.SerializedName

/** NATIVE lists come from the JSON API, WEB lists are site pages. The first constant is the fallback value. */
enum class ListType {
    @SerializedName("native") NATIVE,
    @SerializedName("web") WEB
}
