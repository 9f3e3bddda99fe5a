package com.zalverel.data.database.model

/**
 * One image's url with width and height, copied from an Image's largestThumb.
 */
data class Picture(
    val url: String,
    val width: Int,
    val height: Int
)
