package com.zalverel

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalverel.host.AppHost
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.ui.homepage.HomepageActivity
import com.zalverel.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ListTest : AppTest() {

    private fun AppHost.list() = AppHost.views(activity.window.decorView).filterIsInstance<RecyclerView>().first { it.isShown }

    private fun AppHost.rows() = list().adapter!!.itemCount

    /** Scrolls up a little and down to the end, as a user asking for more does. */
    private fun AppHost.scrollDown() = repeat(2) { list().scrollBy(0, -200); list().scrollBy(0, 5000); settle() }

    /** From the top of the list, pulls it down past the refresh distance, as a finger would. */
    private fun AppHost.pull() {
        list().scrollToPosition(0)
        settle()
        val layout = AppHost.views(activity.window.decorView).filterIsInstance<SwipeRefreshLayout>().first { it.isShown }
        val t = SystemClock.uptimeMillis()
        for ((i, y) in listOf(10f, 40f, 600f, 600f).withIndex()) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 3 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, 100f, y, 0))
        }
        // Robolectric runs a view's animation but never tells the view it ended, as drawing would.
        val animated = AppHost.views(layout).filter { it.animation != null }
        settle()
        val end = View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
        animated.filter { it.animation == null }.forEach { end.invoke(it) }
        settle()
    }

    @Test
    fun categoryListPagesOnScrollRefreshesAndOpensAPost() {
        val host = host()
        host.launch()
        host.drawer("Curries")
        assertEquals(10, host.rows())
        // A page that fails offline is asked for again on the next scroll.
        host.online(false)
        host.scrollDown()
        assertEquals(10, host.rows())
        host.online(true)
        host.scrollDown()
        assertEquals(11, host.rows())
        assertTrue(host.screen(), host.screen().contains("row: Everyday Chickpea Curry"))
        // The short second page ends the list: no page comes twice.
        host.scrollDown()
        assertEquals(11, host.rows())
        host.pull()
        assertEquals(10, host.rows())
        host.tap("Malai Kofta")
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
        assertNull(host.find("errorLayout"))
        assertTrue(host.screen(), host.screen().contains("row: Saffron Shrikhand"))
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
        assertFalse(host.screen().contains("Paneer"))
        // Nothing found: the error panel.
        host.search("zzzz")
        assertTrue(host.find("btn_retry_connection")!!.isShown)
        host.back()
        host.online(false)
        host.search("dal")
        assertTrue(host.activity is HomepageActivity)
        assertEquals("No internet connection. Check your connection and try again.", host.toast())
    }
}
