package com.zalverel.models

import com.google.gson.annotations.SerializedName

/**
 * One entry of a Post's list_images; only its largest thumbnail is sent.
 */
data class Image(
    @SerializedName("largestThumb")
    val largestThumb: Thumb = Thumb()
) {
    data class Thumb(
        @SerializedName("url")
        val url: String = "",
        @SerializedName("width")
        val width: Int = 0,
        @SerializedName("height")
        val height: Int = 0
    )
}
