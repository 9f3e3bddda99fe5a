/*
 * Drives the article screen through AppHost, checking the page shown, the favourites, sharing and
 * the comments screen chosen by comments_settings.system. The helper article() builds the host
 * from the site's data, launches it and taps a post, so each test begins on post 21. shows() and
 * rows() read back what the host renders as text. The last two tests call ArticleViewModel and
 * postRequest directly, outside any screen, to pin down how the swipe list grows and the order in
 * which the cache and the site are asked.
 */
package com.zalverel

import android.content.Intent
import android.webkit.WebSettings
import com.hebbarskitchen.android.R
import com.zalverel.activity.DiscussCommentsActivity
import com.zalverel.activity.FacebookCommentsActivity
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.data.database.model.Swipe
import com.zalverel.data.utils.postRequest
import com.zalverel.host.AppHost
import com.zalverel.ui.article.ArticleViewModel
import com.zalverel.ui.web.WebActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

class ArticleTest : AppTest() {

    private fun article(config: com.google.gson.JsonObject.() -> Unit = {}) = host(config).apply {
        launch()
        tap("Simple Egg Curry") // post 21; its neighbours are 22 (newer) and 20
    }

    /**
     * The page text must begin with the post URL followed by a space, so a check for post?id=2
     * cannot also match post?id=21.
     */
    private fun AppHost.shows(id: Int) = assertTrue(screen(), page()!!.startsWith(site.baseUrl() + "post?id=$id "))

    /**
     * Collects the text after each "row: " up to the next "|" in the screen dump, trimmed and in
     * screen order. It gives an empty list when no row is shown.
     */
    private fun AppHost.rows() = Regex("row: ([^|]*)").findAll(screen()).map { it.groupValues[1].trim() }.toList()

    @Test
    fun articleShowsThePostWithTextSizeAndImageAndSwipes() {
        val host = article()
        host.shows(21) // still shown after 23 was added in front of 22
        // The Robolectric shadow records the last HTML passed to loadDataWithBaseURL and the last
        // URL loaded, which is where the font size and image checks look.
        val web = shadowOf(host.webView())
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("<style>body.mb_body { font-size: 16px; }</style>"))
        assertTrue(web.lastLoadedUrl.contains("image.src = \"${host.site.baseUrl()}images/post-21.png\""))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, host.webView()!!.settings.mixedContentMode)
        // Swiping right moves to the newer neighbour 22, and two left swipes pass back through 21
        // to 20.
        host.swipe("right")
        host.shows(22)
        host.swipe("left")
        host.swipe("left")
        host.shows(20)
        host.back()
        host.online(false)
        host.tap("Simple Egg Curry") // offline: from the posts kept on the device
        host.shows(21)
    }

    @Test
    fun bookmarkTogglesTheFavoritesNewestFirst() {
        val host = article()
        // Bookmarks 21, then 22 after the swipe. The Favorites list is expected newest-bookmarked
        // first, so 22's title leads.
        host.menu("action_favorite")
        host.swipe("right")
        host.menu("action_favorite")
        host.back()
        host.drawer("Favorites")
        assertEquals(listOf("Smoky Baingan Bharta", "Simple Egg Curry"), host.rows())
        host.tap("Simple Egg Curry")
        // Tapping the star again on a kept post removes it. Once the last one goes, the error
        // message shows and no rows remain.
        host.menu("action_favorite")
        host.back()
        assertEquals(listOf("Smoky Baingan Bharta"), host.rows())
        host.tap("Smoky Baingan Bharta")
        host.menu("action_favorite")
        host.back()
        assertTrue(host.screen(), host.find("favorites_error_message")!!.isShown)
        assertEquals(listOf<String>(), host.rows())
    }

    @Test
    fun webFavoritesPageListsTheKeptIds() {
        // With post_settings.type set to web, favourites are a site page whose ids query lists the
        // kept posts, last bookmarked first. Bookmarking 1 and then its neighbour 2 gives ids=2,1.
        val host = host { part("post_settings").addProperty("type", "web") }
        host.launch()
        host.drawer("Recipe of the day") // post 1
        host.menu("action_favorite")
        host.swipe("right")
        host.menu("action_favorite")
        host.back()
        host.drawer("Favorites")
        assertEquals(host.site.baseUrl() + "favorites?ids=2,1", host.page())
    }

    @Test
    fun shareSendsTitleAndLink() {
        val host = article()
        host.menu("action_share")
        // outside holds the intents sent to other apps. The share goes out as a chooser wrapping
        // an ACTION_SEND whose text is the title, a newline and the permalink.
        val chooser = host.outside.single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Simple Egg Curry\n${host.site.baseUrl()}post?id=21", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Builds the article with the given comments system, then opens the comments menu entry.
     */
    private fun comments(system: String) = article { part("comments_settings").addProperty("system", system) }
        .apply { menu("action_comment") }

    @Test
    fun wordpressCommentsOpenTheCommentsPage() {
        val host = comments("wordpress")
        assertTrue(host.activity is WebActivity)
        assertEquals(host.site.baseUrl() + "comments?post_id=21", host.page())
    }

    @Test
    fun facebookCommentsOpenForThePermalink() {
        val host = article { part("comments_settings").addProperty("system", "facebook") }
        // Offline, so the host reports the plugin page as failed instead of asking the internet.
        host.online(false)
        host.menu("action_comment")
        assertTrue(host.screen(), host.activity is FacebookCommentsActivity)
        assertEquals(host.site.baseUrl() + "post?id=21", host.activity.intent.getStringExtra(FacebookCommentsActivity.EXTRA_URL))
    }

    @Test
    fun disqusCommentsOpenTheDisqusPage() {
        val host = comments("disqus")
        assertTrue(host.activity is DiscussCommentsActivity)
        assertEquals(host.site.baseUrl() + "disqus?post_id=21", host.page())
    }

    @Test
    fun disabledCommentsHideTheEntry() {
        val host = article { part("comments_settings").addProperty("system", "disabled") }
        assertFalse(host.menuItems().any { it.itemId == R.id.action_comment })
    }

    /**
     * A bare post with only its id and swipe neighbours set; the first Swipe value is the older
     * post, the second the newer one, and the third stays null.
     */
    private fun post(id: Int, prev: Int?, next: Int?) =
        PostEntity(postId = id, title = "", content = "", permalink = "", categories = "",
            swipe = Swipe(prev, next, null), poster = null, images = emptyList())

    @Test
    fun swipeListGrowsOnlyAtItsEnds() {
        // The view model takes its constructor argument from the global Koin context.
        val model = ArticleViewModel(GlobalContext.get().get())
        // The list starts as [5]. A post's older id is appended only when that post is last, and
        // its newer id is put in front only when it is first, giving [6, 5, 4, 3] after these
        // calls.
        model.postsIds += 5
        model.addNextLastArticles(post(5, 4, 6)) // alone: both ends
        model.addNextLastArticles(post(5, 4, 6)) // neighbours known: nothing
        model.addNextLastArticles(post(4, 3, 5)) // last: older one after it
        model.addNextLastArticles(post(6, 5, null)) // first, newest: nothing
        model.addNextLastArticles(post(5, 2, 9)) // not at an end: nothing
        assertEquals(listOf(6, 5, 4, 3), model.postsIds)
    }

    @Test
    fun postRequestTakesTheCacheElseTheSite() = runBlocking {
        val saved = mutableListOf<Any>()
        // postRequest takes a mapper, a cache read, a site call and a saver. A cached value is
        // returned without asking the site. An empty cache result makes it ask the site, map the
        // answer (7 becomes [7]) and save that result.
        assertEquals("kept", postRequest<String, String>({ it }, { "kept" }, { error("asked") }, { saved.add(it) }))
        assertEquals(listOf(7), postRequest<List<Int>, Int>({ listOf(it) }, { emptyList() }, { 7 }, { saved.add(it) }))
        assertEquals(listOf<Any>(listOf(7)), saved)
        // When neither the cache nor the site gives a value, an IllegalStateException is expected,
        // and the saver must not run, so saved keeps one entry.
        assertThrows(IllegalStateException::class.java) {
            runBlocking { postRequest<String, String>({ it }, { null }, { null }, { saved.add(it) }) }
        }
        assertEquals(1, saved.size)
    }
}
