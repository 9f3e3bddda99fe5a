package com.zalverel

import android.view.View
import com.zalverel.activity.SplashScreenActivity
import com.zalverel.activity.WelcomeScreenActivity
import com.zalverel.ui.homepage.HomepageActivity
import com.zalverel.utils.SettingsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun firstStartLoadsTheSiteConfigAndShowsHome() {
        val host = host()
        host.launch()
        assertTrue(host.activity is HomepageActivity)
        assertTrue(host.screen(), host.screen().contains("row: Malai Kofta"))
    }

    @Test
    fun offlineFirstStartShowsRetryWhichWorksOnceOnline() {
        val host = host()
        host.online(false)
        host.launch()
        assertTrue(host.activity is SplashScreenActivity)
        assertEquals(View.VISIBLE, host.find("layout_error")!!.visibility)
        // online(true) restores the active network and makes the site reachable again, so the
        // retry tap can finish the start.
        host.online(true)
        host.tap("btn_retry_connection")
        assertTrue(host.screen(), host.activity is HomepageActivity)
    }

    @Test
    fun welcomePageShowsOnce() {
        val host = host { addProperty("welcome_screen_url", "{root}welcome") }
        host.launch()
        assertTrue(host.activity is WelcomeScreenActivity)
        assertEquals(host.site.baseUrl() + "welcome", host.page())
        host.tap("welcome_confirm")
        assertTrue(host.activity is HomepageActivity)
        // This second launch happens in the same host, so the welcome screen must not come back.
        host.launch()
        assertTrue(host.screen(), host.activity is HomepageActivity)
    }

    @Test
    fun laterStartWorksOfflineFromTheKeptConfig() {
        val host = host()
        host.launch()
        host.online(false)
        // restart clears static state but keeps what was stored, so the home screen and drawer
        // must come from the config kept by the first launch.
        host.restart()
        assertTrue(host.screen(), host.activity is HomepageActivity)
        assertTrue(host.drawerItems().any { it.title == "Curries" })
    }

    @Test
    fun demoModeWithoutASiteAsksForItsAddress() {
        val host = host()
        host.launch()
        // A demo restart removes appetizer_url and passes an empty plugin_url, which leaves no
        // site address.
        host.restart(demo = true)
        assertTrue(host.screen(), host.screen().contains("dialog: Site address"))
        // find matches the field by id name, text or hint.
        host.type("https://example.com/", host.site.baseUrl())
        host.tap("OK")
        assertEquals(host.site.baseUrl(), SettingsUtils.getRootUrl())
        assertNull(host.dialog)
        assertTrue(host.screen(), host.activity is HomepageActivity)
    }
}
