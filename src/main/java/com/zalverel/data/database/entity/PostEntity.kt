package com.zalverel.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.zalverel.data.database.model.Picture
import com.zalverel.data.database.model.Swipe

/**
 * id defaults to 0 and toEntity never sets it. postId carries the Post's own id.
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
