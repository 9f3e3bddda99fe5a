/*
 * Builds the comments plugin address by appending the URL-encoded permalink to PLUGIN_URL. The
 * result is loaded into a WebView that has JavaScript, DOM storage and third-party cookies
 * enabled.
 */
package com.zalverel.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.hebbarskitchen.android.R

import java.net.URLEncoder

/**
 * Facebook comments of a post, shown through Facebook's comments plugin page for the post's
 * permalink (EXTRA_URL).
 */
class FacebookCommentsActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)

        // A missing extra becomes an empty string, so the plugin page is still loaded, with an
        // empty href.
        val permalink = intent.getStringExtra(EXTRA_URL).orEmpty()
        val webView = findViewById<WebView>(R.id.comments_web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Keeps navigation inside this WebView rather than opening a browser app.
        webView.webViewClient = WebViewClient()
        // The plugin signs in through facebook.com cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.loadUrl(PLUGIN_URL + URLEncoder.encode(permalink, "UTF-8"))
    }

    companion object {
        const val EXTRA_URL = "EXTRA_URL"

        private const val PLUGIN_URL = "https://www.facebook.com/plugins/comments.php?href="
    }
}
