@file:JvmName("PictureKt")

package com.zalverel.data.database.model

import com.zalverel.models.Image

/**
 * Only largestThumb is kept. The Image's other sizes are dropped.
 */
fun Image.toNewImage() = with(this.largestThumb) {
    Picture(
        url = url,
        width = width,
        height = height
    )
}

fun List<Image>.toNewImage() = map { it.toNewImage() }
