package com.zalverel

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.zalverel.ui.homepage.HomepageActivity
import com.zalverel.activity.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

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
        val manager = host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val saved = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        host.launch()
        assertTrue(host.activity is SplashScreenActivity)
        assertEquals(View.VISIBLE, host.find("layout_error")!!.visibility)
        shadowOf(manager).setActiveNetworkInfo(saved)
        host.tap("btn_retry_connection")
        assertTrue(host.screen(), host.activity is HomepageActivity)
    }
}
