/*
 * Covers the WebView screens: kept pages and the error panel offline, the nativeFunctions
 * JavaScript bridge, the cart badge, web search, how site URLs are built, and the comments error
 * text. AppHost.page gives a loaded page's URL, or for HTML handed over, the base URL plus the
 * start of its text. AppHost.js turns string arguments into the bridge method's parameter types.
 * The article and message helpers read the open post's id from the ArticleActivity intent and read
 * the error panel's text.
 */
package com.zalverel

import android.app.Activity
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.hebbarskitchen.android.R
import com.zalverel.activity.PayWallActivity
import com.zalverel.application.AppPreferences
import com.zalverel.config.LightThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.host.AppHost
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.LoadingErrorHandler
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.ui.endpoint.WebEndpointFragment
import com.zalverel.ui.homepage.HomepageActivity
import com.zalverel.ui.search.SearchActivity
import com.zalverel.ui.web.WebActivity
import com.zalverel.utils.SettingsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.nikartm.support.ImageBadgeView

class WebPageTest : AppTest() {

    private fun AppHost.article() = (activity as ArticleActivity).intent.getParcelableExtra<ArticleOptions>("EXTRA_ARTICLE_OPTIONS")!!.id

    private fun AppHost.message() = (find("error_message") as TextView).text.toString()

    @Test
    fun keptPageShowsOfflineAndFailedLoadsShowTheError() {
        val host = host {
            getAsJsonArray("hamburger_navigation").add(JsonParser.parseString("""{"type":"page","id":"9","label":"Gone"}"""))
        }
        host.launch()
        val b = host.site.baseUrl()
        host.drawer("About us")
        assertEquals(b + "page?id=1", host.page())
        host.back()
        host.drawer("Gone")
        // This message comes from onReceivedHttpError, which AppHost raises with the site's
        // response code.
        assertEquals("The page could not be loaded: HTTP 404", host.message())
        host.back()
        host.online(false)
        host.drawer("About us")
        // Offline, About us still shows because its HTML was kept from the first visit. page()
        // gives the base URL followed by the page text.
        assertTrue(host.page(), host.page()!!.startsWith("$b (About This is a small home-cooking blog."))
        host.back()
        // Never kept: the error panel; a retry still offline says so.
        host.drawer("Website")
        host.tap("btn_retry_connection")
        assertEquals("No internet connection. Check your connection and try again.", host.message())
        host.online(true)
        host.tap("btn_retry_connection")
        assertEquals(b + "posts", host.page())
        // find returns null once the error layout is no longer shown.
        assertNull(host.find("errorLayout"))
    }

    @Test
    fun bridgeOpensPostsLinksAndButtonsAndReloadsByTabNumber() {
        val host = host { addProperty("tabbed_navigation_enabled", true) }
        host.launch()
        val b = host.site.baseUrl()
        host.tap("Sections")
        host.js("handlePost", "24")
        assertEquals(24, host.article())
        host.back()
        host.js("handleLink", b + "page?id=2", "Privacy", "native")
        assertTrue(host.activity is WebActivity && host.page() == b + "page?id=2")
        host.back()
        // Signed in, tab 4 (Website, 1-based like the tab numbers) reloads with the token; Sections stays.
        AuthorizeFunctions.setAuthorizationHeader("tok")
        fun tab(n: Int) = (host.activity as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<WebEndpointFragment>().first { it.bottomTabNumber == n }.view!!.findViewById<WebView>(R.id.webView).url
        host.js("reloadTabs", "4")
        assertEquals(b + "posts?token=tok", tab(4))
        assertEquals(b + "sections", tab(2))
        // A null argument stays null through AppHost.js. The other tabs then reload as well, so
        // Sections now carries the token.
        host.js("reloadTabs", null)
        assertEquals(b + "sections?token=tok", tab(2))
        host.js("reloadWebview")
        // The reload is checked through the shadow's clearCache flag, not through a new page.
        assertTrue(shadowOf(host.webView()).wasClearCacheCalled())
        host.js("handleButton", "subscription_screen", "", b + "subscribe")
        assertTrue(host.activity is PayWallActivity)
    }

    @Test
    fun cartBadgeFollowsThePageAndClearCartEmptiesIt() {
        val host = host { part("app_settings").addProperty("display_cart_icon", true) }
        host.launch()
        fun badge(a: Activity) = AppHost.views(a.window.decorView).filterIsInstance<ImageBadgeView>().first().badgeValue
        host.menu("action_cart")
        assertEquals(host.site.baseUrl() + "cart", host.page())
        host.js("syncCart", "4")
        assertEquals(4, badge(host.activity))
        // The badge count also reaches the home screen that is still open below the cart page.
        assertEquals(4, badge(host.activities.first { it is HomepageActivity }))
        // link offers the URL to the WebViewClient first. The app takes clear-cart and returns to
        // home with an empty badge.
        host.link(host.site.baseUrl() + "clear-cart")
        assertTrue(host.activity is HomepageActivity)
        assertEquals(0, badge(host.activity))
    }

    @Test
    fun webListsSearchTheSearchPage() {
        val host = host { part("post_settings").addProperty("type", "web") }
        host.launch()
        host.search("paneer")
        assertTrue(host.activity is SearchActivity)
        assertEquals(host.site.baseUrl() + "search?q=paneer", host.page())
    }

    @Test
    fun siteUrlsUseTheGivenSiteElseTheBuiltInOne() {
        // With no stored site, the cart URL is built from the root_url resource with its trailing
        // slash removed.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.root_url).trimEnd('/') + "/cart", SettingsUtils.getCartUrl())
        AppPreferences.putValue("appetizer_url", "http://site.test/food")
        // A stored appetizer_url replaces the built-in root, and the search path is added with an
        // empty search parameter.
        assertEquals("http://site.test/food/app/posts?search=", SettingsUtils.getSearchUrl())
    }

    @Test
    fun commentsErrorsSayTheCommentsFailed() {
        val view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_endpoint, null)
        val handler = LoadingErrorHandler()
        // The handler runs alone on an inflated layout with the light theme. For the COMMENTS
        // type, the message leaves out the given reason.
        handler.setView(view.findViewById(R.id.errorLayout), LightThemeSettings.instance()!!)
        handler.type = NavigationType.COMMENTS
        handler.setReason("HTTP 500")
        assertEquals("The comments could not be loaded.", view.findViewById<TextView>(R.id.error_message).text)
    }
}
