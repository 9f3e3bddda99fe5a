package com.zalverel.webview.interfaces

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.zalverel.data.database.model.Picture
import com.zalverel.utils.LinkUtil

/**
 * The article page's bridge ("jsInterface"): opens one of the post's images in the browser.
 * Bridge calls arrive on a background thread, so the work is posted to the WebView.
 */
class ArticleJavascriptInterface(
    private val activity: Activity?,
    private val images: List<Picture>,
    private val webView: WebView
) {
    /** Opens the post's image at index (0 is the featured image); an unknown index does nothing. */
    @JavascriptInterface
    fun openImage(index: Int) {
        images.getOrNull(index)?.let { openImageUrl(it.url) }
    }

    /** Opens an image of the page by its address. */
    @JavascriptInterface
    fun openImageUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        webView.post {
            LinkUtil.openInBrowser(activity ?: webView.context, url)
        }
    }
}
