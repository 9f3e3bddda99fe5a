/*
 * Shows one configured web endpoint in a WebView, keeps its colours in step with the app theme,
 * and reloads it when local broadcasts report auth or comment changes. The Builder fills options,
 * tab number, flags and listener before the fragment is attached. onFragmentCreated themes the
 * views and registers two receivers. It then either sets up the WebView at once or, for the first
 * pager tab, leaves setup to onUserVisibleHint. initWebView wires the client listeners and a
 * file-chooser chrome client, then loads the endpoint online or a cached copy offline. Request
 * codes 1 (file picker) and 500 (login screens) come back through onActivityResult.
 */
package com.zalverel.ui.endpoint

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalverel.activity.LoginActivity
import com.zalverel.activity.OAuthActivity
import com.zalverel.activity.OAuthSubscriptionActivity
import com.zalverel.android.hebbarskitchen.R
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.config.LoginSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.LoginType
import com.zalverel.config.type.NavigationType
import com.zalverel.listener.ArticleLoadHandlingListener
import com.zalverel.listener.CartCleanListener
import com.zalverel.listener.InternalLinkLoadingListener
import com.zalverel.listener.LoadUrlErrorListener
import com.zalverel.listener.NativeFunctionsListener
import com.zalverel.tasks.CashedDataSyncTask
import com.zalverel.tasks.LoadCacheTaskResultCallback
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.Utils
import com.zalverel.webview.MLWebView
import com.zalverel.webview.ZalverelChromeClient
import com.zalverel.webview.UrlWebViewClient

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Also receives URL-handling start and finish events through ArticleLoadHandlingListener and shows
 * or hides the link progress bar for them.
 */
class WebEndpointFragment : EndpointFragmentAbstract(), ArticleLoadHandlingListener {

    /**
     * Set only by the Builder and handed to UrlWebViewClient in initWebView; it may be null.
     */
    private var nativeFunctionsListener: NativeFunctionsListener? = null

    /**
     * Compared with each entry of the TAB_NUMBER extra in updatingPageReceiver to decide whether
     * this fragment reloads; defaults to 0.
     */
    var bottomTabNumber = 0

    /**
     * Pending WebView file-chooser callback, at most one at a time; answered and cleared in
     * onActivityResult for request code 1, or answered with null when a newer chooser replaces it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private var currentTheme: IThemeSettings? = null

    /**
     * Registered for "updated-auth-state" and reloads the page currently shown rather than the
     * configured endpoint. Without a TAB_NUMBER extra, or with a null array, every instance
     * reloads; with an array only matching tabs do, e.g. extra [0, 2] reloads the fragment with
     * bottomTabNumber 2 but not the one with 1.
     */
    private val updatingPageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Skipped while the view is gone (the fragment sits in the back stack).
            if (view?.findViewById<MLWebView>(R.id.webView) != null) {
                val webView = requireView().findViewById<MLWebView>(R.id.webView)
                // A null url means nothing has loaded yet, so there is no page to reload.
                if (webView.url != null) {
                    if (intent.hasExtra("TAB_NUMBER")) {
                        val tabs = intent.getIntArrayExtra("TAB_NUMBER")
                        if (tabs != null) {
                            for (tab in tabs) {
                                if (tab == bottomTabNumber) {
                                    showLoading()
                                    loadUrlWithCheck(
                                        requireView().findViewById<MLWebView>(R.id.webView).url
                                    )
                                }
                            }
                        } else {
                            showLoading()
                            loadUrlWithCheck(requireView().findViewById<MLWebView>(R.id.webView).url)
                        }
                    } else {
                        showLoading()
                        loadUrlWithCheck(requireView().findViewById<MLWebView>(R.id.webView).url)
                    }
                }
            }
        }
    }

    /**
     * Registered for "updated-comments-state"; it only acts for COMMENTS endpoints while the user
     * is not authorized, and then loads the comments page derived from the endpoint.
     */
    private val updatingCommentsPage: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (options.type === NavigationType.COMMENTS &&
                !AuthorizeFunctions.isAuthorized()
            ) {
                loadCommentsUrl(options.endpoint)
            }
        }
    }

    /**
     * Runs once the view exists, so every requireView() lookup below is expected to succeed.
     */
    override fun onFragmentCreated(theme: IThemeSettings) {
        super.onFragmentCreated(theme)
        currentTheme = theme
        // The same theme background goes on the layout, the WebView and the progress layout, with
        // Color.BLACK passed as the fallback for an unparseable colour string.
        requireView().findViewById<RelativeLayout>(R.id.webLayout)
            .setBackgroundColor(
                Utils.safeParseColor(
                    theme.backgroundColor,
                    Color.BLACK
                )
            )
        requireView().findViewById<MLWebView>(R.id.webView).setBackgroundColor(
            Utils.safeParseColor(theme.backgroundColor, Color.BLACK)
        )
        requireView().findViewById<RelativeLayout>(R.id.progressLayout).setBackgroundColor(
            Utils.safeParseColor(theme.backgroundColor, Color.BLACK)
        )
        requireView().findViewById<RelativeLayout>(R.id.webLayout).visibility = View.VISIBLE

        // Retry reloads the configured endpoint, not whatever page the WebView had reached.
        loadingError.setAction {
            loadUrlWithCheck(options.endpoint)
        }

        // WebSettings.forceDark exists only from API 29 (Q), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requireView().findViewById<MLWebView>(R.id.webView).settings
                .forceDark = ThemeUtils.getCurrentWebViewTheme(resources.configuration)
        }

        // The spinner colour comes from an app string resource and is applied with MULTIPLY, which
        // tints the drawable's existing shading.
        requireView().findViewById<ProgressBar>(R.id.linkLoadingProgress)
            .indeterminateDrawable
            .setColorFilter(
                Utils.safeParseColor(
                    AppResources.getString(com.hebbarskitchen.android.R.string.application_spinner_color),
                    Color.BLACK
                ),
                PorterDuff.Mode.MULTIPLY
            )

        // Both receivers are unregistered in onDestroy; LocalBroadcastManager is a per-process
        // singleton, so the application context used there reaches the same registrations.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(updatingPageReceiver, IntentFilter("updated-auth-state"))
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            updatingCommentsPage,
            IntentFilter("updated-comments-state")
        )

        // The first pager tab does not load here; it records _hasTabStarted and waits for
        // onUserVisibleHint to call initWebView.
        if (!_firstPagerTab) {
            initWebView()
        } else {
            _hasTabStarted = true
        }
    }

    /**
     * Repeats the background and forceDark setup from onFragmentCreated, but takes the passed
     * configuration instead of resources.configuration and also retheme the loading-error view;
     * the spinner tint is left as is.
     */
    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        requireView().findViewById<RelativeLayout>(R.id.webLayout)
            .setBackgroundColor(
                Utils.safeParseColor(
                    theme.backgroundColor,
                    Color.BLACK
                )
            )
        requireView().findViewById<MLWebView>(R.id.webView).setBackgroundColor(
            Utils.safeParseColor(theme.backgroundColor, Color.BLACK)
        )
        requireView().findViewById<RelativeLayout>(R.id.progressLayout).setBackgroundColor(
            Utils.safeParseColor(theme.backgroundColor, Color.BLACK)
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requireView().findViewById<MLWebView>(R.id.webView).settings
                .forceDark = ThemeUtils.getCurrentWebViewTheme(configuration)
        }
        loadingError.updateTheme(theme)
    }

    /**
     * Loads the favorites URL first, then shows the error view if there are no favorites, or hides
     * it and starts a cache sync of that URL.
     */
    override fun onFavoritesUpdated() {
        val favoritesUrl: String = DatabaseFunctions.getFavoritesUrl()
        loadUrlWithCheck(favoritesUrl)
        if (!DatabaseFunctions.isFavoritesAvailable()) {
            loadingError.show()
        } else {
            loadingError.hide()
            loadCachedPageWithoutResult(favoritesUrl)
        }
    }

    override fun onSearchQueryUpdated(query: String) {
        // The query is percent-encoded before being appended, e.g. "a b" becomes "a%20b" after the
        // search base URL.
        loadUrlWithCheck(SettingsUtils.getSearchUrl() + Uri.encode(query))
    }

    /**
     * Request code 1 is the file chooser started in onShowFileChooser; only dataString is read, so
     * at most one URI goes back, and null on cancel or missing data tells the WebView nothing was
     * picked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && filePathCallback != null) {
            val result = if (resultCode == Activity.RESULT_OK && data != null) {
                data.dataString?.let { Uri.parse(it) }?.let { arrayOf(it) }
            } else null

            filePathCallback!!.onReceiveValue(result)
            // Clearing the callback marks the chooser as answered so the next one starts fresh.
            filePathCallback = null
        }

        // 500 is the code used for every login screen in onAuthorizationError; the endpoint
        // reloads whatever the result code was.
        if (requestCode == 500) {
            loadUrlWithCheck(options.endpoint)
        }
    }

    /**
     * Entry point for the deferred first pager tab skipped in onFragmentCreated.
     */
    override fun onUserVisibleHint() {
        initWebView()
    }

    override fun onResume() {
        super.onResume()
        if (requireView().findViewById<MLWebView>(R.id.webView) != null) {
            requireView().findViewById<MLWebView>(R.id.webView).clearFocus()
            // Resumes the WebView's paused work when the fragment comes back, after dropping any
            // focus it held.
            requireView().findViewById<MLWebView>(R.id.webView).onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (requireView().findViewById<MLWebView>(R.id.webView) != null) {
            requireView().findViewById<MLWebView>(R.id.webView).onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is already gone when the fragment was removed, and then so is the WebView.
        view?.findViewById<MLWebView>(R.id.webView)?.destroy()
        // Uses the application context so unregistering does not depend on the fragment still
        // having one.
        LocalBroadcastManager.getInstance(BaseApplication.getContext())
            .unregisterReceiver(updatingPageReceiver)
        LocalBroadcastManager.getInstance(BaseApplication.getContext())
            .unregisterReceiver(updatingCommentsPage)
    }

    /**
     * Order matters: the client is built and handed to setup before the chrome client, flags and
     * cache mode are set, and loading comes last so it uses that configuration.
     */
    private fun initWebView() {
        // Maps client failures to UI: internet errors only record the reason, other errors fall
        // back to the cached page, auth errors open a login screen, load errors show the error
        // view, and success hides the spinner and refreshes the cache.
        val loadUrlErrorListener: LoadUrlErrorListener = object : LoadUrlErrorListener {
            override fun onInternetError(reason: String) {
                loadingError.setReason(reason)
            }

            override fun onAnotherError() {
                loadCachedPage()
            }

            override fun onAuthorizationError(url: String) {
                try {
                    // If reading the message from the URL throws IllegalStateException, the catch
                    // block opens the same login screen without a message extra.
                    val message = CommonFunctions.getJsonMessageFromUrl(url)

                    // The login screen follows LoginSettings: OAUTH and OAUTH_SUBSCRIPTION have
                    // their own activities, and any other type uses LoginActivity.
                    when (LoginSettings.instance().type) {
                        LoginType.OAUTH -> {
                            startActivityForResult(
                                Intent(
                                    context,
                                    OAuthActivity::class.java
                                ).apply {
                                    putExtra("message", message)
                                }, 500
                            )
                        }
                        LoginType.OAUTH_SUBSCRIPTION -> {
                            startActivityForResult(
                                Intent(
                                    context,
                                    OAuthSubscriptionActivity::class.java
                                ).apply {
                                    putExtra("message", message)
                                }, 500
                            )
                        }
                        else -> {
                            startActivityForResult(
                                Intent(
                                    context,
                                    LoginActivity::class.java
                                ).apply {
                                    putExtra("message", message)
                                }, 500
                            )
                        }
                    }
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    when (LoginSettings.instance().type) {
                        LoginType.OAUTH -> startActivityForResult(
                            Intent(context, OAuthActivity::class.java),
                            500
                        )
                        LoginType.OAUTH_SUBSCRIPTION -> startActivityForResult(
                            Intent(context, OAuthSubscriptionActivity::class.java),
                            500
                        )
                        else -> startActivityForResult(
                            Intent(context, LoginActivity::class.java),
                            500
                        )
                    }
                }
            }

            override fun onLoadError(reason: String) {
                loadingError.setReason(reason)
                loadingError.show()
            }

            override fun onLoadSuccessful() {
                hideLoading()
                if (!loadingError.state) {
                    loadingError.hide()
                }
                // Each successful load starts a callback-free cache sync of the configured
                // endpoint, which loadCachedPage reads back when offline.
                loadCachedPageWithoutResult(options.endpoint)
            }
        }
        val internalLinkLoadingListener: InternalLinkLoadingListener =
            object : InternalLinkLoadingListener {
                override fun onLoadingLinkStarted() {
                    // Posting queues the visibility change on the progress bar's message queue
                    // instead of applying it inside the caller.
                    requireView().findViewById<ProgressBar>(
                        R.id.linkLoadingProgress
                    ).post(object : Runnable {
                        override fun run() {
                            requireView().findViewById<ProgressBar>(
                                R.id.linkLoadingProgress
                            ).visibility = View.VISIBLE
                        }
                    })
                }

                override fun onLoadingLinkFinished() {
                    requireView().findViewById<ProgressBar>(
                        R.id.linkLoadingProgress
                    ).post(object : Runnable {
                        override fun run() {
                            requireView().findViewById<ProgressBar>(
                                R.id.linkLoadingProgress
                            ).visibility = View.GONE
                        }
                    })
                }
            }
        val cartCleanListener = CartCleanListener { }
        // An external browser activity is allowed for CATEGORY endpoints or when the fragment was
        // built from an activity.
        val webViewClient: UrlWebViewClient =
            UrlWebViewClient.Builder().setContext(activity)
                .setWebView(requireView().findViewById(R.id.webView))
                .setNativeFunctionsListener(nativeFunctionsListener)
                .setInternalLinkLoadingListener(internalLinkLoadingListener)
                .setCartCleanListener(cartCleanListener)
                .setLoadUrlErrorListener(loadUrlErrorListener)
                .setOpenBrowserActivity(options.type === NavigationType.CATEGORY || _fromActivity)
                .build()

        requireView().findViewById<MLWebView>(R.id.webView).setup(
            activity, webViewClient
        )
        val webView = requireView().findViewById<MLWebView>(R.id.webView)

        // The chrome client subclass only overrides file choosing, routing it through
        // startActivityForResult so the result arrives in onActivityResult.
        webView.webChromeClient = object : ZalverelChromeClient(activity, webView) {
            override fun onShowFileChooser(
                view: WebView,
                filePath: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                // A still-pending earlier callback is answered with null first, so that WebView
                // request does not stay open.
                if (this@WebEndpointFragment.filePathCallback != null) {
                    this@WebEndpointFragment.filePathCallback!!.onReceiveValue(null)
                    this@WebEndpointFragment.filePathCallback = null
                }

                this@WebEndpointFragment.filePathCallback = filePath
                startActivityForResult(
                    ZalverelChromeClient.fileChooserIntent(),
                    1
                )
                // Returning true tells the WebView the app will deliver the result through
                // filePath.
                return true
            }
        }

        requireView().findViewById<MLWebView>(R.id.webView).setAllowOpenBrowserActivity(true)
        requireView().findViewById<MLWebView>(R.id.webView).setIgnoreFirstUrl(true)
        // COMMENTS endpoints online drop the cache and bypass it; offline they keep whatever cache
        // mode is already set, and every other type uses LOAD_DEFAULT.
        if (options.type === NavigationType.COMMENTS) {
            if (CommonFunctions.hasInternet()) {
                requireView().findViewById<MLWebView>(R.id.webView).clearCache(true)
                requireView().findViewById<MLWebView>(R.id.webView).settings.cacheMode =
                    WebSettings.LOAD_NO_CACHE
            }
        } else {
            requireView().findViewById<MLWebView>(R.id.webView).settings.cacheMode =
                WebSettings.LOAD_DEFAULT
        }
        // Favorites have their own URL and availability check, so they go through
        // onFavoritesUpdated instead of the endpoint.
        if (options.type === NavigationType.FAVORITES) {
            onFavoritesUpdated()
        } else {
            loadEndpoint()
        }
    }

    private fun loadEndpoint() {
        // Offline, the cached copy of the endpoint is shown instead of attempting a network load.
        if (CommonFunctions.hasInternet()) {
            loadUrlWithCheck(options.endpoint)
        } else {
            loadCachedPage()
        }
    }

    private fun loadCachedPageWithoutResult(url: String) {
        // No callback is passed, so the task's result is not used here; the thread-pool executor
        // lets it run alongside other AsyncTasks instead of waiting on the serial default
        // executor.
        CashedDataSyncTask(options.type.toString(), url, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Reads the cache entry keyed by the navigation type and endpoint; a hit renders the stored
     * HTML, a miss shows the error view.
     */
    private fun loadCachedPage() {
        CashedDataSyncTask(
            options.type.toString(), options.endpoint,
            object : LoadCacheTaskResultCallback {
                override fun onCacheReceived(data: String) {
                    loadDataWithCheck(data)
                }

                override fun onCacheFailed() {
                    loadingError.show()
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Every load here passes through updateLinkIfNeeded, except the comments URL built in
     * loadCommentsUrl, which is loaded as is.
     */
    private fun loadUrlWithCheck(url: String?) {
        requireView().findViewById<MLWebView>(R.id.webView).loadUrl(
            AuthorizeFunctions.updateLinkIfNeeded(url)
        )
    }

    private fun loadCommentsUrl(url: String) {
        val parsedUrl: HttpUrl? = url.toHttpUrlOrNull()
        if (parsedUrl != null) {
            val postId = parsedUrl.queryParameter("post_id")
            if (!postId.isNullOrEmpty()) {
                val commentsUrl: String = SettingsUtils.getCommentsUrl() + postId
                requireView().findViewById<MLWebView>(R.id.webView).loadUrl(commentsUrl)
            } else {
                loadUrlWithCheck(url)
            }
        } else {
            loadUrlWithCheck(url)
        }
    }

    private fun loadDataWithCheck(data: String) {
        if (requireView().findViewById<MLWebView>(R.id.webView) != null) {
            // The site root is the base URL, so relative links and resources in the cached HTML
            // resolve against the site.
            requireView().findViewById<MLWebView>(R.id.webView).loadDataWithBaseURL(
                SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "", true
            )
        }
    }

    override fun onArticleLoaded() {
    }

    /**
     * Unlike the internal-link listener, these set visibility directly, so they must be called on
     * the UI thread.
     */
    override fun onUrlHandlingStarted() {
        requireView().findViewById<ProgressBar>(R.id.linkLoadingProgress).visibility =
            View.VISIBLE
    }

    override fun onUrlHandlingFinished() {
        requireView().findViewById<ProgressBar>(R.id.linkLoadingProgress).visibility = View.GONE
    }

    /**
     * Collects fragment settings; build requires setUrl and setType with non-null values, while
     * the tab number defaults to 0, both flags to false and the listener to null.
     */
    class Builder {
        private var mUrl: String? = null
        private var mType: NavigationType? = null
        private var mBottomTabNumber = 0
        private var mNativeFunctionsListener: NativeFunctionsListener? = null
        private var mFirstPagerTab = false
        private var mFromActivity = false

        fun setUrl(url: String?): Builder {
            mUrl = url
            return this
        }

        fun setType(type: NavigationType?): Builder {
            mType = type
            return this
        }

        fun setBottomTabNumber(tabNumber: Int): Builder {
            mBottomTabNumber = tabNumber
            return this
        }

        fun setFirstPagerTab(isFirstTab: Boolean): Builder {
            mFirstPagerTab = isFirstTab
            return this
        }

        fun setFromActivity(fromActivity: Boolean): Builder {
            mFromActivity = fromActivity
            return this
        }

        fun setNativeFunctionsListener(nativeFunctionsListener: NativeFunctionsListener?): Builder {
            mNativeFunctionsListener = nativeFunctionsListener
            return this
        }

        fun build(): WebEndpointFragment {
            val fragment = WebEndpointFragment()
            // The !! checks throw NullPointerException if url or type was never set or was set to
            // null.
            fragment.options = EndpointOptions(mUrl!!, mType!!)
            fragment.bottomTabNumber = mBottomTabNumber
            fragment._firstPagerTab = mFirstPagerTab
            fragment._fromActivity = mFromActivity
            fragment.nativeFunctionsListener = mNativeFunctionsListener
            // The error view gets the same navigation type as the options.
            fragment.loadingError.type = mType
            return fragment
        }
    }
}
