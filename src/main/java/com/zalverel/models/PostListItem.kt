package com.zalverel.models

import com.google.gson.annotations.SerializedName

/**
 * One row of a post list (the site's app/posts route, or a favorite). Absent keys keep their
 * defaults; image is null when the post has none.
 */
data class PostListItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("excerpt")
    val excerpt: String? = null,
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("image")
    val image: String? = null
)
