package com.zalverel.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.zalverel.config.type.NavigationType
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions

object LinkUtil {

    private const val TAG = "LinkUtil"

    /**
     * A link to an element of the loaded page: it carries a non-empty "#fragment", the part the
     * article view scrolls to.
     */
    @JvmStatic
    fun isAnchor(url: String?): Boolean = url?.split("#")?.getOrNull(1).orEmpty().isNotEmpty()

    /**
     * The site's cart page links to "clear-cart" once an order is done.
     */
    @JvmStatic
    fun isClearCart(url: String?): Boolean = url?.contains("clear-cart") == true

    /**
     * A link to one of the site's tag pages (".../tag/<name>").
     */
    @JvmStatic
    fun isTag(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return Uri.parse(url).path?.contains("/tag/") == true
    }

    /**
     * Opens the link in the app's own web screen. A null or empty link opens nothing.
     */
    @JvmStatic
    fun openInNativeBrowser(context: Context, link: String?, title: String?) {
        if (link.isNullOrEmpty()) return
        WebActivity.startActivity(context, WebOptions(title ?: "", link, NavigationType.LINK.toString()))
    }

    /**
     * No custom tabs library here: the link goes to the browser like openInBrowser.
     */
    @JvmStatic
    fun openInCustomTab(context: Context, link: String?) {
        openInBrowser(context, link)
    }

    /**
     * Opens the link in whatever app handles it. A null or empty link, or no such app, opens
     * nothing.
     */
    @JvmStatic
    fun openInBrowser(context: Context, link: String?) {
        if (link.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No app opens $link")
        }
    }
}
