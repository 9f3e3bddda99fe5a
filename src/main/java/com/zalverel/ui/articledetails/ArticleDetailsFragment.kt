/*
 * Shows one article in a WebView inside the pager of an ArticleActivity, and casts the host
 * activity to that type for loading indicators and pager freezing. State from
 * ArticleDetailsViewModel flows into render, which shows or hides the loading and error views or
 * loads the post. Loading a post injects a text-size style block into the HTML and records the
 * post in the activity-shared ArticleViewModel. A local "updated-auth-state" broadcast clears
 * posts and reruns onStart to refetch.
 */
package com.zalverel.ui.articledetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.MotionEvent

import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.hebbarskitchen.android.R
import com.zalverel.application.AppPreferences
import com.zalverel.application.BaseApplication
import com.zalverel.config.PostSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.LoadingErrorHandler
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleViewModel
import com.zalverel.ui.global.views.ConfigurableFragment
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.Utils
import com.zalverel.webview.interfaces.ArticleJavascriptInterface

import kotlinx.android.synthetic.main.fragment_article.*
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ArticleDetailsFragment : ConfigurableFragment<ArticleDetailsOptions>(R.layout.fragment_article),
    ArticleWebView.WebViewListenerAdapter {

    companion object {
        @JvmStatic
        fun newInstance(options: ArticleDetailsOptions) = ArticleDetailsFragment().apply {
            this.options = options
        }

        /**
         * Splits the HTML on "</head>", appends a style block to the first piece and joins it to
         * the second. Input without "</head>" gives one piece, so reading index 1 throws. For
         * example, "<head></head><body>x</body>" at medium size becomes "<head><style>body.mb_body
         * { font-size: 18px; }</style><body>x</body>".
         */
        private fun injectTextSizeCSS(htmlContent: String): String {
            val htmlContentArray =
                htmlContent.split("</head>".toRegex(), limit = 0).toTypedArray()
            var textSize = "<style>"
            // An unset preference counts as normal size; any other stored id leaves an empty
            // "<style></style>" block.
            when (AppPreferences.getValue("article_text_size", R.id.normal_size)) {
                R.id.large_size -> textSize += "body.mb_body { font-size: 24px; }"
                R.id.medium_size -> textSize += "body.mb_body { font-size: 18px; }"
                R.id.normal_size -> textSize += "body.mb_body { font-size: 16px; }"
            }
            textSize += "</style>"
            htmlContentArray[0] += textSize
            return htmlContentArray[0] + htmlContentArray[1]
        }
    }

    /**
     * Scoped to this fragment, so each page has its own fetch state.
     */
    private val viewModel: ArticleDetailsViewModel by viewModel()
    /**
     * Scoped to the activity and shared with it and sibling pages, so loaded posts collect in one
     * place.
     */
    private val articleViewModel: ArticleViewModel by sharedViewModel()

    /**
     * Set in onFragmentCreated, and onThemeChanged and render need it, so they must not run
     * earlier.
     */
    private lateinit var loadingError: LoadingErrorHandler

    override fun onFragmentCreated(theme: IThemeSettings) {
        // Collect ui state changes from viewModel
        lifecycleScope.launchWhenCreated {
            // Every emitted state goes through render until the fragment's lifecycle ends.
            viewModel.state.collect { render(it) }
        }
        setupBackgroundTheme(theme)
        // WebView forceDark exists only from API 29, so older devices keep the page's own colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.settings.forceDark = ThemeUtils.getCurrentWebViewTheme(resources.configuration)
        }
        Utils.setProgressBarColor(linkProgressBar)

        loadingError = LoadingErrorHandler().apply {
            setView(errorLayout, theme)
            // Retry refetches the same post and categories from options.
            setAction { viewModel.fetchArticle(options.postId, options.categories) }
        }
        // Unregistered in onDestroy through the application context, which resolves to the same
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(updatingPageReceiver, IntentFilter("updated-auth-state"))
    }

    /**
     * Written by the touch listener and read by the scroll listener in onStart.
     */
    private var isFingerOnScreen = false

    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        setupBackgroundTheme(theme)
        loadingError.updateTheme(theme)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.settings.setForceDark(ThemeUtils.getCurrentWebViewTheme(configuration))
        }
    }

    override fun onStart() {
        super.onStart()
        // Only the page on screen fetches here. setUserVisibleHint fetches when a page becomes
        // visible, so one page can fetch from both paths.
        if (isVisible)
            viewModel.fetchArticle(options.postId, options.categories)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A vertical scroll change while a finger is down freezes the pager, so swiping
            // through the text doesn't turn the page. The View scroll listener needs API 23.
            webView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                if (oldScrollY - scrollY != 0) {
                    if (isFingerOnScreen) {
                        (activity as ArticleActivity).freezeViewPager()
                    }
                }
            }
            webView.setOnTouchListener { v, event ->
                if (event != null)
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            isFingerOnScreen = true
                        }
                        // Lifting the finger unfreezes the pager. Other actions leave the flag
                        // unchanged.
                        MotionEvent.ACTION_UP -> {
                            isFingerOnScreen = false
                            (activity as ArticleActivity).unFreezeViewPager()
                        }
                        else -> {
                        }
                    }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles taps.
                false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The synthetic view lookup returns null once the view is gone, so each WebView call is
        // guarded.
        if (webView != null)
            webView.onResume()
    }

    override fun onPause() {
        if (webView != null)
            webView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        if (webView != null)
            webView.destroy()
        LocalBroadcastManager.getInstance(BaseApplication.getContext())
            .unregisterReceiver(updatingPageReceiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        if (webView != null)
            webView.destroy()
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            viewModel.fetchArticle(options.postId, options.categories)
        }
    }

    /**
     * ArticleLoadFinished and PostLoadedSuccessful reach different overloads: one only clears the
     * loading or error views, the other displays a post.
     */
    private fun render(state: ArticleDetailsState) {
        when (state) {
            is ArticleDetailsState.Loading -> renderLoading()
            is ArticleDetailsState.ArticleLoadError -> renderArticleLoadError()
            is ArticleDetailsState.ArticleLoadFinished -> renderArticleLoadFinished()
            is ArticleDetailsState.LinkLoadStarted -> renderLinkLoadStarted()
            is ArticleDetailsState.PostLoadedSuccessful -> renderArticleLoadFinished(state.post)
            is ArticleDetailsState.LinkLoadFinished -> renderLinkLoadFinished()
        }
    }

    private fun renderLoading() {
        showLoading()
    }

    private fun renderArticleLoadFinished() {
        // An error screen left from an earlier attempt is hidden. Otherwise the activity's loading
        // view fades out.
        if (loadingError.isVisible)
            loadingError.hide()
        else
            hideLoadingAnimated()
    }

    private fun renderArticleLoadError() {
        hideLoading()
        loadingError.show()
    }

    private fun showLoading() {
        (activity as ArticleActivity).showLoading()
    }

    private fun hideLoading() {
        (activity as ArticleActivity).hideLoading()
    }

    private fun hideLoadingAnimated() {
        (activity as ArticleActivity).hideLoadingAnimated()
    }

    /**
     * First records the post in the shared model, then renders it, then tracks events, then hands
     * the post to the shared model's neighbour handling.
     */
    private fun renderArticleLoadFinished(post: PostEntity) {

        articleViewModel.addPostToLoaded(post)

        loadArticleOnWebView(post)

        if (DatabaseFunctions.isPostInFavorites(post.postId))
            EventsTracker.getTracker().trackFavorites("clicked", post)

        // Pages created off screen have a false hint, so open tracking and the session and open
        // counters run only for the page the user sees.
        if (userVisibleHint) {
            EventsTracker.getTracker().trackPostOpen(post)
            CommonFunctions.addPostsPerSession()
            DatabaseFunctions.addPostOpenCount(post)
        }

        articleViewModel.addNextLastArticles(post)
    }

    private fun renderLinkLoadStarted(){
        showLoading()
    }
    private fun renderLinkLoadFinished(){
        hideLoading()
    }

    private fun loadArticleOnWebView(post: PostEntity){
        // Uses the first image when the setting is on. The result is null when there are no images
        // or the setting is off.
        val featuredImageUrl = if (PostSettings.instance().showFeaturedImages) {
            post.images.firstOrNull()?.url
        } else null

        webView.initWebView(requireActivity(), viewModel.webViewListener, featuredImageUrl)
        // The permalink as base URL resolves relative links and resources against the post's own
        // address.
        webView.loadDataWithBaseURL(
            post.permalink,
            injectTextSizeCSS(post.content), "text/html", "UTF-8", null
        )

        // Scripts in the page reach ArticleJavascriptInterface under the name "jsInterface"; it
        // gets the post's images and this WebView.
        webView.addJavascriptInterface(
            ArticleJavascriptInterface(activity, post.images, webView),
            "jsInterface"
        )
    }

    private val updatingPageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Runs on the lifecycle scope. Clearing first lets the repeated onStart fetch again,
            // but only while the page is visible; it also reinstalls the touch and scroll
            // listeners.
            lifecycleScope.launch {
                viewModel.clearPosts()
                this@ArticleDetailsFragment.onStart()
            }
        }
    }

    /**
     * Gives the WebView, both ad banners and the containers the same color, parsed from the
     * theme's backgroundColor with Color.BLACK passed as the default.
     */
    private fun setupBackgroundTheme(newTheme: IThemeSettings) {
        webView.setBackgroundColor(Utils.safeParseColor(newTheme.backgroundColor, Color.BLACK))
        topAdBanner.setBackgroundColor(Utils.safeParseColor(newTheme.backgroundColor, Color.BLACK))
        bottomAdBanner.setBackgroundColor(Utils.safeParseColor(newTheme.backgroundColor, Color.BLACK))
        linearLayout.setBackgroundColor(Utils.safeParseColor(newTheme.backgroundColor, Color.BLACK))
        contentView.setBackgroundColor(Utils.safeParseColor(newTheme.backgroundColor, Color.BLACK))
    }
}
