/*
 * Gson deserializes Swipe; the JSON key "listCat" fills categories, and any of its fields may be
 * null.
 */
package com.zalverel.data.database.model

import com.google.gson.annotations.SerializedName

data class Swipe(
    @SerializedName("prevPostId")
    val prevPostId: Int?,
    @SerializedName("nextPostId")
    val nextPostId: Int?,
    @SerializedName("listCat")
    val categories: String?
)
