/*
 * Picture keeps only a url, width and height; toNewImage copies them from an Image's largestThumb,
 * for one image or a list.
 */
package com.zalverel.data.database.model

import com.zalverel.models.Image

data class Picture(
    val url: String,
    val width: Int,
    val height: Int
)

fun Image.toNewImage() = with(this.largestThumb) {
    Picture(
        url = url,
        width = width,
        height = height
    )
}

fun List<Image>.toNewImage() = map { it.toNewImage() }
