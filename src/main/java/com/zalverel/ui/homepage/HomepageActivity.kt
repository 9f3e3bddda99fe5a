/*
 * The activity is the app's home screen: it sets up the toolbar, then one of three layouts (bottom
 * tabs with one kept-alive fragment per tab, a single horizontal wildcard fragment, or one home
 * list fragment), and places a banner ad at the top or bottom. Content also opens from outside:
 * pushes go through loadFromPush into article or web screens, deep links go through
 * handleDeepLinking, and local broadcasts refresh the drawer, cart badge and selected tab.
 * BillingManager callbacks reach onPurchasesUpdated, which records subscription state and decides
 * whether the banner and the subscribe drawer entry stay. Most fields are filled in
 * onActivityCreated or onCreateOptionsMenu and read later by listeners and callbacks.
 */
package com.zalverel.ui.homepage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.StrictMode
import android.os.StrictMode.ThreadPolicy
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hebbarskitchen.android.R
import com.zalverel.activity.SplashScreenActivity
import com.zalverel.android.hebbarskitchen.databinding.ActivityHomepageBinding
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.config.AdSettings
import com.zalverel.config.AppSettings
import com.zalverel.config.BottomNavigation
import com.zalverel.config.Config
import com.zalverel.config.LoginSettings
import com.zalverel.config.PostSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.model.Tab
import com.zalverel.config.type.AdPlatform
import com.zalverel.config.type.AdPosition
import com.zalverel.config.type.ListType
import com.zalverel.config.type.LoginType
import com.zalverel.config.type.NavigationType
import com.zalverel.config.type.TabType
import com.zalverel.fragment.EndpointFragmentFactory
import com.zalverel.listener.ShakeSensorListener
import com.zalverel.network.ZalverelAPI
import com.zalverel.push.OneSignalNotificationOpenedHandler
import com.zalverel.subscription.BillingManager
import com.zalverel.tasks.ConfigLoadingTask
import com.zalverel.tools.AdFunctions
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.MySharedPreferences
import com.zalverel.tools.ads.interstitial.InterstitialAdsController
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.ui.endpoint.NativeEndpointFragment
import com.zalverel.ui.endpoint.WebEndpointFragment
import com.zalverel.ui.global.views.ConfigurableActivity
import com.zalverel.ui.search.SearchActivity
import com.zalverel.ui.search.SearchOptions
import com.zalverel.ui.settings.SettingsFragment
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions
import com.zalverel.ui.wildcard.WildcardFragment
import com.zalverel.ui.wildcard.WildcardOptions
import com.zalverel.utils.CartSettings
import com.zalverel.utils.Extensions.getFirstChild
import com.zalverel.utils.Extensions.makeGone
import com.zalverel.utils.Extensions.makeVisible
import com.zalverel.utils.LinkUtil
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.ToolbarUtils
import com.zalverel.utils.Utils
import com.onesignal.OneSignal
import com.onesignal.shortcutbadger.ShortcutBadger

import java.net.MalformedURLException
import java.net.URL

import kotlin.jvm.JvmStatic

import ru.nikartm.support.ImageBadgeView

/**
 * The activity is its own push-opened listener, billing update and connection listener, and bottom
 * navigation selection listener, so those callbacks arrive in the overrides below.
 */
@Suppress("DEPRECATION")
class HomepageActivity : ConfigurableActivity<HomepageOptions, ActivityHomepageBinding>(),
    OneSignalNotificationOpenedHandler.OpenedFromPushListener,
    BillingManager.BillingUpdatesListener,
    BillingManager.ServiceConnectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * One entry per enabled tab that received a menu item, in menu order; onNavigationItemSelected
     * reads entry itemId - 1, because setupBottomNavigation numbers menu items from 1.
     */
    private val fragmentList: MutableList<NavigationItem> = mutableListOf()
    /**
     * Captured once when the activity is constructed and used for every fragment transaction here.
     */
    private val fragmentManager: FragmentManager = supportFragmentManager
    /**
     * Id of the selected bottom menu item; it starts at 1, the id that setupBottomNavigation gives
     * the first menu item.
     */
    private var activeTabId = 1
    /**
     * The fragment now shown in the container; tab switches hide it before showing the next one.
     * It stays null unless tabbed navigation added a HOMESCREEN, LINK or LIST tab.
     */
    private var activeFragment: Fragment? = null
    /**
     * onResume reads this flag, and when it is true and the activity came from a push, reopens the
     * push from the intent extras; onOpenedFromPush clears it.
     */
    private var isNotificationAvailable = false
    private var adsController: InterstitialAdsController? = null
    /**
     * Set by the first back press; the second press exits.
     */
    private var exitMessageShowed = false
    /**
     * Set in onActivityCreated to the top or bottom ad slot; visibility changes from tabs,
     * broadcasts and billing all act on this one view.
     */
    private lateinit var bannerContainer: ViewGroup
    /**
     * Filled in onCreateOptionsMenu, so it is null until the options menu has been created;
     * itemCart below follows the same rule.
     */
    private var itemSearch: MenuItem? = null
    /**
     * Kept in a field so the consent update listener and the form's own loaded callback can both
     * reach the form.
     */
    private var form: ConsentForm? = null
    private var mBillingManager: BillingManager? = null
    /**
     * Event-tracking position passed to AdFunctions.insertAd; it matches the slot chosen for
     * bannerContainer.
     */
    private var mBannerPosition: EventsTracker.AdPosition? = null
    private var itemCart: MenuItem? = null

    /**
     * The view binding is inflated before super.onCreate. The push permission prompt is requested
     * only when the OneSignal app id resource is non-empty; a null string counts as empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivityHomepageBinding.inflate(layoutInflater)
        val isOnesignalAppIdEmpty = AppResources.getString(R.string.onesignal_app_id)
            ?.isEmpty() ?: true
        if (!isOnesignalAppIdEmpty) {
            OneSignal.promptForPushNotifications()
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Order matters: the toolbar and navigation come first so the container and tabs exist before
     * any push or deep link opens another screen on top. A push at launch is handled here with
     * pushOnAppStart true, which reads its values from the activity options.
     */
    override fun onActivityCreated(theme: IThemeSettings) {
        this.setupToolbar(theme)
        this.setupNavigation(theme)
        binding.container.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))

        if (options.fromPush) {
            loadFromPush(true)
        }

        adsController = InterstitialAdsController.getInstance()
        // The activity is passed as the context and as both billing listeners, so purchase and
        // connection events come back to onPurchasesUpdated and onServiceConnected.
        mBillingManager = BillingManager(this, this, this)
        val policy: ThreadPolicy = ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // Only the bottom slot gets an ad inserted here; for the top slot the container and
        // tracking position are just recorded. onConfigurationChanged calls insertBannerAd for
        // either slot.
        if (AdSettings.instance().bannerPosition == AdPosition.BOTTOM) {
            mBannerPosition = EventsTracker.AdPosition.BANNER_HOMEPAGE_BOTTOM
            bannerContainer = binding.bottomAd
            insertBannerAd()
        } else {
            mBannerPosition = EventsTracker.AdPosition.BANNER_HOMEPAGE_TOP
            bannerContainer = binding.topAd
        }

        handleUserConsent()
        initializeDemoMode()
        OneSignalNotificationOpenedHandler.addListener(this)
        // The three local receivers are registered together and unregistered together in
        // onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(updatingAuthState, IntentFilter("updated-auth-state"))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(clickingHomeScreenReceiver, IntentFilter("click_home_screen"))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(updatingOrderNumber, IntentFilter("updated-order-number"))
        // When the launching push carries a post id or URL, loading is left to onActivityResult,
        // which starts it once a result arrives for PUSH_ON_APP_START_REQUEST_CODE. Example:
        // fromPush with url "" and postId null starts loading right here.
        if (!isNewScreenPush) {
            startConfigLoading()
        }
        val rootUrl = AppResources.getString(R.string.root_url)

        // For logged-in users a fixed cookie is written for root_url in the process-wide
        // CookieManager, which web content loaded through it then sends.
        if (AuthorizeFunctions.isAuthorized()) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setCookie(rootUrl, "vip-go-cb=1")
        }

        // The per-session post counter is reported and then zeroed, so the next session counts
        // from 0.
        EventsTracker.getTracker().trackPostOpenCount(CommonFunctions.getPostsPerSession())
        CommonFunctions.resetPostsPerSession()

        val url = options.url
        // Deep links given at launch are handled here; those that arrive while the activity
        // already runs come through onNewIntent.
        if (options.fromLinking && !url.isNullOrEmpty()) {
            handleDeepLinking(url)
        }
    }

    /**
     * Reapplies the toolbar and the color parts of setupBottomNavigation when the configuration
     * changes; tabs and fragments are not rebuilt. Unparseable colors fall back to white for the
     * tab bar and black for the container.
     */
    override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) {
        this.setupToolbar(theme)
        val activeColor: String = theme.tabIconActiveColor
        val inactiveColor: String = theme.tabIconInactiveColor
        val backgroundColor: String = theme.tabColor
        // The selector colors the checked item with the active color and the others with the
        // inactive one, for both icons and labels.
        binding.bottomNavigation.itemIconTintList = Utils.selectorForColor(activeColor, inactiveColor)
        binding.bottomNavigation.itemTextColor = Utils.selectorForColor(activeColor, inactiveColor)
        binding.bottomNavigation.setBackgroundColor(Utils.safeParseColor(backgroundColor, Color.WHITE))
        binding.container.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
    }

    /**
     * The action bar title is turned off, since the toolbar shows the logo image instead, and the
     * home button becomes a menu icon only when hamburger navigation is enabled.
     */
    private fun setupToolbar(theme: IThemeSettings) {
        setSupportActionBar(binding.toolbar.root)
        val supportActionBar = supportActionBar
        ToolbarUtils.changeStatusBarColor(this, theme.headerColor)
        ToolbarUtils.setBackgroundColor(this, binding.toolbar.toolbar, theme.headerColor)
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false)
            if (Config.instance().hamburgerNavigationEnabled) {
                // The icon is tinted with the same rule as getIconColor: a dark header gives a
                // white icon, a light one gives gray.
                val upArrow = AppResources.getDrawable(R.drawable.ic_menu)
                upArrow.setColorFilter(
                    PorterDuffColorFilter(
                        if (SettingsUtils.isColorDark(theme.headerColor)) {
                            Color.WHITE
                        } else {
                            Color.GRAY
                        },
                        PorterDuff.Mode.SRC_IN
                    )
                )
                supportActionBar.setHomeAsUpIndicator(upArrow)
                supportActionBar.setDisplayHomeAsUpEnabled(true)
                supportActionBar.setHomeButtonEnabled(true)
            }
        }
        // A blank logo string leaves the logo view untouched.
        if (theme.logo.isNotEmpty()) {
            Glide.with(this).load(theme.logo).fitCenter().into(binding.toolbar.actionBarLogo)
        }

    }


    /**
     * Menu ids run from 1 in fragmentList order, so id 3 selects fragmentList[2]. Reselecting the
     * active tab returns false and changes nothing; returning true lets BottomNavigationView mark
     * the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val navigationItem = fragmentList[item.itemId - 1]
        if (activeTabId == item.itemId) {
            return false
        }
        activeTabId = item.itemId
        //ads
        val isFavoritesTab = navigationItem.type == TabType.FAVORITES
        val isSettingsTab = navigationItem.type == TabType.SETTINGS
        // Favorites and settings never show the banner. Other tabs show it again only for users
        // who are neither logged in nor subscribed; for everyone else the container keeps its
        // current state. Example: a guest going from settings to a list tab sees the banner
        // return.
        if (isFavoritesTab || isSettingsTab) {
            bannerContainer.makeGone()
        } else if (!AuthorizeFunctions.isAuthorized() && !AuthorizeFunctions.isSubscribed()) {
            bannerContainer.makeVisible()
        }
        // The settings tab hides search. Other tabs show it only under the onCreateOptionsMenu
        // rule (show_search on, cart icon off). Both branches need the menu to have been created
        // already.
        if (navigationItem.type == TabType.SETTINGS) {
            itemSearch!!.isVisible = false
            // Hide and show, rather than replace, keep each tab's fragment and its state alive
            // between switches; commitAllowingStateLoss lets the switch commit even after the
            // state was saved.
            fragmentManager.beginTransaction().hide(activeFragment!!)
                .show(navigationItem.fragment).commitAllowingStateLoss()
            activeFragment = navigationItem.fragment
        } else {
            if (AppResources.getBoolean(R.bool.show_search) && !AppSettings.instance().displayCartIcon) {
                itemSearch!!.isVisible = true
            }
            fragmentManager.beginTransaction().hide(activeFragment!!)
                .show(navigationItem.fragment).commitAllowingStateLoss()
            activeFragment = navigationItem.fragment
        }
        return true
    }

    /**
     * Request code 0 comes only from startActivityFromPush on an app-start push; whatever the
     * result code, its return starts the config loading that onActivityCreated deferred.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PUSH_ON_APP_START_REQUEST_CODE) {
            startConfigLoading()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // adsController is set in onActivityCreated, which must have run before destroy.
        adsController!!.destroyInterstitial()
        // Without these removals the receivers and the push handler would keep a reference to this
        // activity and call into it after it was destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingAuthState)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clickingHomeScreenReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingOrderNumber)
        OneSignalNotificationOpenedHandler.removeListener(this)
        if (mBillingManager != null) {
            mBillingManager!!.destroy()
        }
        super.onDestroy()
    }

    override fun onOpenedFromPush(postId: Int, postUrl: String?) {
        // The extras go into this activity's current intent, where loadFromPush(false) reads them
        // back. A postId of 0 or a null URL removes what an earlier push left there.
        intent.putExtra("EXTRA_IS_FROM_PUSH", true)
        if (postId != 0) {
            intent.putExtra("EXTRA_POST_ID", postId)
        } else {
            intent.removeExtra("EXTRA_POST_ID")
        }
        if (postUrl != null) {
            intent.putExtra("EXTRA_URL", postUrl)
        } else {
            intent.removeExtra("EXTRA_URL")
        }
        // The push is opened right here, so onResume has nothing left to open again.
        isNotificationAvailable = false
        loadFromPush(false)
    }

    /**
     * Both the privacy policy URL and the AdMob app id are required. A malformed URL is only
     * logged, so the form is then built with a null privacy URL. The app id is passed as the
     * single publisher id for the consent status request.
     */
    private fun handleAdMobConsent() {
        val policyUrl: String = AdSettings.instance().privacyPolicyUrl
        val appId: String = AdSettings.instance().admobAppId
        if (policyUrl.isEmpty() || appId.isEmpty()) return
        var url: URL? = null
        try {
            url = URL(policyUrl)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        form = createAdMobConsentForm(url)
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = arrayOf(appId)
        consentInformation.requestConsentInfoUpdate(
            publisherIds,
            object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // The form loads only while consent is still unknown, and onConsentFormLoaded
                    // then shows it. A failed update is ignored.
                    if (consentStatus == ConsentStatus.UNKNOWN) form!!.load()
                }

                override fun onFailedToUpdateConsentInfo(errorDescription: String) {}
            }
        )
    }

    private fun handleUserConsent() {
        if (AdSettings.instance().platform == AdPlatform.ADMOB) {
            handleAdMobConsent()
        }
    }

    /**
     * The form offers personalized ads, non-personalized ads and an ad-free choice; the chosen
     * status and load errors are not acted on here.
     */
    private fun createAdMobConsentForm(privacyUrl: URL?): ConsentForm {
        return ConsentForm.Builder(this, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    // form is assigned from this builder's result before load is called, so it is
                    // set by the time this callback runs.
                    form?.show()
                }

                override fun onConsentFormOpened() {}

                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus,
                    userPrefersAdFree: Boolean
                ) {
                }

                override fun onConsentFormError(errorDescription: String) {}
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build()
    }

    /**
     * Logged-in or subscribed users get no banner. With a billing manager, a loaded ad first
     * connects billing: on connection purchases are queried, and onPurchasesUpdated then shows or
     * hides the container; the second callback passed to startServiceConnection shows it. Without
     * one, the container follows the ad itself: shown on load, gone on failure.
     */
    private fun insertBannerAd() {
        if (!AuthorizeFunctions.isAuthorized() && !AuthorizeFunctions.isSubscribed()) {
            val adListener: AdListener = if (mBillingManager != null) object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // A billing manager already destroyed in onDestroy is not reconnected when a
                    // late ad load finishes.
                    if (!mBillingManager!!.isDestroyed) {
                        mBillingManager!!.startServiceConnection(
                            {
                                mBillingManager!!.queryPurchases()
                            },
                            {
                                bannerContainer.makeVisible()
                            }
                        )
                    }
                }
            } else object : AdListener() {

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    bannerContainer.makeVisible()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    bannerContainer.makeGone()
                }
            }
            AdFunctions.insertAd(
                this,
                this,
                bannerContainer,
                mBannerPosition,
                false,
                null,
                adListener
            )
        }
    }

    /**
     * Clears the launcher icon badge count, reconnects billing and queries purchases; the second
     * callback passed to startServiceConnection removes the subscribe entry from the drawer.
     */
    override fun onResume() {
        super.onResume()
        ShortcutBadger.removeCount(BaseApplication.getContext())
        if (mBillingManager != null) {
            mBillingManager!!.startServiceConnection(
                {
                    mBillingManager!!.queryPurchases()
                },
                {
                    this.removeSubscriptionMenuItem()
                }
            )
            mBillingManager!!.onResume()
        }
        // The flag is cleared before loading, so a later resume does not open the same push again.
        if (isNotificationAvailable) {
            isNotificationAvailable = false
            if (options.fromPush) {
                loadFromPush(false)
            }
        }
    }

    /**
     * Only intents that carry both the linking flag and a URL count as deep links; other new
     * intents are ignored here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("EXTRA_IS_FROM_LINKING") && intent.hasExtra("EXTRA_URL")) {
            val url = intent.getStringExtra("EXTRA_URL")
            if (url != null) {
                handleDeepLinking(url)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (mBillingManager != null) {
            mBillingManager!!.onPause()
        }
        BaseApplication.activityPaused()
    }

    /**
     * Two-step exit: the first press shows a toast, the second closes this activity and the ones
     * below it in the task that share its affinity.
     */
    override fun onBackPressed() {
        if (exitMessageShowed) {
            finishAffinity()
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
        } else {
            exitMessageShowed = true
            Toast.makeText(this, R.string.please_tap_back, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The banner is inserted again after a configuration change, into whichever slot was chosen in
     * onActivityCreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        insertBannerAd()
    }

    /**
     * Search is styled and shown only when show_search is on and the cart icon is off, while the
     * cart is shown only when the cart icon is on, so at most one of the two is visible. The
     * action view is cast without a null check, so the layout must give action_search a
     * SearchView.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_homepage, menu)
        itemSearch = menu.findItem(R.id.action_search)
        itemCart = menu.findItem(R.id.action_cart)
        val searchView = itemSearch?.actionView as SearchView
        if (AppResources.getBoolean(R.bool.show_search) && !AppSettings.instance().displayCartIcon) {
            val txtSearch =
                searchView.findViewById<EditText>(R.id.search_src_text)
            txtSearch.setTextColor(Color.GRAY)
            txtSearch.setHintTextColor(Color.LTGRAY)
            searchView.findViewById<ImageView>(R.id.search_button).setColorFilter(
                getIconColor()
            )
            searchView.findViewById<ImageView>(R.id.search_close_btn).setColorFilter(
                getIconColor()
            )
        } else {
            itemSearch?.isVisible = false
        }
        if (!AppSettings.instance().displayCartIcon) {
            itemCart?.isVisible = false
        }
        // With dark action bar text, the cart icon gets the same white-or-gray tint that
        // getIconColor uses for the search icons.
        if (SettingsUtils.isActionBarTextDark()) {
            val colorFilter = PorterDuffColorFilter(
                if (SettingsUtils.isColorDark(
                        ThemeUtils.getCurrentTheme(resources.configuration).headerColor
                    )
                ) Color.WHITE else Color.GRAY,
                PorterDuff.Mode.SRC_IN
            )
            val iconCart = resources.getDrawable(R.drawable.ic_cart)
            iconCart.setColorFilter(colorFilter)
            itemCart?.setIcon(iconCart)
        }
        // A submitted query opens the search screen, then the field is cleared and collapsed back
        // to an icon; returning false leaves SearchView's default submit handling in place.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchFor(query)
                searchView.setQuery("", false)
                searchView.isIconified = true
                return false
            }

            // The text and icon colors are applied again on each change, so edits cannot leave the
            // field in other colors.
            override fun onQueryTextChange(newText: String): Boolean {
                if (SettingsUtils.isActionBarTextDark()) {
                    val txtSearch =
                        searchView.findViewById<EditText>(R.id.search_src_text)
                    txtSearch.setTextColor(Color.GRAY)
                    txtSearch.setHintTextColor(Color.LTGRAY)
                    searchView.findViewById<ImageView>(R.id.search_button).setColorFilter(
                        getIconColor()
                    )
                    searchView.findViewById<ImageView>(R.id.search_close_btn).setColorFilter(
                        getIconColor()
                    )
                }
                return false
            }
        })

        val searchClose: View = searchView.findViewById(R.id.search_close_btn)
        // Hover and other generic motion on the close button recolor the field the same way;
        // returning false does not consume the event.
        searchClose.setOnGenericMotionListener { _, _ ->
            if (SettingsUtils.isActionBarTextDark()) {
                val txtSearch =
                    searchView.findViewById<EditText>(R.id.search_src_text)
                txtSearch.setTextColor(Color.GRAY)
                txtSearch.setHintTextColor(Color.LTGRAY)
                searchView.findViewById<ImageView>(R.id.search_button).setColorFilter(
                    getIconColor()
                )
                searchView.findViewById<ImageView>(R.id.search_close_btn).setColorFilter(
                    getIconColor()
                )
            }
            false
        }
        val closeIcon = searchView.findViewById<ImageView>(R.id.search_close_btn)
        // This listener replaces the close button's own handling, so it clears the field and the
        // query itself, collapses the view and brings back the logo.
        closeIcon.setOnClickListener {
            // The field is looked up through the activity rather than the SearchView, which finds
            // the first view with this id in the layout.
            val searchField =
                findViewById<EditText>(R.id.search_src_text)
            if (SettingsUtils.isActionBarTextDark()) {
                val txtSearch =
                    searchView.findViewById<EditText>(R.id.search_src_text)
                txtSearch.setTextColor(Color.GRAY)
                txtSearch.setHintTextColor(Color.LTGRAY)
                searchView.findViewById<ImageView>(R.id.search_button).setColorFilter(
                    getIconColor()
                )
                searchView.findViewById<ImageView>(R.id.search_close_btn).setColorFilter(
                    getIconColor()
                )
            }
            searchField.setText("")
            searchView.setQuery("", false)
            searchView.onActionViewCollapsed()
            itemSearch?.collapseActionView()
            binding.toolbar.actionBarLogo.makeVisible()
        }
        // The logo is hidden while search is expanded; the close listener and the close button
        // bring it back.
        searchView.setOnSearchClickListener {
            binding.toolbar.actionBarLogo.makeGone()
            if (SettingsUtils.isActionBarTextDark()) {
                val txtSearch =
                    searchView.findViewById<EditText>(R.id.search_src_text)
                txtSearch.setTextColor(Color.GRAY)
                txtSearch.setHintTextColor(Color.LTGRAY)
                val searchImg =
                    searchView.findViewById<ImageView>(R.id.search_button)
                searchImg.setColorFilter(getIconColor())
                val closeImg =
                    searchView.findViewById<ImageView>(R.id.search_close_btn)
                closeImg.setColorFilter(getIconColor())
            }
        }
        searchView.setOnCloseListener {
            binding.toolbar.actionBarLogo.makeVisible()
            false
        }
        searchView.queryHint = AppResources.getString(R.string.msg_search)
        return true
    }

    /**
     * The cart item uses a custom action view, so its tap is wired here to start checkout. Its
     * badge is refreshed from CartSettings each time the menu is prepared. The cast needs the
     * action view to hold an ImageBadgeView.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val actionView = menu.findItem(R.id.action_cart).actionView
        actionView?.setOnClickListener {
            CartSettings.startCheckout(this)
        }
        val count = CartSettings.currentNumber
        val badgeView = actionView?.findViewById<View>(R.id.cart_menu_icon) as ImageBadgeView
        badgeView.badgeValue = count
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * An empty query is ignored, and without a connection only a toast is shown. The transition is
     * applied to this activity even though the search screen is started from the application
     * context.
     */
    private fun searchFor(search: String) {
        val hasInternet = CommonFunctions.hasInternet()
        if (hasInternet) {
            if (search.isNotEmpty()) {
                val options = SearchOptions(search)
                SearchActivity.startActivity(applicationContext, options)
                overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out)
            }
        } else {
            Toast.makeText(
                applicationContext,
                AppResources.getString(R.string.error_internet),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The home button opens the drawer when hamburger navigation is on; it is consumed in both
     * cases.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            if (Config.instance().hamburgerNavigationEnabled) {
                drawerLayout.openDrawer(GravityCompat.START)
                true
            } else {
                true
            }
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * id is the tab's index in the full configured tab list, disabled tabs included, not its menu
     * id. Example: with tabs [disabled, LIST], the LIST item has id 1, menu id 1 and fragmentList
     * index 0.
     */
    data class NavigationItem(val id: Int, val type: TabType, val fragment: Fragment)

    /**
     * After a login state change the drawer is rebuilt when hamburger navigation is used, and the
     * banner is hidden.
     */
    private val updatingAuthState: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Config.instance().hamburgerNavigationEnabled) {
                setupNavigationDrawer()
            }
            bannerContainer.makeGone()
        }
    }

    /**
     * Before onCreateOptionsMenu has run itemCart is null and the broadcast does nothing;
     * onPrepareOptionsMenu sets the badge later.
     */
    private val updatingOrderNumber: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            itemCart?.let {
                val count = CartSettings.currentNumber
                val badgeView =
                    it.actionView?.findViewById<View>(R.id.cart_menu_icon) as ImageBadgeView
                badgeView.badgeValue = count
            }
        }
    }

    /**
     * Setting selectedItemId selects the item the same way a tap does, so onNavigationItemSelected
     * switches the fragment.
     */
    private val clickingHomeScreenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Config.instance().tabbedNavigationEnabled) {
                // The menu holds the enabled tabs in fragmentList's order, so the first of them is
                // its first item.
                binding.bottomNavigation.selectedItemId =
                    binding.bottomNavigation.menu.getItem(0).itemId
            }
        }
    }

    /**
     * Order ids from every purchase are stored first. Any purchase marks the user subscribed and
     * records the first SKU of the first purchase as the purchase id. An empty list for a user
     * still marked subscribed ends the subscription: if login is required and the user is not
     * logged in, the app restarts at the splash screen; otherwise loaded pages are refreshed.
     */
    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        val mySharedPreferences = MySharedPreferences(this)
        mySharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases)
        if (purchases.isNotEmpty()) {
            AuthorizeFunctions.setSubscriptionStatus(true)
            AuthorizeFunctions.setPurchaseId(purchases[0].skus[0])
        } else if (AuthorizeFunctions.isSubscribed()) {
            AuthorizeFunctions.setSubscriptionStatus(false)
            if (!AuthorizeFunctions.isAuthorized() && LoginSettings.instance().type != LoginType.DISABLED) {
                val mainIntent = Intent(this, SplashScreenActivity::class.java)
                startActivity(mainIntent)
                finish()
            } else {
                CommonFunctions.updatingLoadedPages()
            }
        }



        // Product details are then fetched for the stored purchase id to decide what the banner
        // and the subscribe entry do. A response that is not OK changes nothing.
        mBillingManager!!.querySkuDetailsAsync(
            BillingClient.SkuType.SUBS,
            AuthorizeFunctions.getPurchaseId()
        ) { billingResult: BillingResult, skuDetailsList: MutableList<ProductDetails> ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                var isContains = false
                for (sku in skuDetailsList) {
                    when (sku.productId) {
                        AuthorizeFunctions.getPurchaseId() -> {
                            // Subscribed means either the stored flag or any purchase in this
                            // update whose SKUs contain the purchase id.
                            var isSubscriptionPurchased =
                                AuthorizeFunctions.isSubscribed()
                            purchases.forEach {
                                if (it.skus.contains(AuthorizeFunctions.getPurchaseId())) {
                                    isSubscriptionPurchased = true
                                }
                            }
                            // A subscriber sees the banner only where banner ads are enabled for
                            // the device type. Example: subscribed on a phone with
                            // isPhoneBannerAdShow false gives gone; with it true, visible.
                            var bannerShouldBeVisible = true
                            val isBannerAdEnabled = if (Utils.isTablet(BaseApplication.getContext())) {
                                AdSettings.instance().isTabletBannerAdShow
                            } else {
                                AdSettings.instance().isPhoneBannerAdShow
                            }
                            if (isSubscriptionPurchased && !isBannerAdEnabled) {
                                bannerShouldBeVisible = false
                            }
                            // A banner still loading stays hidden until its load asks again
                            // (insertBannerAd). When the container has no AdView child, the cast
                            // fails and the decision above stands.
                            try {
                                val adView =
                                    bannerContainer.getFirstChild() as AdView
                                if (adView.isLoading) {
                                    bannerShouldBeVisible = false
                                }
                            } catch (ex: Throwable) {
                            }
                            if (bannerShouldBeVisible) {
                                bannerContainer.makeVisible()
                            } else {
                                bannerContainer.makeGone()
                            }
                            isContains = true
                        }
                    }
                }
                // When no returned product matches the purchase id, the subscribe entry is removed
                // and the banner is shown.
                if (!isContains) {
                    this.removeSubscriptionMenuItem()
                    bannerContainer.makeVisible()
                }
            }
        }
    }

    /**
     * Once billing connects, purchases are queried again so subscription state and the banner stay
     * current.
     */
    override fun onServiceConnected() {
        mBillingManager!!.queryPurchases()
    }

    /**
     * pushOnAppStart true reads the post id and URL from the launch options; false reads the
     * extras that onOpenedFromPush wrote into the current intent. A non-zero post id wins over the
     * URL. Example: post id 0 and URL "" restart the app at the splash screen and close this
     * activity.
     */
    private fun loadFromPush(pushOnAppStart: Boolean) {
        val postId = if (pushOnAppStart) options.postId ?: 0 else intent.getIntExtra(
            "EXTRA_POST_ID",
            0
        )
        val url = if (pushOnAppStart) options.url ?: "" else intent.getStringExtra("EXTRA_URL") ?: ""

        when {
            postId != 0 -> {
                val articleOptions = ArticleOptions(postId, "")
                val articleIntent = ArticleActivity.newIntent(this, articleOptions)
                // Only this article path can start for result; the URL path always uses a plain
                // start.
                startActivityFromPush(pushOnAppStart, articleIntent)
                overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out)
            }
            url.isNotEmpty() -> {
                val options = WebOptions("", url, NavigationType.LINK.toString(), true)
                WebActivity.startActivity(this, options)
                overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out)
            }
            else -> {
                val mainIntent = Intent(this, SplashScreenActivity::class.java)
                startActivity(mainIntent)
                finish()
            }
        }
    }

    /**
     * Tabbed navigation wins over horizontal; with neither, one home fragment is added with the
     * tag "homescreen". It shows the web posts URL when the post list type is WEB and the category
     * posts URL otherwise.
     */
    private fun setupNavigation(theme: IThemeSettings) {
        val tabbedNavigationEnabled = Config.instance().tabbedNavigationEnabled
        val horizontalNavigationEnabled = Config.instance().horizontalNavigationEnabled
        when {
            tabbedNavigationEnabled -> setupBottomNavigation(theme)
            horizontalNavigationEnabled -> setupHorizontalNavigation()
            else -> {
                val homeFragment = if (PostSettings.instance().type == ListType.WEB) {
                    EndpointFragmentFactory.getFragment(
                        NavigationType.LINK,
                        SettingsUtils.getWebPostsUrl()
                    )
                } else {
                    EndpointFragmentFactory.getFragment(
                        NavigationType.CATEGORY,
                        SettingsUtils.getPostsUrl()
                    )
                }

                fragmentManager.beginTransaction()
                    .add(R.id.container, homeFragment, "homescreen")
                    .commitAllowingStateLoss()
            }
        }
    }

    override fun setupNavigationBarColor(theme: IThemeSettings) {
        // tint the navigation bar: dark icons on a light one, light icons on a dark one
        val navigationBarColor: Int = Utils.safeParseColor(theme.tabColor, Color.WHITE)
        window.navigationBarColor = navigationBarColor
        if (!SettingsUtils.isColorDark(navigationBarColor)) {
            // The flag is OR-ed in or masked out, so the other system UI flags keep their values.
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }

    /**
     * Horizontal navigation is a single wildcard fragment that fills the container; no bottom bar
     * or fragmentList entries are used.
     */
    private fun setupHorizontalNavigation() {
        val options = WildcardOptions(0, true)
        val horizontalFragment = WildcardFragment.newInstance(options)
        fragmentManager.beginTransaction().add(R.id.container, horizontalFragment, "horizontal")
            .commitAllowingStateLoss()
    }

    /**
     * Builds one fragment and one menu item per enabled tab, loads each icon in the background,
     * then adds every fragment to the container with only one visible. Colors and label padding
     * are set last, after the items exist.
     */
    private fun setupBottomNavigation(theme: IThemeSettings) {
        val tabs: ArrayList<Tab> = BottomNavigation.instance().tabs
        binding.bottomNavigation.makeVisible()
        binding.bottomNavigation.setOnNavigationItemSelectedListener(this)
        var nextId = 0
        val menu: Menu = binding.bottomNavigation.menu
        for ((i, tab) in tabs.withIndex()) {
            // tabNumber counts from 1 over all configured tabs, disabled ones included. Example:
            // tabs [disabled, SECTIONS] give the sections fragment tab number 2.
            val tabNumber = i + 1
            if (!tab.enabled) continue
            when (tab.type) {
                TabType.SECTIONS -> {
                    val webEndpointFragment = WebEndpointFragment.Builder()
                        .setUrl(SettingsUtils.getSectionsUrl())
                        .setType(NavigationType.LINK)
                        .setBottomTabNumber(tabNumber)
                        .build()
                    fragmentList.add(NavigationItem(i, tab.type, webEndpointFragment))
                }
                TabType.HOMESCREEN,
                TabType.LIST -> {
                    val options = WildcardOptions(i)
                    val wildcardFragment = WildcardFragment.newInstance(options)
                    fragmentList.add(NavigationItem(i, tab.type, wildcardFragment))
                }
                // A LINK tab with sub-items becomes a wildcard fragment; one without becomes a
                // single web page at its endpoint URL.
                TabType.LINK -> {
                    if (tab.items.size > 0) {
                        val options = WildcardOptions(i)
                        val wildcardFragmentWeb = WildcardFragment.newInstance(options)
                        fragmentList.add(NavigationItem(i, tab.type, wildcardFragmentWeb))
                    } else {
                        val webEndpointFragment = WebEndpointFragment.Builder()
                            .setUrl(tab.endpointUrl)
                            .setType(NavigationType.LINK)
                            .setBottomTabNumber(tabNumber)
                            .build()
                        fragmentList.add(NavigationItem(i, tab.type, webEndpointFragment))
                    }
                }
                // Favorites follow the post list type: WEB loads the favorites URL; otherwise the
                // favorites are read from the database once, here, and handed to a native list.
                TabType.FAVORITES -> {
                    if (PostSettings.instance().type == ListType.WEB) {
                        val webEndpointFragment = WebEndpointFragment.Builder()
                            .setUrl(DatabaseFunctions.getFavoritesUrl())
                            .setType(NavigationType.FAVORITES)
                            .build()
                        fragmentList.add(NavigationItem(i, tab.type, webEndpointFragment))
                    } else {
                        val endpointFragment = NativeEndpointFragment.Builder()
                            .setPosts(DatabaseFunctions.getFavorites(BaseApplication.getInstance()))
                            .setType(NavigationType.FAVORITES)
                            .build()
                        fragmentList.add(NavigationItem(i, tab.type, endpointFragment))
                    }
                }
                TabType.SETTINGS -> {
                    val fragmentSettings = SettingsFragment()
                    fragmentList.add(NavigationItem(i, tab.type, fragmentSettings))
                }
                else -> {}
            }
            // nextId is incremented before the item is added, so the first item gets id 1, which
            // matches activeTabId and the itemId - 1 lookup.
            nextId++
            try {
                // BottomNavigationView throws IllegalArgumentException once its item limit is
                // passed. The tabs past it are left out; those before it are attached and colored.
                menu.add(0, nextId, 0, tab.label)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                fragmentList.removeAt(fragmentList.size - 1)
                break
            }
            // The index is captured now because Glide sets the icon later, when the 64 by 64
            // bitmap is ready.
            val menuItemIndex: Int = menu.size() - 1
            Glide.with(this)
                .load(tab.iconUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : SimpleTarget<Bitmap>(64, 64) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        glideAnimation: GlideAnimation<in Bitmap>?
                    ) {
                        menu.getItem(menuItemIndex).icon = BitmapDrawable(resources, resource)
                    }
                })
        }
        // Fragments are tagged with their fragmentList index. The first HOMESCREEN, LINK or LIST
        // entry is shown and becomes activeFragment; every other entry is added hidden, so no
        // fragment is created again when its tab is picked.
        for ((i, item) in fragmentList.withIndex()) {
            when (item.type) {
                TabType.HOMESCREEN,
                TabType.LINK,
                TabType.LIST -> {
                    if (activeFragment == null) {
                        fragmentManager.beginTransaction()
                            .add(R.id.container, item.fragment, i.toString())
                            .commitAllowingStateLoss()
                        activeFragment = item.fragment
                    } else {
                        fragmentManager.beginTransaction()
                            .add(R.id.container, item.fragment, i.toString()).hide(item.fragment)
                            .commitAllowingStateLoss()
                    }
                }
                TabType.SECTIONS,
                TabType.FAVORITES,
                TabType.SETTINGS -> {
                    fragmentManager.beginTransaction()
                        .add(R.id.container, item.fragment, i.toString()).hide(item.fragment)
                        .commitAllowingStateLoss()
                }
                else -> {}
            }
        }


        val activeColor: String = theme.tabIconActiveColor
        val inactiveColor: String = theme.tabIconInactiveColor
        val backgroundColor: String = theme.tabColor
        binding.bottomNavigation.itemIconTintList = Utils.selectorForColor(activeColor, inactiveColor)
        binding.bottomNavigation.itemTextColor = Utils.selectorForColor(activeColor, inactiveColor)
        binding.bottomNavigation.setBackgroundColor(Utils.safeParseColor(backgroundColor, Color.WHITE))
        // The bar's first child is its menu view; clearing the padding of each item's large label,
        // the label of the selected item, changes their text layout. The safe cast skips items
        // without that label.
        val menuView = binding.bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        for (i in 0 until menuView.childCount) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            val tvLarge =
                item.findViewById<View>(R.id.largeLabel) as? TextView
            tvLarge?.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Removes the subscribe entry from the navigation drawer; removing an item that is not there
     * is a no-op for Menu.removeItem.
     */
    private fun removeSubscriptionMenuItem() {
        val menu = navigationView.menu
        menu.removeItem(R.id.subscribe_navigation_menu_item)
    }

    /**
     * True when the activity came from a push that carries a non-null post id, even 0, or a
     * non-empty URL; such a push defers config loading until onActivityResult.
     */
    private val isNewScreenPush: Boolean
        get() {
            if (options.fromPush) {
                if (options.postId != null) {
                    return true
                }
                if (!options.url.isNullOrEmpty()) {
                    return true
                }
            }
            return false
        }

    /**
     * An app-start push opens for result with request code 0, so onActivityResult can start config
     * loading once that screen returns; later pushes use a plain start.
     */
    private fun startActivityFromPush(initialPush: Boolean, i: Intent) {
        if (initialPush) {
            startActivityForResult(i, PUSH_ON_APP_START_REQUEST_CODE)
        } else {
            startActivity(i)
        }
    }

    /**
     * Tag links open in a custom tab. URLs ending in "#" are ignored. Any other URL is resolved by
     * the API on a background thread: a category opens a web screen of its category URL, a post
     * opens the article, and a page opens the original URL. A null or other type opens nothing.
     */
    private fun handleDeepLinking(url: String) {
        if (LinkUtil.isTag(url)) {
            LinkUtil.openInCustomTab(this, url)
        } else {
            if (!url.endsWith("#")) {
                Thread {
                    val post = ZalverelAPI().getPostFromUrlRetrofit(url, true, 0)
                    if (null == post.type) {
                        return@Thread
                    }
                    when (post.type) {
                        "category" -> {
                            val opt = WebOptions(
                                post.title,
                                SettingsUtils.getCategoryUrl(post.ID),
                                NavigationType.LINK.toString(),
                                true
                            )
                            WebActivity.startActivity(this, opt)
                        }
                        "post" -> {
                            val opt: ArticleOptions = ArticleOptions(post.ID, "")
                            ArticleActivity.startActivity(this, opt)
                        }
                        "page" -> {
                            val opt = WebOptions(post.title, url, NavigationType.LINK.toString(), true)
                            WebActivity.startActivity(this, opt)
                        }
                    }
                }.start()
            }
        }
    }

    /**
     * White on a dark header and gray on a light one, the same rule used for the toolbar menu icon
     * and the cart icon.
     */
    private fun getIconColor(): Int {
        return if (SettingsUtils.isColorDark(
                ThemeUtils.getCurrentTheme(resources.configuration).headerColor
            )
        ) Color.WHITE else Color.GRAY
    }

    companion object {
        /**
         * Used only for app-start pushes; onActivityResult checks for it.
         */
        private const val PUSH_ON_APP_START_REQUEST_CODE = 0

        /**
         * The options travel under the "EXTRA_ARTICLE_OPTIONS" key, which is also what
         * startActivity below uses.
         */
        @JvmStatic
        fun newIntent(
            context: Context,
            options: HomepageOptions
        ): Intent =
            Intent(context, HomepageActivity::class.java).apply {
                putExtra("EXTRA_ARTICLE_OPTIONS", options)
            }

        @JvmStatic
        fun startActivity(
            context: Context,
            options: HomepageOptions
        ) {
            val i =
                Intent(context, HomepageActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK allows a start from a non-activity context such as the
            // application context.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            i.putExtra(
                "EXTRA_ARTICLE_OPTIONS",
                options
            )
            context.startActivity(i)
        }

        /**
         * A demo mode with no URL configured opens the shake dialog at once.
         */
        private fun initializeDemoMode() {
            if (SettingsUtils.isInDemoModeButHasNoUrl()) {
                ShakeSensorListener.getShakeListener().showDialog(null)
            }
        }

        /**
         * The thread pool executor lets the task run alongside other AsyncTasks instead of waiting
         * in the default serial queue.
         */
        private fun startConfigLoading() {
            val configLoadingTask = ConfigLoadingTask(null)
            configLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
}
