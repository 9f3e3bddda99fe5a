/*
 * Checks the Settings screen: the article text size choice, the entries that open pages or hand
 * intents to other apps, and the privacy toggles. Intents that leave the app are collected in
 * host.outside. The local tap() takes the oldest one off that list, so each entry is checked
 * against its own intent.
 */
package com.zalverel

import android.content.Intent
import android.widget.CompoundButton
import com.zalverel.application.AppPreferences
import com.zalverel.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {

    @Test
    fun chosenTextSizeReachesTheArticle() {
        val host = host()
        host.launch()
        host.drawer("Settings")
        // Large is expected to give 24px, where the default gives 16px in ArticleTest.
        host.tap("articleTextSizeButton")
        host.tap("large_size")
        assertTrue(host.screen(), host.screen().contains("Article text size · Large"))
        host.back()
        host.tap("Simple Egg Curry")
        assertTrue(shadowOf(host.webView()).lastLoadDataWithBaseURL.data.contains("body.mb_body { font-size: 24px; }"))
    }

    @Test
    fun settingsEntriesDoWhatTheySay() {
        val host = host()
        host.launch()
        host.drawer("Settings")
        val b = host.site.baseUrl()
        assertTrue(host.screen().contains("© 2026 Demo recipes · Version 2.4"))
        host.tap("About us")
        assertEquals(b + "page?id=1", host.page())
        host.back()
        // Runs host.tap for its effect, then removes and returns the first outside intent.
        fun tap(entry: String): Intent = host.tap(entry).let { host.outside.removeAt(0) }
        assertEquals(b + "page?id=2", tap("Privacy policy").data.toString())
        assertEquals(b + "posts", tap("Visit the website").data.toString())
        assertEquals("http://localhost/", tap("buttonAbout").data.toString())
        val mail = tap("Email us")
        assertEquals(Intent.ACTION_SENDTO to "mailto:hello@example.com", mail.action to mail.data.toString())
        assertEquals("https://play.google.com/store/apps/details?id=${host.app.packageName}",
            tap("Share this app").getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("market://details?id=${host.app.packageName}", tap("Rate this app").data.toString())
        host.tap("Usage statistics")
        host.tap("Personalised ads")
        // Usage statistics and Personalised ads were switched off. Crash reports was not touched,
        // so it keeps its default of true.
        assertEquals(listOf(false, true, false), listOf("analytics", "crashlytics", "advertising").map { AppPreferences.getValue("privacy_$it", true) })
        // Clear app data only asks for confirmation. The first back closes the dialog and the
        // second leaves Settings.
        host.tap("Clear app data")
        assertTrue(host.screen(), host.screen().contains("dialog: Clear all app data?"))
        host.back()
        host.back()
        host.drawer("Settings") // a new screen shows the kept toggles
        assertFalse((host.find("Usage statistics") as CompoundButton).isChecked)
        assertTrue((host.find("Crash reports") as CompoundButton).isChecked)
        assertTrue(host.activity is SettingsActivity)
    }
}
