/*
 * Shows a swipeable pager of articles, starting at the post given in the launch options and
 * growing as the view model emits more post ids. The view model's state flow drives render, which
 * shows the loading overlay or adds ids to the pager adapter. A page-change callback keeps the
 * current post id in step with the selected page, and the toolbar's share, favorite and comment
 * actions act on that id. Menu icons are tinted and shown or hidden from app settings. A banner
 * and an interstitial ad are also requested, with the interstitial shown only every few article
 * openings.
 */
package com.zalverel.ui.article

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.hebbarskitchen.android.R
import com.zalverel.activity.DiscussCommentsActivity
import com.zalverel.activity.FacebookCommentsActivity
import com.zalverel.android.hebbarskitchen.databinding.ActivityArticleBinding
import com.zalverel.application.AppPreferences
import com.zalverel.application.BaseApplication
import com.zalverel.config.AdSettings
import com.zalverel.config.AppSettings
import com.zalverel.config.CommentsSettings
import com.zalverel.config.Config
import com.zalverel.config.DarkThemeSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.AdPlatform
import com.zalverel.config.type.CommentsSystem
import com.zalverel.config.type.NavigationType
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.tools.AdFunctions
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.RateMeMaybe
import com.zalverel.ui.global.extensions.changeFavoriteState
import com.zalverel.ui.global.extensions.setupActionBarView
import com.zalverel.ui.global.views.ConfigurableActivity
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions
import com.zalverel.utils.CartSettings
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ShareUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.ToolbarUtils
import com.zalverel.utils.Utils
import org.koin.androidx.viewmodel.ext.android.viewModel

class ArticleActivity : ConfigurableActivity<ArticleOptions, ActivityArticleBinding>() {

    /**
     * Koin resolves the view model lazily, on first access.
     */
    private val viewModel: ArticleViewModel by viewModel()

    /**
     * Built lazily, on first use, from the launch options' categories; it holds the ordered post
     * ids that back the pager pages.
     */
    private val adapter: ArticlePagerAdapter by lazy {
        ArticlePagerAdapter(options.categories, supportFragmentManager, lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is assigned before super.onCreate, so it is already set while the base
        // class's onCreate runs.
        binding = ActivityArticleBinding.inflate(layoutInflater)

        // launchWhenCreated holds the collection until the lifecycle reaches CREATED, so render
        // never runs before the binding exists.
        lifecycleScope.launchWhenCreated {
            viewModel.state.collect { render(it) }
        }

        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(theme: IThemeSettings) {
        binding.viewPager.adapter = adapter
        // Keeps one page on each side of the current page alive, so a swipe to a neighbour does
        // not start from a blank page.
        binding.viewPager.offscreenPageLimit = 1
        setupBackgroundTheme(theme)
        Utils.setProgressBarColor(binding.progressBar)

        setupActionBarView(binding.articleToolbar, theme.headerColor)
        if (Config.instance().ratingPromptShow) {
            RateMeMaybe.create(this).run()
        }
        ToolbarUtils.changeStatusBarColor(this, theme.headerColor)

        insertBannerAd()
        val adPlatform = Config.instance().adSettings.platform
        // Loading starts now, and the ad is shown as soon as it loads if the counter allows it.
        loadAdManagerInterstitialAd(adPlatform)

        setupView()
        // The fetch comes last so that the adapter is attached before the InitSwipe state can
        // reach renderInitSwipe.
        viewModel.fetchMainArticle(options.id, options.categories)
    }

    override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) {
        setupBackgroundTheme(theme)
        ToolbarUtils.changeStatusBarColor(this, theme.headerColor)
        setupActionBarView(binding.articleToolbar, theme.headerColor)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any item that reaches this handler closes the article with a left-to-right slide and a
        // fade.
        finish()
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_article, menu)

        // The items are kept in fields so setupView and changeFavorite can change their icons and
        // visibility later.
        shareMenuItem = menu.findItem(R.id.action_share)
        favoriteMenuItem = menu.findItem(R.id.action_favorite)
        commentsMenuItem = menu.findItem(R.id.action_comment)
        cartMenuItem = menu.findItem(R.id.action_cart)

        val isDarkActionBar = SettingsUtils.isActionBarTextDark()
        // Icons are tinted gray when the action bar text is dark or a dark theme is active;
        // otherwise they keep their own drawable colors.
        if (isDarkActionBar || ThemeUtils.getCurrentTheme(null) is DarkThemeSettings) {
            val filter = PorterDuffColorFilter(
                Color.GRAY,
                PorterDuff.Mode.SRC_IN
            )

            resources.getDrawable(R.drawable.ic_share, null)
                .apply { colorFilter = filter }.also {
                    shareMenuItem.icon = it
                }

            resources.getDrawable(R.drawable.ic_bookmark_off, null)
                .apply { colorFilter = filter }.also {
                    favoriteMenuItem.icon = it
                }

            resources.getDrawable(R.drawable.ic_comments, null)
                .apply { colorFilter = filter }.also {
                    commentsMenuItem.icon = it
                }

            resources.getDrawable(R.drawable.ic_cart, null)
                .apply { colorFilter = filter }.also {
                    cartMenuItem.icon = it
                }
        }

        val isCartIconEnabled = AppSettings.instance().displayCartIcon
        if (!isCartIconEnabled) {
            cartMenuItem.isVisible = false
        }

        shareMenuItem.isVisible = resources.getBoolean(R.bool.show_share)
        // Favorites are shown unless the stored preference is false; when it is missing, the
        // default is true.
        favoriteMenuItem.isVisible = AppPreferences.getValue("show_favorites", true)
        commentsMenuItem.isVisible = CommentsSettings.instance().system != CommentsSystem.DISABLED

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The cart click is set on the item's action view, when it has one; a null action view
        // leaves no listener.
        cartMenuItem.actionView?.setOnClickListener {
            CartSettings.startCheckout(BaseApplication.context)
        }

        return super.onPrepareOptionsMenu(menu)
    }

   private lateinit var shareMenuItem: MenuItem
   private lateinit var favoriteMenuItem: MenuItem
   private lateinit var commentsMenuItem: MenuItem
   private lateinit var cartMenuItem: MenuItem


   /**
    * Both loading states show the same overlay; the swipe states pass their id lists on to the
    * adapter.
    */
   fun render(state: ArticleState) {
        when (state) {
            is ArticleState.Loading -> renderLoading()
            is ArticleState.StartLoading -> renderLoading()
            is ArticleState.InitSwipe -> renderInitSwipe(state.initList)
            is ArticleState.UpdateSwipe -> renderUpdateSwipe(state.newList)
        }
    }

    private fun renderLoading() {
        showLoading()
    }

    fun showLoading() {
        binding.progressLayout.visibility = View.VISIBLE
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideLoading() {
        binding.progressLayout.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Fades the overlay to alpha 0 over 1000 ms, and only then sets it to GONE through
     * hideLoading.
     */
    fun hideLoadingAnimated() {
        val animator = binding.progressLayout
            .animate()
            .alpha(0F)
            .setDuration(1000)

        animator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                hideLoading()
            }
        })
    }

    private fun setupBackgroundTheme(theme: IThemeSettings) {
        // Each background is given the theme's color string, with Color.BLACK as the fallback
        // argument.
        binding.progressLayout.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
        binding.viewPager.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
        drawerLayout.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
    }

    private fun renderInitSwipe(initList: List<Int>) {
        adapter.addPostIds(initList)
        // Jumps to the launched post's page. If the id is not in the list, indexOf gives -1, and
        // ViewPager2 clamps that to the first page.
        binding.viewPager.currentItem = initList.indexOf(options.id)
    }

    private fun renderUpdateSwipe(newList: List<Int>) {
        adapter.addPostIds(newList)
    }

    /**
     * Disables only swipe gestures; setting currentItem from code still changes the page.
     */
    fun freezeViewPager() {
        if (binding.viewPager.isUserInputEnabled) {
            binding.viewPager.isUserInputEnabled = false
        }
    }


    fun unFreezeViewPager() {
        if (!binding.viewPager.isUserInputEnabled) {
            binding.viewPager.isUserInputEnabled = true
        }
    }

    private fun setupView() {
        // The page callback and the toolbar listener both capture this variable, so toolbar
        // actions always use the currently selected post, starting from the launched one.
        var currentPostId = options.id
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPostId = adapter.getPostByPosition(position)
                changeFavorite(currentPostId)
            }
        })

        // When horizontal navigation is off, the pager stays on the launched article.
        if (!Config.instance().horizontalNavigationEnabled) {
            freezeViewPager()
        }

        binding.articleToolbar.setOnMenuItemClickListener { item ->
            val post = viewModel.getPostEntityById(currentPostId)
            when (item.itemId) {
                R.id.action_share -> {
                    if (post != null) {
                        EventsTracker.getTracker().trackPostShare(post)
                        ShareUtils.sharePost(this, post)
                    }
                }
                R.id.action_favorite -> {
                    val isInFavorites = DatabaseFunctions.isPostInFavorites(currentPostId)
                    // The current favorite state is read first and passed in, and the icon is then
                    // set to its opposite. For example, a post already in favorites shows the off
                    // icon afterwards.
                    DatabaseFunctions.addFavoritePost(currentPostId, isInFavorites)
                    // The local broadcast lets any receiver of this action in the app refresh its
                    // favorites list.
                    val intent = Intent("updated-favorites_list")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    favoriteMenuItem.changeFavoriteState(!isInFavorites)
                }
                R.id.action_comment -> {
                    if (post != null) {
                        openComments(post)
                    }
                }
                else -> TODO()
            }

            return@setOnMenuItemClickListener true
        }

        // Syncs the icon for the launched post, since onPageSelected may not fire for the first
        // page.
        changeFavorite(currentPostId)
    }

    fun changeFavorite(postId: Int) {
        // The menu may not be created yet when setupView or the first page callback runs; skipping
        // then avoids a lateinit exception.
        if (this::favoriteMenuItem.isInitialized) {
            val isInFavorites = DatabaseFunctions.isPostInFavorites(postId)
            favoriteMenuItem.changeFavoriteState(isInFavorites)
        }
    }

    private fun openComments(post: PostEntity) {
        val commentsSystem = CommentsSettings.instance().system
        when (commentsSystem) {

            // For WordPress, the post id is appended to the comments base URL and the result is
            // opened in the in-app web screen.
            CommentsSystem.WORDPRESS -> {
                val options = WebOptions(
                    getString(R.string.title_comments),
                    SettingsUtils.getCommentsUrl() + post.postId,
                    NavigationType.COMMENTS.toString()
                )
                WebActivity.startActivity(this, options)
            }
            CommentsSystem.FACEBOOK -> {
                val intent = Intent(this, FacebookCommentsActivity::class.java)
                // Facebook comments are keyed by the post's permalink rather than its id.
                intent.putExtra(FacebookCommentsActivity.EXTRA_URL, post.permalink)
                startActivity(intent)
            }
            CommentsSystem.DISQUS -> {
                val intent = Intent(this, DiscussCommentsActivity::class.java)
                intent.putExtra(
                    DiscussCommentsActivity.EXTRA_URL,
                    SettingsUtils.getDisqusUrl(post.postId)
                )
                startActivity(intent)
            }
            // Comments are turned off, so there is nothing to open.
            CommentsSystem.DISABLED -> Unit
        }
    }

    private fun insertBannerAd() {
        // Banners are inserted only for users who are neither authorized nor subscribed.
        if (!AuthorizeFunctions.isAuthorized() && !AuthorizeFunctions.isSubscribed()) {
            AdFunctions.insertAd(this, this, binding.bottomAdContainer, EventsTracker.AdPosition.BANNER_HOMEPAGE_BOTTOM, true, null, null)
        }
    }

    private fun loadAdManagerInterstitialAd(adPlatform: AdPlatform) {
        // Only the AdMob and GAM platforms load an interstitial here; other platforms skip it.
        if (adPlatform == AdPlatform.ADMOB || adPlatform == AdPlatform.GAM) {
            val adRequest = AdManagerAdRequest.Builder().build()
            AdManagerInterstitialAd.load(
                this,
                AdSettings.instance().interstitialUnitId,
                adRequest,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // A failed load never calls showInterstitialAd, so it does not advance the
                        // counter.
                        adManagerInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                        adManagerInterstitialAd = interstitialAd
                        showInterstitialAd()
                    }
                })
        }
    }

    private fun showInterstitialAd() {
        // Shows the ad once the counter reaches interval minus 1. With an interval of 3: the first
        // load leaves the counter at 1, the second at 2, and the third shows the ad and moves it
        // to 3. Dismissal resets the counter to 0, so every third loaded article shows the ad. An
        // interval of 1 or less shows it every time.
        if (adManagerInterstitialAd != null && interstitialAdCounter >= AdSettings.instance().interstitialInterval - 1) {
            adManagerInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // Cleared once shown, so the same ad object cannot be shown twice.
                    adManagerInterstitialAd = null
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    interstitialAdCounter = 0
                }
            }
            adManagerInterstitialAd?.show(this)
        }
        // The counter advances on every call, whether or not an ad was shown.
        interstitialAdCounter++
    }

    /**
     * Holds the latest loaded interstitial until it is shown, or clears it when loading fails.
     */
    private var adManagerInterstitialAd: AdManagerInterstitialAd? = null

    companion object {
        /**
         * Kept in the companion object, so the count is shared by every ArticleActivity in the
         * process and survives activity recreation.
         */
        private var interstitialAdCounter = 0
        @JvmStatic
        fun newIntent(context: Context, options: ArticleOptions): Intent {
            val intent = Intent(context, ArticleActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the
            // application context, start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The options travel under this key, and the screen reads them back from it.
            intent.putExtra("EXTRA_ARTICLE_OPTIONS", options)
            return intent
        }

        @JvmStatic
        fun startActivity(context: Context, options: ArticleOptions) {
            val intent = Intent(context, ArticleActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("EXTRA_ARTICLE_OPTIONS", options)
            context.startActivity(intent)
        }
    }
}
