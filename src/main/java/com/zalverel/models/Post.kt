package com.zalverel.models

import com.google.gson.annotations.SerializedName
import com.zalverel.data.database.model.Swipe

/**
 * One post as the site's app/post route sends it. Every field has a default, so Gson builds it
 * through the no-argument constructor and an absent key keeps its default.
 */
data class Post(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("url")
    val url: String = "",
    @SerializedName("swipe")
    val swipe: Swipe? = null,
    @SerializedName("list_images")
    val list_images: List<Image> = emptyList()
)
