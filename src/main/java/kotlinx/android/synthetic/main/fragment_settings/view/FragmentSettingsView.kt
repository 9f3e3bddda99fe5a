/*
 * Gives typed access to the settings layout's views through extension properties. Each read runs
 * findViewById again on the receiver's subtree, with nothing cached. The unchecked cast adds no
 * null check, so an id that is absent under the receiver yields null in a non-null type. The
 * failure then shows only where the value is first used.
 */
package kotlinx.android.synthetic.main.fragment_settings.view

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import com.hebbarskitchen.android.R

/*
 * Views of res/layout/fragment_settings.xml, named as their ids, looked up under a View
 * (`view!!.logoutButton`). The ids of item_general_settings live in their own package, and no
 * name may be in both, since SettingsFragment imports both.
 */

@Suppress("UNCHECKED_CAST")
private fun <T> View.findView(id: Int): T = findViewById<View>(id) as T

/**
 * The lookup starts at the receiver, so calling these properties on a view outside the settings
 * layout finds only views under that view.
 */
val View.settingsLayout: ScrollView get() = findView(R.id.settingsLayout)

val View.appCategoryText: TextView get() = findView(R.id.appCategoryText)

val View.articleTextSizeButton: LinearLayout get() = findView(R.id.articleTextSizeButton)

val View.articleTextSize: TextView get() = findView(R.id.articleTextSize)

/**
 * Separators are typed as plain View, so any kind of view with the id fits.
 */
val View.articleTextSizeSeparator: View get() = findView(R.id.articleTextSizeSeparator)

val View.darkModeButton: LinearLayout get() = findView(R.id.darkModeButton)

val View.darkModeText: TextView get() = findView(R.id.darkModeText)

val View.darkModeSeparator: View get() = findView(R.id.darkModeSeparator)

val View.contentPolicy: TextView get() = findView(R.id.contentPolicy)

val View.subscribeManagerButton: TextView get() = findView(R.id.subscribeManagerButton)

val View.subscribeManagerSeparator: View get() = findView(R.id.subscribeManagerSeparator)

val View.logoutButton: TextView get() = findView(R.id.logoutButton)

val View.clearAppDataButton: TextView get() = findView(R.id.clearAppDataButton)

val View.pushCategory: LinearLayout get() = findView(R.id.pushCategory)

val View.pushCategoryText: TextView get() = findView(R.id.pushCategoryText)

val View.generalCategory: LinearLayout get() = findView(R.id.generalCategory)

val View.generalCategoryText: TextView get() = findView(R.id.generalCategoryText)

val View.generalSettingsView: LinearLayout get() = findView(R.id.generalSettingsView)

val View.privacyCategory: LinearLayout get() = findView(R.id.privacyCategory)

val View.privacyCategoryText: TextView get() = findView(R.id.privacyCategoryText)

/**
 * For the cast to hold, the element with this id in the layout must be a framework Switch or a
 * subclass of it.
 */
val View.privacyControlAnalytics: Switch get() = findView(R.id.privacyControlAnalytics)

val View.privacyControlCrashlytics: Switch get() = findView(R.id.privacyControlCrashlytics)

val View.privacyControlAds: Switch get() = findView(R.id.privacyControlAds)

val View.aboutCategoryText: TextView get() = findView(R.id.aboutCategoryText)

val View.layoutAbout: LinearLayout get() = findView(R.id.layoutAbout)

val View.buttonAbout: TextView get() = findView(R.id.buttonAbout)

val View.emailUsButton: TextView get() = findView(R.id.emailUsButton)

val View.shareAppButton: TextView get() = findView(R.id.shareAppButton)

val View.rateAppButton: TextView get() = findView(R.id.rateAppButton)

val View.buttonCopyright: TextView get() = findView(R.id.buttonCopyright)

/**
 * Like every property here, each read is a fresh lookup, so keep the result in a local when using
 * it several times.
 */
val View.appVersion: TextView get() = findView(R.id.appVersion)
