/*
 * Builds and drives the app's settings screen: onFragmentCreated shows or hides each section from
 * config singletons and resource flags, fills it from AppPreferences, and wires its buttons to
 * actions such as share, rate, email, clear data, logout, ad consent and subscription. Text size
 * and dark mode are stored in AppPreferences as view ids (R.id.*), and each has a label updater
 * that turns the stored id into text. Two local broadcast receivers keep the logout button and
 * text size label in step with changes made elsewhere; they are registered in onFragmentCreated
 * and unregistered in onDestroyView. onThemeChanged re-runs only the colour, dark mode and text
 * size setup.
 */
package com.zalverel.ui.settings

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.hebbarskitchen.android.R
import com.zalverel.activity.PayWallActivity
import com.zalverel.activity.SplashScreenActivity
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.config.AdSettings
import com.zalverel.config.AppSettings
import com.zalverel.config.Config
import com.zalverel.config.DarkThemeSettings
import com.zalverel.config.LoginSettings
import com.zalverel.config.SubscriptionSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.AdPlatform
import com.zalverel.config.type.LoginType
import com.zalverel.config.type.OpeningMethod
import com.zalverel.dialog.TextSizeDialogFragment
import com.zalverel.subscription.BillingManager
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.Crashlytics
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.MySharedPreferences
import com.zalverel.tools.OAuthException
import com.zalverel.tools.PianoClient
import com.zalverel.ui.global.views.BaseFragment
import com.zalverel.utils.LinkUtil
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.Utils
import kotlinx.android.synthetic.main.fragment_settings.view.*
import kotlinx.android.synthetic.main.item_general_settings.view.*
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import kotlin.system.exitProcess

class SettingsFragment : BaseFragment(R.layout.fragment_settings) {
    companion object {
        fun newInstance() = SettingsFragment()

        /**
         * True only when both the ad privacy policy URL and the AdMob app id are non-empty; it
         * gates the consent row in onFragmentCreated.
         */
        private val isAdEnabled: Boolean
            get() {
                val privacyPolicyUrl =
                    AdSettings.instance().privacyPolicyUrl
                val adsId = AdSettings.instance().admobAppId
                return privacyPolicyUrl.isNotEmpty() && adsId.isNotEmpty()
            }
    }

    /**
     * Only setupGeneralCategory reads this cached instance; the other methods call
     * AppSettings.instance() directly each time.
     */
    private val appSettings by lazy { AppSettings.instance() }

    /**
     * Lazy, so the context is read on first use in onFragmentCreated, after the fragment is
     * attached, rather than at construction.
     */
    private val consentInformation by lazy {
        ConsentInformation.getInstance(context)
    }

    /**
     * Kept as a field so the info-update listener and the form's own loaded callback can both
     * reach the form; each consent tap replaces it.
     */
    private var consentForm: ConsentForm? = null

    /**
     * One-shot receiver: after the first "updated-auth-state" broadcast it unregisters itself, so
     * later broadcasts do not change the logout button until the view is created again.
     */
    private val updatingAuthState = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AuthorizeFunctions.isAuthorized()) {
                view!!.logoutButton.visibility = View.VISIBLE
            } else {
                view!!.logoutButton.visibility = View.GONE
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }

    /**
     * Stays registered until onDestroyView and re-reads the stored size id, falling back to
     * R.id.normal_size when nothing is stored.
     */
    private val updatingFontSize = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            changeCurrentTextSize(AppPreferences.getValue("article_text_size", R.id.normal_size))
        }
    }

    /**
     * Both receivers are registered before the sections are built; the section setup methods
     * assume the view already exists, hence the view!! calls.
     */
    override fun onFragmentCreated(theme: IThemeSettings) {
        view!!.settingsLayout.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(updatingAuthState, IntentFilter("updated-auth-state"))
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(updatingFontSize, IntentFilter("updated-font-size"))
        setupNotifications()

        // The consent row appears only when ads are configured and the consent SDK reports that
        // the request location is in the EEA or unknown.
        if (isAdEnabled && consentInformation.isRequestLocationInEeaOrUnknown) {
            view!!.contentPolicy.visibility = View.VISIBLE
            view!!.contentPolicy.setOnClickListener {
                handleAdMobConsent()
            }
        } else {
            view!!.contentPolicy.visibility = View.GONE
        }

        // The version text passes the literal "2.4" into the string resource; sendEmail writes the
        // same literal into its feedback body, so both must be changed together.
        with(view!!.appVersion) {
            text = AppResources.getString(R.string.app_version, "2.4")
        }

        // General
        setupGeneralCategory()

        // Privacy
        setupPrivacyCategory()

        // Text Size
        setupTextSizeSettings(theme)

        // Dark Mode
        setupDarkModeSettings(theme)

        // Categories
        setupCategoriesTitleColor(theme.categoryTitleColor)

        // About
        setupAboutCategory()
        val copyrightString = AppSettings.instance().copyrightString
        if (copyrightString.isNotEmpty()) {
            view!!.buttonCopyright.visibility = View.VISIBLE
            view!!.buttonCopyright.text = copyrightString
        }

        // This check can only show the button; the updatingAuthState receiver can later show or
        // hide it.
        if (AuthorizeFunctions.isAuthorized()) {
            view!!.logoutButton.visibility = View.VISIBLE
        }
        setupSubscriptionManager()

        if (AppSettings.instance().contactEmailShow) {
            view!!.emailUsButton.visibility = View.VISIBLE
            view!!.emailUsButton.setOnClickListener { sendEmail() }
        }

        // Share
        view!!.shareAppButton.setOnClickListener { showShareApp() }
        view!!.rateAppButton.setOnClickListener { showRatingPrompt() }

        with(view!!.clearAppDataButton) {
            setOnClickListener {
                clearApplicationData()
            }
        }

        view!!.logoutButton.setOnClickListener {
            loginLogout()
        }
    }

    /**
     * Re-running the dark mode and text size setup replaces their click listeners, so the dialogs
     * they open use the new theme.
     */
    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        view!!.settingsLayout.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
        setupCategoriesTitleColor(theme.categoryTitleColor)
        setupDarkModeSettings(theme)
        setupTextSizeSettings(theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updatingAuthState)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updatingFontSize)
        // Removes a SettingsFragment found in the R.id.settings container of the parent fragment
        // manager, but only while the fragment is still attached to one.
        if (fragmentManager != null) {
            val fragment = requireFragmentManager().findFragmentById(R.id.settings) as SettingsFragment?
            if (fragment != null)
                requireFragmentManager().beginTransaction().remove(fragment).commit()
        }
    }

    /**
     * Adds SettingsPushFragment as a child fragment into the pushSettings container only when
     * notifications are enabled; it runs once per onFragmentCreated.
     */
    private fun setupNotifications() {
        val appSettings = AppSettings.instance()
        if (!appSettings.notificationsEnabled) return

        view!!.pushCategory.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.pushSettings, SettingsPushFragment.newInstance())
            .commit()
    }

    /**
     * Inflates one row per configured item into generalSettingsView. Example: with 3 items, the
     * row at index 2 meets index + 1 == 3, so only the last row loses its separator.
     */
    private fun setupGeneralCategory() {
        if (appSettings.generalEnabled && appSettings.generalItems.isNotEmpty()) {
            view!!.generalCategory.visibility = View.VISIBLE
            appSettings.generalItems.forEachIndexed { index, navigation ->
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_general_settings, view!!.generalSettingsView, false)
                view!!.generalSettingsView.addView(itemView)

                itemView.setOnClickListener {
                    // Each item's opening method selects which LinkUtil helper opens its link.
                    when (navigation.openingMethod) {
                        OpeningMethod.NATIVE -> LinkUtil.openInNativeBrowser(requireContext(), navigation.link, navigation.label)
                        OpeningMethod.INTERNAL -> LinkUtil.openInCustomTab(requireContext(), navigation.link)
                        OpeningMethod.EXTERNAL -> LinkUtil.openInBrowser(requireContext(), navigation.link)
                    }
                }
                itemView.label.text = navigation.label

                if (index + 1 == appSettings.generalItems.size) {
                    itemView.separator.visibility = View.GONE
                }
            }
        }
    }

    /**
     * One colour, parsed once with Color.BLACK passed as the fallback, is applied to all five
     * category headers.
     */
    private fun setupCategoriesTitleColor(titleColor: String) {
        val color = Utils.safeParseColor(titleColor, Color.BLACK)
        view!!.appCategoryText.setTextColor(color)
        view!!.generalCategoryText.setTextColor(color)
        view!!.privacyCategoryText.setTextColor(color)
        view!!.pushCategoryText.setTextColor(color)
        view!!.aboutCategoryText.setTextColor(color)
    }

    private fun setupAboutCategory() {
        if (AppResources.getBoolean(R.bool.show_about)) {
            view!!.layoutAbout.visibility = View.VISIBLE
            view!!.buttonAbout.setOnClickListener {
                LinkUtil.openInBrowser(requireContext(), AppResources.getString(R.string.url_about))
            }
        }
    }

    /**
     * Each switch starts from its stored flag, which defaults to true, and writes the new value on
     * every toggle. The keys must match whatever code reads these flags.
     */
    private fun setupPrivacyCategory() {
        if (!AppResources.getBoolean(R.bool.show_privacy_settings)) return
        view!!.privacyCategory.visibility = View.VISIBLE
        with(view!!.privacyControlAnalytics) {
            isChecked = AppPreferences.getValue("privacy_analytics", true)
            setOnCheckedChangeListener { _, isChecked ->
                AppPreferences.putValue(
                    "privacy_analytics",
                    isChecked
                )
            }
        }
        with(view!!.privacyControlCrashlytics) {
            isChecked = AppPreferences.getValue("privacy_crashlytics", true)
            setOnCheckedChangeListener { _, isChecked ->
                AppPreferences.putValue(
                    "privacy_crashlytics",
                    isChecked
                )
            }
        }
        with(view!!.privacyControlAds) {
            isChecked = AppPreferences.getValue("privacy_advertising", true)
            setOnCheckedChangeListener { _, isChecked ->
                AppPreferences.putValue(
                    "privacy_advertising",
                    isChecked
                )
            }
        }
    }

    /**
     * The stored "article_text_size" value is a view id from the size dialog, not a numeric size.
     */
    private fun setupTextSizeSettings(theme: IThemeSettings) {
        if (!AppResources.getBoolean(R.bool.show_text_size_settings)) return
        view!!.articleTextSizeButton.visibility = View.VISIBLE
        view!!.articleTextSizeSeparator.visibility = View.VISIBLE
        changeCurrentTextSize(AppPreferences.getValue("article_text_size", R.id.normal_size))
        view!!.articleTextSizeButton.setOnClickListener {
            // The callback gets the chosen id, updates this label, then broadcasts
            // "updated-font-size" so other listeners refresh; this fragment's own updatingFontSize
            // receiver then sets the label a second time from preferences.
            val dialog = TextSizeDialogFragment(requireContext(), theme) { id ->
                changeCurrentTextSize(id)
                LocalBroadcastManager.getInstance(BaseApplication.getContext())
                    .sendBroadcast(Intent("updated-font-size"))
            }
            // Clears the dialog window's default background before showing it.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

    /**
     * An id other than the three known sizes leaves the label unchanged.
     */
    fun changeCurrentTextSize(size: Int) {
        when (size) {
            R.id.large_size -> {
                view!!.articleTextSize.setText(R.string.settings_article_text_sizes_large)
            }
            R.id.medium_size -> {
                view!!.articleTextSize.setText(R.string.settings_article_text_sizes_medium)
            }
            R.id.normal_size -> {
                view!!.articleTextSize.setText(R.string.settings_article_text_sizes_normal)
            }
        }
    }

    /**
     * Hidden when dark mode is disabled in Config or on devices below Android Q.
     */
    private fun setupDarkModeSettings(theme: IThemeSettings) {
        if (!Config.instance().darkModeEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

        view!!.darkModeButton.visibility = View.VISIBLE
        view!!.darkModeSeparator.visibility = View.VISIBLE
        changeCurrentDarkMode(AppPreferences.getValue("dark_mode_settings", R.id.dark_mode_default))
        // The order of this array has to match modeByPosition and positionByMode: 0 is default, 1
        // is enabled, 2 is disabled.
        val stringArrayRes = arrayOf<CharSequence>(
            getString(R.string.settings_dark_mode_default),
            getString(R.string.settings_dark_mode_enabled),
            getString(R.string.settings_dark_mode_disabled)
        )
        // The dialog style is fixed when the listener is set; onThemeChanged calls this method
        // again so the style follows theme changes.
        val dialogStyle = if (theme is DarkThemeSettings) {
            R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog_Dark
        } else {
            R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog
        }
        view!!.darkModeButton.setOnClickListener {
            // The dialog preselects the position of the stored mode. Choosing an entry updates the
            // label, passes the mode id to ThemeUtils, then dismisses the dialog.
            MaterialAlertDialogBuilder(requireContext(), dialogStyle)
                .setTitle(resources.getString(R.string.settings_choose_dark_mode_settings))
                .setSingleChoiceItems(
                    stringArrayRes,
                    positionByMode(AppPreferences.getValue("dark_mode_settings", R.id.dark_mode_default))
                ) { dialog, option ->
                    changeCurrentDarkMode(modeByPosition(option))
                    ThemeUtils.changeCurrentTheme(modeByPosition(option))
                    dialog.dismiss()
                }.show()
        }
    }

    private fun changeCurrentDarkMode(mode: Int) {
        when (mode) {
            R.id.dark_mode_default -> {
                view!!.darkModeText.setText(R.string.settings_dark_mode_default)
            }
            R.id.dark_mode_disabled -> {
                view!!.darkModeText.setText(R.string.settings_dark_mode_disabled)
            }
            R.id.dark_mode_enabled -> {
                view!!.darkModeText.setText(R.string.settings_dark_mode_enabled)
            }
        }
    }

    /**
     * Does nothing unless the ad platform is AdMob. A malformed privacy URL is only logged, so the
     * form is then built with a null URL.
     */
    private fun handleAdMobConsent() {
        if (AdSettings.instance().platform !== AdPlatform.ADMOB) return

        val privacyPolicyUrl = AdSettings.instance().privacyPolicyUrl
        val adsId = AdSettings.instance().admobAppId
        var url: URL? = null
        try {
            url = URL(privacyPolicyUrl)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        // The form is built first and loaded only after a successful consent-info update; its
        // loaded callback shows it. A failed update is silently ignored.
        consentForm = createAdMobConsentForm(url)
        consentInformation.requestConsentInfoUpdate(arrayOf(adsId), object: ConsentInfoUpdateListener{
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                consentForm?.load()
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {}
        })
    }

    /**
     * Offers personalized, non-personalized and ad-free options. The closed callback is empty, so
     * the user's choice is not handled in this fragment.
     */
    private fun createAdMobConsentForm(privacyUrl: URL?): ConsentForm {
        return ConsentForm.Builder(context, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    consentForm?.show()
                }

                override fun onConsentFormOpened() {}
                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus?,
                    userPrefersAdFree: Boolean?
                ) {
                }

                override fun onConsentFormError(errorDescription: String?) {}
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build()
    }

    /**
     * Shares the store listing URL, built from this app's package name, as plain text; unlike
     * sendEmail, this start is not wrapped in a try.
     */
    private fun showShareApp() {
        EventsTracker.getTracker().trackSettingsAction("app_shared")
        val appPackageName = String.format("%s=%s", "https://play.google.com/store/apps/details?id", requireContext().packageName)
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, appPackageName)
        }
        startActivity(sendIntent)
    }

    /**
     * Opens a mailto intent to the configured contact address, with a subject naming the app and a
     * footer of device details for support.
     */
    private fun sendEmail() {
        EventsTracker.getTracker().trackSettingsAction("sent_feedback")

        val activityManager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo().also {
            activityManager.getMemoryInfo(it)
        }

        // Total device memory, formatted into a short human-readable size string.
        val ramGB = Formatter.formatShortFileSize(context, memoryInfo.totalMem)
        // Written as height then width, for example "2340x1080" when heightPixels is 2340 and
        // widthPixels is 1080.
        val resolution = with(resources.displayMetrics) { "${heightPixels}x${widthPixels}" }
        val supportEmail = AppSettings.instance().contactEmail
        val intent = Intent(
            Intent.ACTION_SENDTO, Uri.parse("mailto:${supportEmail}")
        ).apply {
            putExtra(Intent.EXTRA_SUBJECT, "Feedback on ${requireContext().applicationInfo.loadLabel(requireContext().packageManager)}")
            // trimIndent strips the common indentation and drops the first and last blank lines.
            // The remaining blank lines leave room above the "---" divider for the user's message.
            putExtra(Intent.EXTRA_TEXT, """
                    
                    
                    ---
                    
                    App name: ${requireContext().applicationInfo.loadLabel(requireContext().packageManager)}
                    Package name: ${requireContext().packageName}
                    Device: ${Build.MODEL}
                    Manufacturer: ${Build.MANUFACTURER}
                    App version: 2.4
                    OS: ${Build.VERSION.RELEASE}
                    Device language: ${Locale.getDefault().displayLanguage}
                    RAM (GB): ${ramGB}
                    Screen size: ${resolution}
                    """.trimIndent()
            )
        }
        // Shows a toast instead of crashing when no app handles ACTION_SENDTO for mailto.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(context, "Email client not found.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs only for the three subscription login types, and only while the authorization header is
     * empty.
     */
    private fun setupSubscriptionManager() {
        val loginSettings = LoginSettings.instance()
        // Only subscription logins without an active authorization get the subscribe button
        if (!(loginSettings.type === LoginType.LOGIN_SUBSCRIPTION
                    || loginSettings.type === LoginType.SUBSCRIPTION
                    || loginSettings.type === LoginType.OAUTH_SUBSCRIPTION)
            || AuthorizeFunctions.getAuthorizationHeader().isNotEmpty()
        ) return
        // The button and separator are made visible before billing answers; the button's text and
        // click handler arrive only in the purchases callback. The second callback passed to
        // BillingManager is empty.
        view!!.subscribeManagerButton.visibility = View.VISIBLE
        view!!.subscribeManagerSeparator.visibility = View.VISIBLE
        BillingManager(
            activity as Activity,
            { purchases ->
                val mySharedPreferences = MySharedPreferences(context)
                // Order ids are saved first. isSubscribed starts from the stored state, becomes
                // true if any purchase's skus contain the configured purchase id, and is never set
                // back to false here.
                mySharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases)
                var isSubscribed = AuthorizeFunctions.isSubscribed()
                for (purchase in purchases) {
                    val skus = purchase.skus
                    if (skus.any { s -> s == AuthorizeFunctions.getPurchaseId() }) isSubscribed =
                        true
                }
                val text = if (isSubscribed) {
                    SubscriptionSettings.instance().manageSubscriptionLinkText
                } else {
                    SubscriptionSettings.instance().subscribeLinkText
                }
                view!!.subscribeManagerButton.text = text
                view!!.subscribeManagerButton.visibility = View.VISIBLE
                view!!.subscribeManagerSeparator.visibility = View.VISIBLE
                view!!.subscribeManagerButton.setOnClickListener {
                    var intent: Intent
                    // Subscribers get a view intent for the manage-subscription URL; everyone else
                    // goes to PayWallActivity with the subscription URL as an extra.
                    if (isSubscribed) {
                        intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse(AppResources.getString(R.string.navigation_view_subscribed_url)))
                    } else {
                        val url = SettingsUtils.getSubscriptionUrl()
                        intent = Intent(context, PayWallActivity::class.java)
                        intent.putExtra(PayWallActivity.URL_EXTRA, url)
                    }
                    startActivity(intent)
                }
            }, {})
    }

    private fun showRatingPrompt() {
        EventsTracker.getTracker().trackSettingsAction("app_rated")
        try {
            // Uses the market scheme; when no app handles it, the exception is logged and a toast
            // is shown.
            val uri = Uri.parse("market://details?id=${requireContext().packageName}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Crashlytics.logException(e)
            Toast.makeText(context, getString(R.string.rate_me_no_play_store), Toast.LENGTH_SHORT).show()
        }
    }

    private fun clearApplicationData() {
        // The event is tracked when the button is tapped, before the user confirms.
        EventsTracker.getTracker().trackSettingsAction("app_data_cleared")
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.settings_confirm_dialog_title)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                // Schedule a relaunch of the splash screen, then wipe data and kill the process
                val intent = Intent(BaseApplication.getContext(), SplashScreenActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                val mPendingIntentId = 0
                // FLAG_IMMUTABLE is added only from API 23 (M) on, where it exists; FLAG_ONE_SHOT
                // makes the intent usable only once.
                val mPendingIntent = PendingIntent.getActivity(
                    BaseApplication.getInstance().baseContext, mPendingIntentId, intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
                )
                val mgr = BaseApplication.getInstance().baseContext
                    .getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Kotlin's indexed-set operator calls AlarmManager.set with a non-waking RTC alarm
                // about 100 ms from now, which relaunches the splash screen after this process has
                // exited.
                mgr[AlarmManager.RTC, System.currentTimeMillis() + 100] = mPendingIntent
                // Preferences and cache are cleared before every activity in the task affinity is
                // finished and the process is terminated; the scheduled alarm then starts a fresh
                // process.
                AppPreferences.clearSharedPreferences()
                Utils.clearCacheData()
                requireActivity().finishAffinity()
                exitProcess(2)
            }
            .setNegativeButton(android.R.string.no) { _, _ -> }
            .create()
        builder.show()
    }

    private fun loginLogout() {
        // Without Piano, logout is local only. With Piano, a failed sign-out leaves the user
        // logged in and says so.
        if (!PianoClient.isEnabled()) {
            logoutAndExit()
        } else {
            PianoClient.instance().signOut(AuthorizeFunctions.getAuthorizationHeader(),
                object : PianoClient.OAuthCallback {
                    override fun onSuccess() {
                        logoutAndExit()
                    }

                    override fun onFailure(e: OAuthException) {
                        // Uses context?.let because the callback may arrive after the fragment has
                        // been detached.
                        context?.let { Toast.makeText(it, R.string.logout_failed, Toast.LENGTH_LONG).show() }
                    }
                })
        }
    }

    /**
     * Clears the local authorization and restarts SplashScreenActivity with a LOGOUT extra,
     * clearing the task so no earlier screen remains on the back stack.
     */
    private fun logoutAndExit() {
        Toast.makeText(context, R.string.success_logged_out, Toast.LENGTH_LONG).show()
        AuthorizeFunctions.authorizationLogout()
        val intent = Intent(context, SplashScreenActivity::class.java)
        intent.putExtra("LOGOUT", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        // activity?.run skips the transition override when the fragment is already detached.
        activity?.run {
            requireActivity().overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
        }
    }

    /**
     * Turns a dialog position back into a mode id; any out-of-range position falls back to the
     * default mode.
     */
    private fun modeByPosition(position: Int): Int {
        return when (position) {
            0 -> R.id.dark_mode_default
            1 -> R.id.dark_mode_enabled
            2 -> R.id.dark_mode_disabled
            else -> R.id.dark_mode_default
        }
    }

    /**
     * The inverse of modeByPosition; an unknown stored id preselects position 0.
     */
    private fun positionByMode(mode: Int): Int {
        return when (mode) {
            R.id.dark_mode_default -> 0
            R.id.dark_mode_enabled -> 1
            R.id.dark_mode_disabled -> 2
            else -> 0
        }
    }
}
