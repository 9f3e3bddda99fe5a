@file:JvmName("PostEntityKt")

package com.zalverel.data.database.entity

import com.zalverel.data.database.model.toNewImage
import com.zalverel.models.Post

/**
 * poster duplicates the first entry of images. With no list_images, poster is null and images is
 * empty. categories comes from the caller, not the Post.
 */
fun Post.toEntity(categories: String) = PostEntity(
    postId = id,
    title = title,
    content = content,
    permalink = url,
    categories = categories,
    swipe = swipe,
    poster = list_images.firstOrNull()?.toNewImage(),
    images = list_images.toNewImage()
)

fun List<Post>.toEntity(categories: String) = map { it.toEntity(categories) }
