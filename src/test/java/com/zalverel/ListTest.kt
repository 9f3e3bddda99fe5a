/*
 * Exercises the native post lists: category pages loaded as the list scrolls, pull-to-refresh, the
 * error panel with its retry button, and search. Rows are counted through the RecyclerView
 * adapter, so a count reflects loaded items rather than what fits on screen. The last test
 * rebuilds a category screen against a socket that never answers. It checks that recreation leaves
 * one fragment, and that the new screen shows its retry panel once the loads fail.
 */
package com.zalverel

import android.content.Intent
import android.view.View
import com.hebbarskitchen.android.R
import com.zalverel.activity.NativeActivity
import com.zalverel.host.AppHost
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.ui.homepage.HomepageActivity
import com.zalverel.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.net.ServerSocket

class ListTest : AppTest() {

    /**
     * Counts the adapter's items, not the rows drawn on screen.
     */
    private fun AppHost.rows() = list().adapter!!.itemCount

    @Test
    fun categoryListPagesOnScrollRefreshesAndOpensAPost() {
        val host = host()
        host.launch()
        host.drawer("Curries")
        // A full first page is ten posts. The second Curries page holds one more, making eleven,
        // after which a further scroll adds nothing.
        assertEquals(10, host.rows())
        // A page that fails offline is asked for again on the next scroll.
        host.online(false)
        host.scroll()
        assertEquals(10, host.rows())
        host.online(true)
        host.scroll()
        assertEquals(11, host.rows())
        assertTrue(host.screen(), host.screen().contains("row: Everyday Chickpea Curry"))
        // The short second page ends the list: no page comes twice.
        host.scroll()
        assertEquals(11, host.rows())
        // Refresh drops the list back to the first page's ten rows.
        host.refresh()
        assertEquals(10, host.rows())
        host.tap("Malai Kofta")
        // Tapping a row passes the post id in EXTRA_ARTICLE_OPTIONS; Malai Kofta is post 24.
        assertEquals(24, host.activity.intent.getParcelableExtra<ArticleOptions>("EXTRA_ARTICLE_OPTIONS")!!.id)
    }

    @Test
    fun failedLoadShowsTheErrorPanelAndRetryLoads() {
        val host = host()
        host.launch()
        host.online(false)
        host.drawer("Desserts")
        assertTrue(host.find("btn_retry_connection")!!.isShown)
        host.online(true)
        host.tap("btn_retry_connection")
        // After a successful retry, the error layout is no longer in the view tree.
        assertNull(host.find("errorLayout"))
        assertTrue(host.screen(), host.screen().contains("row: Saffron Shrikhand"))
        // A refresh that fails takes the old rows away too.
        host.online(false)
        host.refresh()
        assertTrue(host.find("btn_retry_connection")!!.isShown)
        assertFalse(host.screen(), host.screen().contains("row:"))
    }

    @Test
    fun searchShowsResultsSearchesAgainAndSaysWhenOffline() {
        val host = host()
        host.launch()
        host.search("paneer")
        assertTrue(host.activity is SearchActivity)
        assertTrue(host.screen(), host.screen().contains("row: Palak Paneer"))
        host.search("ladoo")
        assertTrue(host.screen(), host.screen().contains("row: Besan Ladoo"))
        // The second search replaces the first search's rows instead of adding to them.
        assertFalse(host.screen().contains("Paneer"))
        // Nothing found: the error panel.
        host.search("zzzz")
        assertTrue(host.find("btn_retry_connection")!!.isShown)
        host.back()
        host.online(false)
        // Offline, a search leaves the user on the home screen and a toast reports the lost
        // connection.
        host.search("dal")
        assertTrue(host.activity is HomepageActivity)
        assertEquals("No internet connection. Check your connection and try again.", host.toast())
    }

    @Test
    fun aNewSearchPagesOnlyItsOwnResults() {
        val host = host()
        host.launch()
        // A broad query fills a ten-row page. A narrower one then shows its two results, and
        // scrolling must not bring in the previous query's next page.
        host.search("a")
        assertEquals(10, host.rows())
        host.search("ladoo")
        assertEquals(2, host.rows())
        host.scroll()
        assertEquals(host.screen(), 2, host.rows())
    }

    @Test
    fun categoryScreenTurnedWhileLoadingKeepsOneListAndLetsTheGoneOnesLoadEnd() {
        val host = host()
        host.launch()
        host.drawer("Curries")
        ServerSocket(0).use { silent -> // a site that answers nothing until it closes
            val intent = Intent(host.activity.intent).putExtra(NativeActivity.EXTRA_ENDPOINT, "http://127.0.0.1:${silent.localPort}/")
            // recreate() destroys and rebuilds the activity while the first load is still waiting.
            // The check expects one fragment afterwards, not one per creation.
            val screen = Robolectric.buildActivity(NativeActivity::class.java, intent).setup().recreate()
            assertEquals(1, screen.get().supportFragmentManager.fragments.size)
            silent.close()
            host.settle() // both loads fail now, the first screen's after its view is gone
            assertTrue(screen.get().findViewById<View>(R.id.btn_retry_connection).isShown)
        }
    }
}
