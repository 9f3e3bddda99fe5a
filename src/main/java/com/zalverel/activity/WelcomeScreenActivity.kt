package com.zalverel.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.hebbarskitchen.android.R
import com.zalverel.tools.MySharedPreferences

/**
 * Shows the site's welcome page once. Confirming records it, so the splash screen does not show it
 * again, and returns RESULT_OK to the splash screen, which then goes on.
 */
class WelcomeScreenActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        val webView = findViewById<WebView>(R.id.welcome_web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("welcome_screen_url")?.let { webView.loadUrl(it) }

        findViewById<Button>(R.id.welcome_confirm).setOnClickListener { confirm() }
    }

    /**
     * The splash screen shows this page again whenever it was not confirmed, so back leaves the
     * app instead.
     */
    override fun onBackPressed() {
        finishAffinity()
    }

    private fun confirm() {
        MySharedPreferences(this).setPreferenceWelcomeScreenConfirmPressed(true)
        setResult(RESULT_OK)
        finish()
    }
}
