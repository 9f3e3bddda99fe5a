package com.zalverel.config.type

import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * toString() is the wire form (the lower-case name, as in the config JSON) and fromString inverts
 * it. The first constant is the fallback value for JSON and for fromString.
 */
enum class NavigationType {
    @SerializedName("link") LINK,
    @SerializedName("post") POST,
    @SerializedName("page") PAGE,
    @SerializedName("category") CATEGORY,
    @SerializedName("favorites") FAVORITES,
    @SerializedName("search") SEARCH,
    @SerializedName("comments") COMMENTS,
    @SerializedName("login") LOGIN,
    @SerializedName("registration") REGISTRATION,
    @SerializedName("settings") SETTINGS,
    @SerializedName("homescreen") HOMESCREEN;

    override fun toString(): String = name.lowercase(Locale.ROOT)

    companion object {
        /** Never null: an absent or unknown value (including "null") gives LINK. */
        @JvmStatic
        fun fromString(value: String?): NavigationType =
            entries.firstOrNull { it.toString() == value?.lowercase(Locale.ROOT) } ?: LINK
    }
}
