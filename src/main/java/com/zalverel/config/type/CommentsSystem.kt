package com.zalverel.config.type

import com.google.gson.annotations.SerializedName

/**
 * Exactly these four: ArticleActivity switches over them without an else branch. The first
 * constant is the fallback value (see Config).
 */
enum class CommentsSystem {
    @SerializedName("disabled") DISABLED,
    @SerializedName("wordpress") WORDPRESS,
    @SerializedName("facebook") FACEBOOK,
    @SerializedName("disqus") DISQUS
}
