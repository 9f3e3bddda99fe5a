/*
 * Walks through the navigation modes the config can switch on: bottom tabs, horizontal category
 * tabs in a ViewPager, and the side drawer. Each test launches the host and moves by tapping a tab
 * or a drawer label. It then checks the activity shown, the page URL relative to site.baseUrl(),
 * or a row title from the loaded list.
 */
package com.zalverel

import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.zalverel.activity.LoginActivity
import com.zalverel.activity.NativeActivity
import com.zalverel.activity.RegistrationActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.ui.homepage.HomepageActivity
import com.zalverel.ui.settings.SettingsActivity
import com.zalverel.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationTest : AppTest() {

    @Test
    fun bottomTabsShowTheirScreens() {
        val host = host { addProperty("tabbed_navigation_enabled", true) }
        host.launch()
        val b = host.site.baseUrl()
        // Home: the tab's categories in a pager; Breakfast, its first page, loads.
        assertTrue(host.screen(), host.screen().contains("row: Potato Stuffed Paratha"))
        host.tap("Sections")
        assertEquals(b + "sections", host.page())
        host.tap("Website")
        assertEquals(b + "posts", host.page())
        host.tap("Favorites")
        assertTrue(host.find("favorites_error")!!.isShown)
        host.tap("Settings")
        assertTrue(host.screen(), host.screen().contains("Article text size"))
        host.tap("Home")
        assertTrue(host.screen(), host.screen().contains("row: Potato Stuffed Paratha"))
    }

    @Test
    fun bottomTabsAfterADisabledOneAndPastTheBarsFiveStillStartAndReturnHome() {
        val host = host {
            addProperty("tabbed_navigation_enabled", true)
            val tabs = part("bottom_navigation").getAsJsonArray("tabs")
            // The tab list is rebuilt as a disabled copy of the second tab, then the original
            // tabs, then another copy of the second tab. This puts a disabled entry first and
            // makes the list longer than before.
            val off = tabs[1].deepCopy().asJsonObject.apply { addProperty("enabled", false) }
            part("bottom_navigation").add("tabs", JsonArray().apply { add(off); addAll(tabs); add(tabs[1].deepCopy()) })
        }
        host.launch()
        // Even with a disabled first entry, the home tab's list must load, and Home in the drawer
        // must return to it from Settings.
        assertTrue(host.screen(), host.screen().contains("row: Potato Stuffed Paratha"))
        host.tap("Settings")
        host.drawer("Home")
        assertTrue(host.screen(), host.screen().contains("row: Potato Stuffed Paratha"))
    }

    @Test
    fun horizontalTabsLoadTheirCategoriesAndHomeReturnsToTheFirst() {
        val host = host { addProperty("horizontal_navigation_enabled", true) }
        host.launch()
        // The pager is looked up by its id name, and swiping left moves to the next category page.
        val pager = host.find("viewPager") as ViewPager
        assertTrue(host.screen(), host.screen().contains("row: Potato Stuffed Paratha"))
        host.swipe("left")
        assertEquals("Curries", pager.adapter!!.getPageTitle(pager.currentItem))
        assertTrue(host.screen(), host.screen().contains("row: Malai Kofta"))
        host.drawer("Home")
        // Home in the drawer must put the pager back on page 0.
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun drawerEntriesOpenTheirScreens() {
        val host = host()
        host.launch()
        val b = host.site.baseUrl()
        // Lists the drawer entries in order, from the categories through the pages to the account
        // and settings entries.
        assertEquals(
            "Home, Breakfast, Curries, Desserts, Recipe of the day, About us, Favorites, Website, Log in, Register, Settings",
            host.drawerItems().joinToString { it.title!! })
        // Opens an entry, runs its check, then goes back and expects the home screen again.
        fun open(label: String, check: () -> Unit) {
            host.drawer(label)
            check()
            host.back()
            assertTrue(host.activity is HomepageActivity)
        }
        open("Curries") { assertTrue(host.activity is NativeActivity && host.screen().contains("row: Malai Kofta")) }
        open("Favorites") { assertTrue(host.activity is NativeActivity && host.find("favorites_error")!!.isShown) }
        // Recipe of the day opens the article screen for post 1.
        open("Recipe of the day") {
            assertEquals(1, host.activity.intent.getParcelableExtra<ArticleOptions>("EXTRA_ARTICLE_OPTIONS")!!.id)
        }
        open("About us") { assertEquals(b + "page?id=1", host.page()) }
        open("Website") { assertTrue(host.activity is WebActivity && host.page() == b + "posts") }
        open("Log in") { assertTrue(host.activity is LoginActivity) }
        open("Register") { assertTrue(host.activity is RegistrationActivity) }
        open("Settings") { assertTrue(host.activity is SettingsActivity) }
    }
}
