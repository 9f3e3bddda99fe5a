/*
 * Builds, through its Builder, a client that adds cart clearing, link-loading notices and a
 * per-client choice between a new screen and in-place loading to ZalverelWebViewClient. The
 * Builder only stores what its setters get, and build() passes it on. The context is kept only
 * when it is an Activity, so a plain context leaves the base class to use the WebView's own
 * context. Link choices are made in shouldOverrideUrlLoading. An in-place link's loading is
 * reported as started there and as finished from onPageFinished.
 */
package com.zalverel.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalverel.listener.CartCleanListener
import com.zalverel.listener.InternalLinkLoadingListener
import com.zalverel.listener.LoadUrlErrorListener
import com.zalverel.listener.NativeFunctionsListener
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions
import com.zalverel.utils.CartSettings
import com.zalverel.utils.LinkUtil
import com.zalverel.utils.SettingsUtils

/**
 * The client of the web endpoint screens. Load results go to the LoadUrlErrorListener (see
 * ZalverelWebViewClient). Followed links: a clear-cart link empties the cart and closes the
 * screen; a link on the site opens in a new WebActivity when openBrowserActivity is set, else
 * loads in place (through AuthorizeFunctions.updateLinkIfNeeded); any other link opens in the
 * browser.
 */
class UrlWebViewClient private constructor(
    activity: Activity?,
    webView: MLWebView,
    nativeFunctionsListener: NativeFunctionsListener?,
    loadUrlErrorListener: LoadUrlErrorListener?,
    private val internalLinkLoadingListener: InternalLinkLoadingListener?,
    private val cartCleanListener: CartCleanListener?,
    private val openBrowserActivity: Boolean
) : ZalverelWebViewClient(activity, webView, null, nativeFunctionsListener, loadUrlErrorListener) {

    /**
     * The base class runs first, so the view's first page is marked loaded and success is reported
     * before the listener hears that the link has finished.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        internalLinkLoadingListener?.onLoadingLinkFinished()
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        if (url == null) return false
        // This check comes before the first-page check, so a clear-cart link empties the cart even
        // while the first page is still loading.
        if (LinkUtil.isClearCart(url)) {
            CartSettings.clearCart()
            cartCleanListener?.onCartCleaned()
            // Only screens registered for this action with LocalBroadcastManager react; nothing
            // here finishes an activity directly.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("should-close-activity"))
            return true
        }
        // While the first page is pending, every link but a clear-cart one loads in place and
        // skips the site, browser and listener steps below.
        if (webView.isFirstUrlPending) return false

        val root = SettingsUtils.getRootUrl()
        // A null or empty root sends every remaining link to the browser. The match is a plain
        // string prefix, so a link that differs from the root in scheme or case also leaves the
        // app.
        if (!root.isNullOrEmpty() && url.startsWith(root)) {
            internalLinkLoadingListener?.onLoadingLinkStarted()
            // A new screen takes the link, so started and finished are reported back to back, and
            // the listener's finish is never left waiting on onPageFinished.
            if (openBrowserActivity) {
                WebActivity.startActivity(context, WebOptions(title = "", endpoint = url))
                internalLinkLoadingListener?.onLoadingLinkFinished()
                return true
            }
            // Loaded in place; onPageFinished ends the link loading.
            val link = AuthorizeFunctions.updateLinkIfNeeded(url)
            // An unchanged link is left to the WebView (false). A changed one is loaded here, and
            // the original navigation is cancelled.
            if (link == url) return false
            view.loadUrl(link)
            return true
        }
        // Links off the site, web or not, go out of the app; true keeps the WebView from loading
        // them.
        LinkUtil.openInBrowser(context, url)
        return true
    }

    /**
     * Each setter stores its value and returns this for chaining. Nothing is checked until build,
     * and a setter called twice keeps the last value.
     */
    class Builder {
        private var context: Context? = null
        private var webView: MLWebView? = null
        private var nativeFunctionsListener: NativeFunctionsListener? = null
        private var internalLinkLoadingListener: InternalLinkLoadingListener? = null
        private var cartCleanListener: CartCleanListener? = null
        private var loadUrlErrorListener: LoadUrlErrorListener? = null
        private var openBrowserActivity = false

        fun setContext(context: Context?): Builder {
            this.context = context
            return this
        }

        fun setWebView(webView: MLWebView): Builder {
            this.webView = webView
            return this
        }

        fun setNativeFunctionsListener(listener: NativeFunctionsListener?): Builder {
            nativeFunctionsListener = listener
            return this
        }

        fun setInternalLinkLoadingListener(listener: InternalLinkLoadingListener?): Builder {
            internalLinkLoadingListener = listener
            return this
        }

        fun setCartCleanListener(listener: CartCleanListener?): Builder {
            cartCleanListener = listener
            return this
        }

        fun setLoadUrlErrorListener(listener: LoadUrlErrorListener?): Builder {
            loadUrlErrorListener = listener
            return this
        }

        /** Links on the site open in a new WebActivity instead of in place. */
        fun setOpenBrowserActivity(openBrowserActivity: Boolean): Builder {
            this.openBrowserActivity = openBrowserActivity
            return this
        }

        /** Throws IllegalStateException when setWebView was not called. */
        fun build(): UrlWebViewClient = UrlWebViewClient(
            context as? Activity,
            checkNotNull(webView) { "UrlWebViewClient needs a WebView" },
            nativeFunctionsListener,
            loadUrlErrorListener,
            internalLinkLoadingListener,
            cartCleanListener,
            openBrowserActivity
        )
    }
}
