/*
 * Maps Post objects to Room rows in the "posts" table, tagging each with a categories string
 * supplied by the caller.
 */
package com.zalverel.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.zalverel.data.database.model.Picture
import com.zalverel.data.database.model.Swipe
import com.zalverel.data.database.model.toNewImage
import com.zalverel.models.Post

/**
 * id defaults to 0 so Room generates it on insert, while postId keeps the post's own id.
 */
@Entity(tableName = "posts")
data class PostEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val postId: Int,
    val title: String,
    val content: String,
    val permalink: String,
    val categories: String,
    val swipe: Swipe?,
    val poster: Picture?,
    val images: List<Picture>
)

/**
 * With no list_images, poster is null and images is empty; otherwise poster repeats the first
 * image.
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
