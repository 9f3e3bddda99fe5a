package com.zalverel.config.type

import com.google.gson.annotations.SerializedName

/** The sign-in gate at start. The first constant is the fallback value (see Config). */
enum class LoginType {
    @SerializedName("disabled") DISABLED,
    @SerializedName("login") LOGIN,
    @SerializedName("subscription") SUBSCRIPTION,
    @SerializedName("login_subscription") LOGIN_SUBSCRIPTION,
    @SerializedName("oauth") OAUTH,
    @SerializedName("oauth_subscription") OAUTH_SUBSCRIPTION
}
