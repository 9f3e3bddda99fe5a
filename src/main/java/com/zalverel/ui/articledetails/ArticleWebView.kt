/*
 * Extends MLWebView to display an article: initWebView wires a full-screen chrome client, a custom
 * web view client and the WebSettings. The vertical scroll offset is kept in lastScrollPosition.
 * It is saved on pause or when full-screen content is shown, and restored on resume or when
 * full-screen content is hidden. Load events from the client are forwarded to a WebViewListener.
 * In-page anchor links scroll the view instead of navigating.
 */
package com.zalverel.ui.articledetails

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

import com.zalverel.activity.FullScreenChromeClient
import com.zalverel.listener.ArticleLoadHandlingListener
import com.zalverel.utils.LinkUtil
import com.zalverel.webview.MLWebView
import com.zalverel.webview.ZalverelWebViewClient

class ArticleWebView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MLWebView(context, attrs, defStyleAttr) {

    private var lastScrollPosition = 0

    override fun onResume() {
        scrollFocusFix()
        super.onResume()
    }

    override fun onPause() {
        saveScrollPosition()
        super.onPause()
    }

    private fun saveScrollPosition() {
        lastScrollPosition = scrollY
    }

    private fun scrollFocusFix() {
        scrollTo(0, lastScrollPosition)
    }

    fun initWebView(activity: Activity, listener: WebViewListenerAdapter, bannerUrl: String? = null) {
        val fullScreenChromeClient = FullScreenChromeClient(activity, this)
        fullScreenChromeClient.setFullScreenListener(object : FullScreenChromeClient.FullScreenListener {
            override fun onFullScreenShown() {
                saveScrollPosition()
            }

            override fun onFullScreenHidden() {
                scrollFocusFix()
            }
        })
        // Forwards load events from the web view client to the given listener
        val articleLoadListener = object : ArticleLoadHandlingListener {
            override fun onLinkLoadStarted() {
                listener.onLinkLoadStarted()
            }

            override fun onLinkLoadFinished() {
                listener.onLinkLoadFinished()
            }

            override fun onArticleLoadFinished() {
                listener.onArticleLoadFinished()
            }
        }
        val webViewClient = object : ZalverelWebViewClient(activity, this, articleLoadListener, null, null) {

            // Anchor links are handled in-page: returning true stops the WebView from loading the
            // URL, while any other URL goes to ZalverelWebViewClient's own handling.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) =
                    if (LinkUtil.isAnchor(url)) {
                        // Takes the text between the first and second '#' as the element id, so
                        // "page#intro" gives "intro".
                        val id = url.split("#")[1]
                        evaluateJavascript("javascript:(function(){ return document.getElementById(\"$id\").offsetTop; })()") {
                            // evaluateJavascript hands back the result as a JSON string, which is
                            // "null" when no element has that id.
                            if (it != "null" && it.isNotEmpty()) {
                                val scrollDestination = Integer.parseInt(it)
                                // offsetTop is in CSS pixels, so it is scaled by the scroll range
                                // over contentHeight: a range of 6000, a contentHeight of 2000 and
                                // an offsetTop of 500 give a scroll of 1500.
                                scrollTo(0, (computeVerticalScrollRange() * scrollDestination) / view.contentHeight)
                            }
                        }
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, url)
                    }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // A null bannerUrl is templated as the text "null", so the JS check skips the
                // banner; otherwise a full-width image is inserted as the body's first child.
                val script = """javascript:(function(){
                                            |if ("$bannerUrl" != "null"){
                                            |const image = document.createElement("img");
                                            |image.src = "$bannerUrl";
                                            |image.style.width = "100%";
                                            |document.body.insertBefore(image, document.body.firstChild);
                                            |}})()""".trimMargin()
                view?.loadUrl(script)
                // Puts the page back at the top once the banner script has been queued.
                view?.scrollTo(0, 0)
            }
        }


        setWebChromeClient(fullScreenChromeClient)
        setup(activity, webViewClient)
        setIgnoreFirstUrl(true)
        isDrawingCacheEnabled = true
        isHorizontalScrollBarEnabled = false

        with(settings) {
            setSupportMultipleWindows(false)
            loadWithOverviewMode = true
            useWideViewPort = true
            javaScriptEnabled = true
            allowContentAccess = true
            // Blocks http resources from loading inside https pages.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            pluginState = WebSettings.PluginState.ON
            domStorageEnabled = true
            blockNetworkImage = false
            blockNetworkLoads = false
            loadsImagesAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    interface WebViewListener {
        fun onLinkLoadStarted()
        fun onLinkLoadFinished()
        fun onArticleLoadFinished()
    }

    /**
     * The default no-op bodies let implementers override only the events they need.
     */
    interface WebViewListenerAdapter : WebViewListener {
        override fun onLinkLoadStarted() {}
        override fun onLinkLoadFinished() {}
        override fun onArticleLoadFinished() {}
    }
}
