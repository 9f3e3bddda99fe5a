package com.zalverel.host

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.zalverel.activity.SplashScreenActivity
import com.zalverel.application.AppPreferences
import com.zalverel.push.OneSignalNotificationOpenedHandler
import com.zalverel.stubs.site.SiteServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import ru.nikartm.support.ImageBadgeView
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.WeakHashMap

/**
 * The app's host (Robolectric stands in for the device): starts every activity the app starts,
 * runs the main looper and waits out the background work, loads the WebViews' pages the way a
 * WebView would report them, and acts and reads the screen as a user would. The stand-in site
 * from stubs/ runs beside it. Used by the start command and by the tests.
 */
class AppHost(dataDir: File = File("stubs/site/data")) : Closeable {

    val site = SiteServer(0, dataDir)
    val app: Context get() = RuntimeEnvironment.getApplication()

    private class Screen(
        val controller: ActivityController<out Activity>,
        val parent: Screen?,
        val requestCode: Int,
        var resumed: Boolean = true
    )

    private val screens = mutableListOf<Screen>()
    private val pagesSeen = WeakHashMap<WebView, Pair<String?, Any?>>()
    private val pages = WeakHashMap<WebView, String>()
    private val http = OkHttpClient()

    /** Intents the app started outside itself (browser, share sheet, store), oldest first. */
    val outside = mutableListOf<Intent>()
    private var outsideShown = 0

    /** The activity in front. */
    val activity: Activity get() = screens.last().controller.get()

    val activities: List<Activity> get() = screens.map { it.controller.get() }

    /** Starts the app from the launcher, pointed at the stand-in site. */
    fun launch(intent: Intent = Intent()) {
        intent.setClass(app, SplashScreenActivity::class.java)
        if (!intent.hasExtra("plugin_url")) intent.putExtra("plugin_url", site.baseUrl())
        start(intent)
    }

    /**
     * Closes every screen and starts the app again from the launcher, as a new process would: the
     * app's static state is cleared, what it stored is kept. A demo start drops the kept site
     * address and hands the launcher no plugin_url.
     */
    fun restart(demo: Boolean = false) {
        closeScreens()
        newProcess()
        if (demo) AppPreferences.remove("appetizer_url")
        launch(if (demo) Intent().putExtra("plugin_url", "") else Intent())
    }

    /** Opens a site link from outside the app, as a browser hands it to the launcher. */
    fun open(url: String) = start(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, SplashScreenActivity::class.java))

    /** Opens a push naming a post id or a URL, through the app's push handler. */
    fun push(target: String) {
        OneSignalNotificationOpenedHandler.handleOpened(JSONObject().put(if (target.all { it.isDigit() }) "post_id" else "url", target))
        settle()
    }

    /** Opens a screen as the system would for this intent, then settles. */
    fun start(intent: Intent) {
        open(intent, null, -1)
        settle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, parent: Screen?, requestCode: Int) {
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            screens.reversed().forEach { close(it) }
            screens.clear()
        }
        val below = screens.lastOrNull()?.takeIf { it.resumed }
        below?.controller?.pause()
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        screens += Screen(Robolectric.buildActivity(type, intent).setup(), parent, requestCode)
        below?.controller?.stop()
        below?.resumed = false
    }

    private fun close(screen: Screen) {
        if (screen.resumed) screen.controller.pause().stop()
        screen.controller.destroy()
    }

    /**
     * Runs the app until nothing is left to do: the main looper (with the clock moving on), the
     * background threads, started and finished activities, and pages the WebViews load.
     */
    fun settle(timeout: Duration = Duration.ofSeconds(20)) {
        val end = System.currentTimeMillis() + timeout.toMillis()
        var quiet = 0
        while (quiet < 12 && System.currentTimeMillis() < end) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle or followActivities() or loadPages() or working()
            looper.idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            quiet = if (busy) 0 else quiet + 1
        }
    }

    /** True while another thread runs the app's code or an HTTP call (AsyncTask, OkHttp, executors, coroutines). */
    private fun working(): Boolean = Thread.getAllStackTraces().any { (thread, stack) ->
        thread !== Thread.currentThread() && stack.any {
            val name = it.className
            name.startsWith("okhttp3.internal.connection.RealCall") || name.startsWith("com.zalverel.") &&
                !name.startsWith("com.zalverel.stubs.") && !name.startsWith("com.zalverel.host.")
        }
    }

    private fun followActivities(): Boolean {
        var changed = false
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            val forResult = screens.lastOrNull()?.let { shadowOf(it.controller.get()).nextStartedActivityForResult }
            val code = if (forResult?.intent === intent) forResult.requestCode else -1
            if (intent.component == null) { outside += intent; continue } // a browser, a share sheet, the store
            open(intent, if (code >= 0) screens.lastOrNull() else null, code)
            changed = true
        }
        for (screen in screens.reversed()) {
            val finished = screen.controller.get()
            if (!finished.isFinishing) continue
            close(screen)
            screens.remove(screen)
            val parent = screen.parent
            if (parent != null && screens.contains(parent)) {
                val shadow = shadowOf(finished)
                shadowOf(parent.controller.get()).callOnActivityResult(screen.requestCode, shadow.resultCode, shadow.resultIntent)
            }
            changed = true
        }
        screens.lastOrNull()?.takeIf { !it.resumed }?.let {
            it.controller.restart().resume()
            it.resumed = true
            changed = true
        }
        return changed
    }

    /** Reports each new page of the front screen's WebViews as a WebView would: loaded or failed. */
    private fun loadPages(): Boolean {
        val root = screens.lastOrNull()?.controller?.get()?.window?.decorView ?: return false
        var loaded = false
        for (webView in views(root).filterIsInstance<WebView>()) {
            val shadow = shadowOf(webView)
            val now = Pair(shadow.lastLoadedUrl, shadow.lastLoadDataWithBaseURL)
            if (now.first == null && now.second == null) continue // nothing loaded yet
            val before = pagesSeen[webView]
            if (before != null && before.first == now.first && before.second === now.second) continue
            pagesSeen[webView] = now
            // The newest load is the one that changed: HTML handed over, or a URL.
            val page: String? = if (now.second != null && now.second !== before?.second) null else now.first
            if (page != null && page.startsWith("http")) {
                // Asked again for the same URL (a retry, a reload), a WebView loads it again: forget it once seen.
                lastUrl.set(shadow, null)
                pagesSeen[webView] = Pair(null, now.second)
            }
            if (page != null && page.startsWith("javascript:")) continue
            loaded = true
            val client = shadow.webViewClient ?: continue
            val url = page ?: now.second?.baseUrl
            pages[webView] = page ?: "$url (${text(now.second!!.data)})"
            client.onPageStarted(webView, url, null)
            if (page != null && page.startsWith("http")) {
                if (!isOnline()) {
                    client.onReceivedError(webView, PageRequest(page), PageError("net::ERR_INTERNET_DISCONNECTED"))
                } else try {
                    http.newCall(Request.Builder().url(page).build()).execute().use { response ->
                        if (!response.isSuccessful) client.onReceivedHttpError(webView, PageRequest(response.request.url.toString()),
                            WebResourceResponse("text/html", "utf-8", response.code, response.message.ifEmpty { "Error" }, emptyMap(), null))
                    }
                } catch (e: IOException) {
                    client.onReceivedError(webView, PageRequest(page), PageError(e.toString()))
                }
            }
            client.onPageCommitVisible(webView, url)
            client.onPageFinished(webView, url)
        }
        return loaded
    }

    private val lastUrl = ShadowWebView::class.java.getDeclaredField("lastUrl").apply { isAccessible = true }

    private class PageRequest(private val url: String) : WebResourceRequest {
        override fun getUrl(): android.net.Uri = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    private class PageError(private val description: String) : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_CONNECT
        override fun getDescription(): CharSequence = description
    }

    private val connectivity get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val network = connectivity.activeNetworkInfo

    /** Takes the device off the network (no active network, the site out of reach) or back on. */
    fun online(on: Boolean) {
        shadowOf(connectivity).setActiveNetworkInfo(if (on) network else null)
        site.reachable = on
    }

    @Suppress("DEPRECATION")
    private fun isOnline(): Boolean = connectivity.activeNetworkInfo?.isConnected == true

    // ---- acting as a user ----

    /** The dialog in front, if one shows. */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun front(): View = dialog?.window?.decorView ?: activity.window.decorView

    /** Finds a shown view by its id name, its text or its hint. */
    fun find(target: String): View? {
        val id = app.resources.getIdentifier(target, "id", app.packageName)
        val shown = views(front()).filter { it.isShown }
        return shown.firstOrNull { id != 0 && it.id == id }
            ?: shown.firstOrNull { it is TextView && it.text.toString().equals(target, true) }
            ?: shown.firstOrNull { it is TextView && it.hint?.toString().equals(target, true) }
            ?: shown.firstOrNull { it is TextView && it.text.toString().contains(target, true) }
    }

    /** Taps a view: a list row through the list's touch handling, anything else by a click. */
    fun tap(target: String) {
        val view = find(target) ?: throw IllegalArgumentException("nothing shown is \"$target\"")
        val list = ancestors(view).filterIsInstance<RecyclerView>().firstOrNull()
        if (list != null) {
            val row = ancestors(view).first { it.parent === list }
            val x = row.left + row.width / 2f
            val y = row.top + row.height / 2f
            val time = SystemClock.uptimeMillis()
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
        } else {
            val clicked = ancestors(view).firstOrNull { it.isClickable }
            // A row of a ListView (a dialog's choices) that takes no click itself: the list's item click.
            val listView = ancestors(view).filterIsInstance<AbsListView>().firstOrNull()?.takeIf { clicked === it }
            if (listView != null) {
                val position = listView.getPositionForView(view)
                listView.performItemClick(view, position, listView.adapter.getItemId(position))
            } else (clicked ?: view).performClick()
        }
        settle()
    }

    /** Types into a field found by id name or hint. */
    fun type(target: String, text: String) {
        val field = find(target) as? EditText ?: throw IllegalArgumentException("no field \"$target\"")
        field.setText(text)
        settle()
    }

    /** Opens the search box of the toolbar and submits the query. */
    fun search(query: String) {
        val searchView = views(activity.window.decorView).filterIsInstance<SearchView>().firstOrNull()
            ?: throw IllegalArgumentException("no search box")
        searchView.isIconified = false
        searchView.setQuery(query, true)
        settle()
    }

    /** The options menu items shown in the toolbars, by title. */
    fun menuItems(): List<MenuItem> = toolbars().flatMap { it.menu.items() }.filter { it.isVisible }

    /** Chooses a toolbar menu item by title or id name; the up arrow is "up". */
    fun menu(target: String) {
        if (target == "up") {
            activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        } else {
            val id = app.resources.getIdentifier(target, "id", app.packageName)
            val toolbar = toolbars().firstOrNull { t -> t.menu.items().any { matches(it, target, id) } }
                ?: throw IllegalArgumentException("no menu item \"$target\"")
            val item = toolbar.menu.items().first { matches(it, target, id) }
            item.actionView?.performClick() ?: toolbar.menu.performIdentifierAction(item.itemId, 0)
        }
        settle()
    }

    /** The drawer's entries. */
    fun drawerItems(): List<MenuItem> =
        views(activity.window.decorView).filterIsInstance<NavigationView>().flatMap { it.menu.items() }.filter { it.isVisible }

    /** Chooses a drawer entry by its label. */
    fun drawer(label: String) {
        val navigation = views(activity.window.decorView).filterIsInstance<NavigationView>().firstOrNull()
            ?: throw IllegalArgumentException("no drawer")
        val item = navigation.menu.items().firstOrNull { it.title.toString().equals(label, true) }
            ?: throw IllegalArgumentException("no drawer entry \"$label\"")
        (navigation.menu as MenuBuilder).performItemAction(item, 0)
        settle()
    }

    /** Swipes the front pager: "left" shows the next page, "right" the previous one. */
    fun swipe(direction: String) {
        val step = if (direction == "left") 1 else -1
        val pagers = views(activity.window.decorView).filter { it.isShown }
        pagers.filterIsInstance<ViewPager2>().firstOrNull()?.let { it.currentItem += step }
            ?: pagers.filterIsInstance<ViewPager>().firstOrNull()?.let { it.currentItem += step }
            ?: throw IllegalArgumentException("no pager")
        settle()
    }

    /** The front list shown on screen. */
    fun list(): RecyclerView = shownOnScreen<RecyclerView>() ?: throw IllegalArgumentException("no list")

    /**
     * Scrolls the front list to its last row as a finger would (a little up, then down to the end),
     * and on by a screen when that brought more rows.
     */
    fun scroll() {
        val list = list()
        val rows = list.adapter!!.itemCount
        list.scrollBy(0, -200)
        list.scrollBy(0, 100_000)
        settle()
        if (list.adapter!!.itemCount > rows) { list.scrollBy(0, list.height); settle() }
    }

    /** From the top of the front list, pulls it down past the refresh distance, as a finger would. */
    fun refresh() {
        list().scrollToPosition(0)
        settle()
        val layout = shownOnScreen<SwipeRefreshLayout>() ?: throw IllegalArgumentException("no list to pull")
        val t = SystemClock.uptimeMillis()
        for ((i, y) in listOf(10f, 40f, 600f, 600f).withIndex()) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 3 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, 100f, y, 0))
        }
        // Robolectric runs a view's animation but never tells the view it ended, as drawing would.
        val animated = views(layout).filter { it.animation != null }
        settle()
        val end = View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
        animated.filter { it.animation == null }.forEach { end.invoke(it) }
        settle()
    }

    fun back() {
        dialog?.let { it.dismiss(); settle(); return }
        activity.onBackPressed()
        settle()
    }

    /** The front WebView, if one shows on screen. */
    fun webView(): WebView? = shownOnScreen<WebView>()

    /** The shown view of this type on screen, before those a pager keeps beside it. */
    private inline fun <reified T : View> shownOnScreen(): T? = views(activity.window.decorView).filterIsInstance<T>().filter { it.isShown }
        .let { shown -> shown.firstOrNull { onScreen(it) } ?: shown.firstOrNull() }

    /** A pager keeps its neighbour pages laid out beside the screen. */
    private fun onScreen(view: View): Boolean {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return at[0] >= 0 && at[0] < view.resources.displayMetrics.widthPixels
    }

    /** The page the front WebView shows: its URL, or for HTML handed over, the base URL and the text's start. */
    fun page(): String? = webView()?.let { pages[it] }

    /**
     * Calls a JavaScript-bridge method of the front WebView as its page would: arguments are
     * strings, numbers or comma-separated lists, as the method's parameters need.
     */
    fun js(method: String, vararg args: String?) {
        val bridge = shadowOf(webView() ?: throw IllegalArgumentException("no page"))
            .getJavascriptInterface("nativeFunctions") ?: throw IllegalArgumentException("no bridge on this page")
        val function = bridge.javaClass.methods.firstOrNull { it.name == method && it.parameterCount == args.size }
            ?: throw IllegalArgumentException("the bridge has no $method with ${args.size} arguments")
        val values = function.parameterTypes.mapIndexed { i, type ->
            val arg = args[i]
            when {
                arg == null -> null
                type == Int::class.javaPrimitiveType -> arg.toInt()
                type.isArray -> arg.split(",").toTypedArray()
                else -> arg
            }
        }
        function.invoke(bridge, *values.toTypedArray())
        settle()
    }

    /** Follows a link on the front page as a tap would: the page's client may take it, else the page loads it. */
    fun link(url: String) {
        val webView = webView() ?: throw IllegalArgumentException("no page")
        if (shadowOf(webView).webViewClient?.shouldOverrideUrlLoading(webView, PageRequest(url)) != true) webView.loadUrl(url)
        settle()
    }

    // ---- reading the screen ----

    /** What the screen shows, as text: activity, title, texts, list rows, page, menus, dialog, toast. */
    fun screen(): String = buildString {
        val front = activity
        appendLine("== ${front.javaClass.simpleName} ==")
        val root = front.window.decorView
        val lists = views(root).filterIsInstance<RecyclerView>().filter { it.isShown }
        val inLists = lists.flatMap { views(it) }.toSet()
        val texts = views(root).filter { it.isShown && it is TextView && it !in inLists }
            .mapNotNull { describe(it as TextView) }
        if (texts.isNotEmpty()) appendLine("texts: " + texts.joinToString(" · "))
        lists.forEach { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.forEach { row ->
                val rowTexts = views(row).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
                if (rowTexts.isNotEmpty()) appendLine("  row: " + rowTexts.joinToString(" | "))
            }
        }
        page()?.let { appendLine("page: $it") }
        menuItems().map { it.title }.takeIf { it.isNotEmpty() }?.let { appendLine("menu: " + it.joinToString(", ")) }
        drawerItems().map { it.title }.takeIf { it.isNotEmpty() }?.let { appendLine("drawer: " + it.joinToString(", ")) }
        dialog?.let { d ->
            appendLine("dialog: " + views(d.window!!.decorView).filterIsInstance<TextView>()
                .filter { it.isShown }.mapNotNull { describe(it) }.joinToString(" · "))
        }
        views(root).filterIsInstance<ImageBadgeView>().filter { it.isShown }.forEach { appendLine("cart badge: ${it.badgeValue}") }
        toast()?.let { appendLine("toast: $it") }
        outside.drop(outsideShown).forEach { sent ->
            val intent = sent.takeIf { it.action == Intent.ACTION_CHOOSER }?.getParcelableExtra(Intent.EXTRA_INTENT) ?: sent
            appendLine("outside: ${intent.action}" + (intent.dataString?.let { " $it" } ?: "") +
                (intent.getStringExtra(Intent.EXTRA_TEXT)?.let { " text=${it.replace("\n", " ")}" } ?: ""))
        }
        outsideShown = outside.size
    }

    /** The latest toast's text, or null. */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { ShadowToast.getTextOfLatestToast() }

    private fun describe(view: TextView): String? = when {
        view is EditText -> "[${view.hint ?: "field"}: ${view.text}]"
        view is CompoundButton || view is CheckedTextView -> "[${if ((view as Checkable).isChecked) "x" else ""} ${view.text}]"
        view.text.isNullOrBlank() -> null
        view.isClickable -> "[${view.text}]"
        else -> view.text.toString()
    }

    private fun toolbars(): List<Toolbar> = views(activity.window.decorView).filterIsInstance<Toolbar>().filter { it.isShown }

    private fun matches(item: MenuItem, target: String, id: Int) =
        item.title?.toString().equals(target, true) || (id != 0 && item.itemId == id)

    private fun closeScreens() {
        screens.reversed().forEach { runCatching { close(it) } }
        screens.clear()
    }

    override fun close() {
        closeScreens()
        ShadowToast.reset()
        site.stop()
    }

    companion object {
        /** Clears the app's static state, which Robolectric keeps between starts, as a new process starts empty. */
        fun newProcess() {
            val statics = mapOf(
                "com.zalverel.config.Config" to listOf("instance", "loaded"),
                "com.zalverel.config.DarkThemeSettings" to listOf("instance"),
                "com.zalverel.config.LightThemeSettings" to listOf("instance"),
                "com.zalverel.data.database.AppDatabase" to listOf("instance"),
                "com.zalverel.tools.DatabaseFunctions" to listOf("helper"),
                "com.zalverel.tools.PianoClient" to listOf("instance"),
                "com.zalverel.listener.ShakeSensorListener" to listOf("instance"),
                "com.zalverel.push.OneSignalNotificationOpenedHandler" to listOf("postId", "postUrl"),
                "com.zalverel.ui.article.ArticleActivity" to listOf("interstitialAdCounter"),
                "androidx.localbroadcastmanager.content.LocalBroadcastManager" to listOf("mInstance"),
            )
            for ((name, fields) in statics) for (field in fields) {
                val f = Class.forName(name).getDeclaredField(field).apply { isAccessible = true }
                f.set(null, when (f.type) { Boolean::class.java -> false; Int::class.java -> 0; else -> null })
            }
        }

        fun views(root: View): List<View> =
            listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

        private fun text(html: String): String = html.replace(Regex("(?s)<head>.*?</head>|<style>.*?</style>|<[^>]*>"), " ")
            .replace(Regex("\\s+"), " ").trim().take(80)

        private fun ancestors(view: View): List<View> =
            generateSequence(view) { it.parent as? View }.toList()

        private fun Menu.items(): List<MenuItem> = (0 until size()).map { getItem(it) }
    }
}
