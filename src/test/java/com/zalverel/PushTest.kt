/*
 * Checks push notifications: the per-category switches in Settings and how they are kept, and how
 * a push or a site link is sent to the screen it names. Category choices are stored in
 * AppPreferences as the checkedTags and uncheckedTags sets, which tags() reads back. The overall
 * switches are read through MySharedPreferences.
 */
package com.zalverel

import android.content.Intent
import android.widget.ListView
import com.zalverel.activity.SplashScreenActivity
import com.zalverel.application.AppPreferences
import com.zalverel.tools.MySharedPreferences
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.homepage.HomepageActivity
import com.zalverel.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PushTest : AppTest() {

    /**
     * Reads both tag sets, each defaulting to an empty set.
     */
    private fun tags() = listOf("checkedTags", "uncheckedTags").map { AppPreferences.getValue(it, HashSet<String>()) }

    @Test
    fun pushSwitchesAreKeptAndHandedOn() {
        val host = host()
        host.launch()
        host.drawer("Settings")
        val push = MySharedPreferences(host.app)
        host.tap("Curries")
        // Turning Curries off moves it to the unchecked set, and preferencesAll is false while any
        // category is off.
        assertEquals(listOf(setOf("breakfast", "desserts"), setOf("curries")), tags())
        assertFalse(push.preferencesAll)
        host.tap("Curries")
        // Turning Curries back on empties the unchecked set and makes preferencesAll true again.
        assertEquals(listOf(setOf("breakfast", "curries", "desserts"), setOf<String>()), tags())
        assertTrue(push.preferencesAll)
        host.tap("Desserts")
        // With notifications off, the category list is disabled; Desserts was switched off just
        // before this.
        host.tap("Receive notifications")
        assertFalse(push.preferencesPush)
        assertFalse((host.find("notificationsList") as ListView).isEnabled)
        host.back()
        host.drawer("Settings") // a new screen reads what was kept
        val list = host.find("notificationsList") as ListView
        // The new screen restores each switch: Breakfast and Curries on, Desserts off.
        assertEquals(listOf(true, true, false), (0..2).map { list.isItemChecked(it) })
        assertFalse(list.isEnabled)
    }

    @Test
    fun pushOpensItsPostOrPage() {
        val host = host()
        host.launch()
        // A push with a number opens that post, and a push with a URL opens it in the web screen.
        host.push("5")
        assertTrue(host.activity is ArticleActivity)
        assertTrue(host.page()!!.startsWith(host.site.baseUrl() + "post?id=5 "))
        host.back()
        val page = host.site.baseUrl() + "page?id=1"
        host.push(page)
        assertTrue(host.screen(), host.activity is WebActivity)
        assertEquals(page, host.page())
    }

    @Test
    fun pushAtStartOpensItsPost() {
        val host = host()
        // A start intent carrying a post id and the push flag goes straight to that post.
        host.launch(Intent().putExtra(SplashScreenActivity.EXTRA_POST_ID, 7).putExtra(SplashScreenActivity.EXTRA_IS_FROM_PUSH, true))
        assertTrue(host.page()!!.startsWith(host.site.baseUrl() + "post?id=7 "))
        host.back()
        host.push("5")
        assertTrue(host.page()!!.startsWith(host.site.baseUrl() + "post?id=5 "))
        host.back() // home, not the same post opened again
        assertTrue(host.screen(), host.activity is HomepageActivity)
    }

    @Test
    fun siteLinksOpenWhatTheyName() {
        val host = host()
        host.launch()
        // Opens a link and returns the activity's class name plus the page relative to the site
        // root, cut off before " (".
        fun open(link: String): String {
            host.open(host.site.baseUrl() + link)
            return host.activity.javaClass.simpleName + " " + host.page()?.removePrefix(host.site.baseUrl())?.substringBefore(" (")
        }
        assertEquals("ArticleActivity post?id=5", open("post?id=5"))
        // A dated permalink resolves to the same post 5 as its id link, and a category path leads
        // to the category page. An unknown path ends on the home screen.
        assertEquals("ArticleActivity post?id=5", open("2026/01/15/dal-tadka/"))
        assertEquals("WebActivity category?id=3", open("category/desserts/"))
        assertEquals("WebActivity about/", open("about/"))
        open("no/such/link/")
        assertTrue(host.activity is HomepageActivity)
    }
}
