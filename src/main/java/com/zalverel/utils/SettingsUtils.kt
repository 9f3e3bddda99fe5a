package com.zalverel.utils

import android.graphics.Color

import com.hebbarskitchen.android.R
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.config.PostSettings
import com.zalverel.config.type.ListType

/**
 * The site's addresses, all under one root: the "appetizer_url" preference (set from the
 * plugin_url launch extra or the demo dialog) when present, else R.string.root_url.
 */
object SettingsUtils {

    @JvmStatic
    fun getRootUrl(): String {
        val url = AppPreferences.getValue("appetizer_url", "")
            .ifEmpty { AppResources.getString(R.string.root_url) }
        return if (url.endsWith("/")) url else "$url/"
    }

    @JvmStatic
    fun getConfigUrl(): String = getRootUrl() + "app/config"

    /**
     * Native list rows of every category; a category's endpoint adds its own query.
     */
    @JvmStatic
    fun getPostsUrl(): String? = getRootUrl() + "app/posts"

    @JvmStatic
    fun getWebPostsUrl(): String? = getRootUrl() + "posts"

    @JvmStatic
    fun getSectionsUrl(): String? = getRootUrl() + "sections"

    /**
     * The query text is appended by the caller. Web lists search in a page, native lists in the
     * list rows.
     */
    @JvmStatic
    fun getSearchUrl(): String =
        if (PostSettings.instance().type == ListType.WEB) {
            getRootUrl() + "search?q="
        } else {
            getRootUrl() + "app/posts?search="
        }

    /** The post id is appended by the caller. */
    @JvmStatic
    fun getCommentsUrl(): String = getRootUrl() + "comments?post_id="

    @JvmStatic
    fun getDisqusUrl(postId: Int): String = getRootUrl() + "disqus?post_id=" + postId

    @JvmStatic
    fun getCategoryUrl(categoryId: Int): String = getRootUrl() + "category?id=" + categoryId

    /** The page id is appended by the caller. */
    @JvmStatic
    fun getPageUrl(): String = getRootUrl() + "page?id="

    @JvmStatic
    fun getCartUrl(): String = getRootUrl() + "cart"

    @JvmStatic
    fun getSubscriptionUrl(): String = getRootUrl() + "subscribe"

    @JvmStatic
    fun getRegistrationUrl(): String = getRootUrl() + "register"

    /**
     * True when the header text of the current theme is dark, so action bar icons are tinted gray.
     */
    @JvmStatic
    fun isActionBarTextDark(): Boolean = isColorDark(
        ThemeUtils.getCurrentTheme(BaseApplication.getContext().resources.configuration).headerTextColor
    )

    /**
     * A missing or unreadable colour counts as light.
     */
    @JvmStatic
    fun isColorDark(color: String?): Boolean = isColorDark(Utils.safeParseColor(color, Color.WHITE))

    @JvmStatic
    fun isColorDark(color: Int): Boolean {
        val luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)
        return luminance < 128
    }

    /**
     * A demo build has no site of its own until one is given.
     */
    @JvmStatic
    fun isInDemoModeButHasNoUrl(): Boolean =
        AppResources.getBoolean(R.bool.demo_mode) && AppPreferences.getValue("appetizer_url", "").isEmpty()
}
