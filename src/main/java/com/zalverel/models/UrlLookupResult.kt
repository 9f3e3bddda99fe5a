package com.zalverel.models

import com.google.gson.annotations.SerializedName

/**
 * What the site's app/lookup route says a link points to. type is "post", "category" or "page",
 * and null for a link the site does not know (or when the lookup failed).
 */
data class UrlLookupResult(
    @SerializedName("ID")
    val ID: Int = 0,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("title")
    val title: String = ""
)
