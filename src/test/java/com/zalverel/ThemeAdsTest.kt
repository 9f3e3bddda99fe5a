/*
 * Checks how the app's colours and ads follow its settings. These cover dark mode recolouring
 * every open screen, AdMob banners and native ads placed by ad_settings, no ads for a signed-in
 * user, and which events reach the tracker log. The ads helper builds a host with the given ad
 * settings and can store an authorization header. It then launches, so each ad test begins on the
 * home list.
 */
package com.zalverel

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.hebbarskitchen.android.R
import com.zalverel.application.AppPreferences
import com.zalverel.tools.Crashlytics
import com.zalverel.tools.ads.native_ads_list.ListPostAdapterWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class ThemeAdsTest : AppTest() {

    /**
     * For each open activity this gives three values: the status bar colour, the navigation view's
     * background colour, and whether the light navigation bar flag is set.
     */
    private fun colours(host: com.zalverel.host.AppHost) = host.activities.map {
        listOf(it.window.statusBarColor, (it.findViewById<ViewGroup>(R.id.navigationView).background as ColorDrawable).color,
            it.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR != 0)
    }

    @Test
    fun darkModeRecoloursTheOpenScreens() {
        val host = host()
        host.launch()
        host.drawer("Settings")
        // Choosing Settings from the drawer leaves two screens open, so both the home screen and
        // Settings must change colour.
        assertEquals(List(2) { listOf(Color.parseColor("#E65100"), Color.WHITE, true) }, colours(host))
        host.tap("darkModeButton")
        host.tap("On")
        assertEquals(List(2) { listOf(Color.parseColor("#1E1E1E"), Color.parseColor("#121212"), false) }, colours(host))
        assertTrue(host.screen(), host.screen().contains("Dark mode · On"))
    }

    private fun ads(signedIn: Boolean = false, position: String = "bottom") = host {
        part("ad_settings").apply {
            addProperty("platform", "admob")
            addProperty("banner_position", position)
            addProperty("banner_unit_id", "banner-1")
            addProperty("native_ad_unit_id", "native-1")
            addProperty("native_ad_interval", 3)
        }
    }.apply {
        // The header is stored before launch so that the app starts as a signed-in user.
        if (signedIn) AppPreferences.putValue("authorization_header", "Bearer demo")
        launch()
    }

    @Test
    fun adsGoToTheBannerContainerAndBetweenPosts() {
        val host = ads()
        val banner = host.activity.findViewById<ViewGroup>(R.id.bottomAd)
        assertTrue(banner.getChildAt(0) is AdView)
        assertEquals(0, host.activity.findViewById<ViewGroup>(R.id.topAd).childCount)
        val list = host.find("nativeList") as RecyclerView
        val wrapper = list.adapter as ListPostAdapterWrapper<*>
        assertEquals(13, wrapper.itemCount)
        // With an interval of 3, an ad follows every three posts. Of 13 items, ads sit at 3, 7 and
        // 11, leaving 10 posts.
        assertEquals(listOf(3, 7, 11), (0 until 13).filter { wrapper.isAdPosition(it) })
        assertTrue(list.findViewHolderForAdapterPosition(3)!!.itemView is NativeAdView)
        host.tap("Simple Egg Curry") // after the ad: the 4th post
        // The trailing space matches what AppHost.page gives for HTML handed over with a base URL:
        // the URL, then the start of the text in brackets.
        assertTrue(host.page()!!.startsWith(host.site.baseUrl() + "post?id=21 "))
    }

    @Test
    fun topBannerComesWithTheNextConfiguration() {
        val host = ads(position = "top")
        val top = host.activity.findViewById<ViewGroup>(R.id.topAd)
        assertEquals(0, top.childCount)
        // At launch the top container stays empty. The banner appears once onConfigurationChanged
        // runs, called here with the unchanged configuration.
        host.activity.onConfigurationChanged(host.activity.resources.configuration)
        assertTrue(top.getChildAt(0) is AdView)
        assertEquals(0, host.activity.findViewById<ViewGroup>(R.id.bottomAd).childCount)
    }

    @Test
    fun signedInUsersGetNoAds() {
        val host = ads(signedIn = true)
        assertEquals(0, host.activity.findViewById<ViewGroup>(R.id.bottomAd).childCount)
        val wrapper = (host.find("nativeList") as RecyclerView).adapter as ListPostAdapterWrapper<*>
        assertFalse((0 until wrapper.itemCount).any { wrapper.isAdPosition(it) })
    }

    @Test
    fun eventsAreTrackedUnlessAnalyticsIsOff() {
        val host = host()
        host.launch()
        host.tap("Simple Egg Curry")
        host.menu("action_share")
        host.back()
        host.drawer("Settings")
        // Usage statistics is turned off before Rate this app is tapped, so the expected log holds
        // only the three events before it.
        host.tap("Usage statistics")
        host.tap("Rate this app")
        assertEquals(listOf("post_open_count count=0", "post_open post_id=21 title=Simple Egg Curry",
            "post_share post_id=21 title=Simple Egg Curry"), ShadowLog.getLogsForTag("EventsTracker").map { it.msg })
        Crashlytics.logException(IllegalStateException("logged")) // the crash service is off here: the log gets it
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics log").size)
    }
}
