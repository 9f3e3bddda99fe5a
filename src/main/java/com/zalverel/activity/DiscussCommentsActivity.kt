/*
 * Loads the page named by EXTRA_URL into a WebView with JavaScript and DOM storage turned on.
 */
package com.zalverel.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.hebbarskitchen.android.R

/**
 * Disqus comments of a post: EXTRA_URL is the site's Disqus page for it (SettingsUtils.getDisqusUrl).
 */
class DiscussCommentsActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)

        val webView = findViewById<WebView>(R.id.comments_web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.webViewClient = WebViewClient()
        // Without the extra, nothing is loaded and the WebView stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
    }
}
