/*
 * Base for screens with a navigation drawer. setupNavigationDrawer turns the configured hamburger
 * entries into menu items, and each item either carries an Intent for a target screen or handles
 * its own click. Which items appear depends on the list type and on sign-in and registration state
 * read at build time, so the menu must be rebuilt to reflect later changes. After building, copies
 * of the items are stored in Utils.menu. The drawer is closed when the activity pauses or gets a
 * new intent.
 */
package com.zalverel.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.navigation.NavigationView
import com.zalverel.config.Config
import com.zalverel.config.PostSettings
import com.zalverel.config.type.ListType
import com.zalverel.config.type.NavigationType
import com.zalverel.config.type.OpeningMethod
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.ui.settings.SettingsActivity
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions
import com.zalverel.utils.LinkUtil
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ShareUtils
import com.zalverel.utils.Utils

abstract class DrawerFragmentActivity : BaseFragmentActivity() {
    lateinit var drawerLayout: DrawerLayout
    /**
     * These states pair index by index with colors: selected items are red, focused and pressed
     * items blue, and all others gray. ColorStateList uses the first matching state set, so the
     * empty set, which matches any state, must stay last.
     */
    private val states: Array<IntArray> = arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf(android.R.attr.state_focused, android.R.attr.state_pressed),
        intArrayOf()
    )
    private val colors: IntArray = intArrayOf(Color.RED, Color.BLUE, Color.GRAY)

    override fun onPause() {
        super.onPause()
        // Closing here means the drawer is not still open when the user comes back to this screen.
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawers()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is delivered to this existing instance, so a drawer opened earlier is
        // closed before the new content shows.
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawers()
        }
    }

    lateinit var navigationView: NavigationView
    fun setupNavigationDrawer() {
        val menu = navigationView.getMenu()
        // Clearing first lets this method be called again, for example after the sign-in state
        // changes, without duplicating items.
        menu.clear()
        // Add colors for items
        navigationView.setItemTextColor(ColorStateList(states, colors))
        navigationView.setItemIconTintList(ColorStateList(states, colors))

        // Items are added in configuration order. Every entry that yields an item needs a non-null
        // label, since label!! throws otherwise. Types not handled below add nothing.
        for (navigation in Config.instance().hamburgerNavigation) {
            when (navigation.type) {
                NavigationType.POST -> {
                    val articleOptions = ArticleOptions(navigation.id.toInt(), "")

                    addMenuItem(
                        menu,
                        navigation.label!!
                    ).setIntent(ArticleActivity.newIntent(this, articleOptions))

                }

                // With WEB lists, favorites open in WebActivity at the favorites URL. Otherwise
                // NativeActivity gets the title and the type name as extras.
                NavigationType.FAVORITES -> if (PostSettings.instance().type == ListType.WEB) {
                    val webOptions = WebOptions(
                        navigation.label,
                        DatabaseFunctions.getFavoritesUrl(),
                        navigation.type!!.toString()
                    )
                    addMenuItem(
                        menu,
                        navigation.label!!
                    ).setIntent(WebActivity.newIntent(this, webOptions))
                } else {
                    addMenuItem(
                        menu,
                        navigation.label!!
                    ).setIntent(
                        Intent(this, NativeActivity::class.java)
                            .putExtra(NativeActivity.EXTRA_TITLE, navigation.label)
                            .putExtra(NativeActivity.EXTRA_TYPE, navigation.type!!.toString())
                    )
                }

                NavigationType.PAGE -> {
                    // The page URL is the page prefix with the id appended as text, so a prefix P
                    // and an id of 42 give P42.
                    val options = WebOptions(
                        navigation.label,
                        SettingsUtils.getPageUrl() + navigation.id
                    )
                    addMenuItem(menu, navigation.label!!).setIntent(
                        WebActivity.newIntent(
                            this,
                            options
                        )
                    )
                }

                NavigationType.LINK -> {
                    val link: String? = navigation.link
                    val method: OpeningMethod? = navigation.openingMethod
                    val title: String? = navigation.label

                    // Link, method and title are captured when the menu is built. The click is
                    // consumed (true) even when the method is null or unknown, in which case
                    // nothing opens.
                    addMenuItem(menu, navigation.label!!).setOnMenuItemClickListener(
                        MenuItem.OnMenuItemClickListener {
                            val context = baseContext

                            when (method) {
                                OpeningMethod.NATIVE -> LinkUtil.openInNativeBrowser(
                                    context,
                                    link,
                                    title
                                )

                                OpeningMethod.INTERNAL -> LinkUtil.openInCustomTab(context, link)
                                OpeningMethod.EXTERNAL -> LinkUtil.openInBrowser(context, link)
                                else -> {}
                            }

                            true
                        })
                }

                // Same split as FAVORITES, but the endpoint URL reaches both targets: as the
                // WebOptions URL or as EXTRA_ENDPOINT.
                NavigationType.CATEGORY -> if (PostSettings.instance().type == ListType.WEB) {
                    val webOptions = WebOptions(
                        navigation.label,
                        navigation.endpointUrl,
                        navigation.type!!.toString()
                    )
                    addMenuItem(
                        menu,
                        navigation.label!!
                    ).setIntent(WebActivity.newIntent(this, webOptions))
                } else {
                    addMenuItem(
                        menu,
                        navigation.label!!
                    ).setIntent(
                        Intent(
                            this,
                            NativeActivity::class.java
                        ).putExtra(NativeActivity.EXTRA_TITLE, navigation.label)
                            .putExtra(NativeActivity.EXTRA_TYPE, navigation.type.toString())
                            .putExtra(NativeActivity.EXTRA_ENDPOINT, navigation.endpointUrl)
                    )
                }

                // Login is offered only while the user is neither subscribed nor authorized,
                // judged when the menu is built.
                NavigationType.LOGIN -> if (!AuthorizeFunctions.isSubscribed() && !AuthorizeFunctions.isAuthorized()) {
                    addMenuItem(
                        menu,
                        navigation.label!!
                    ).setIntent(
                        Intent(
                            this,
                            LoginActivity::class.java
                        ).putExtra(BaseLoginActivity.EXTRA_CAN_BACK, true)
                    )
                }

                // This item is hidden once registration has succeeded.
                NavigationType.REGISTRATION -> if (!AuthorizeFunctions.isRegistrationSuccess()) {
                    addMenuItem(
                        menu,
                        navigation.label!!
                    ).setIntent(Intent(this, RegistrationActivity::class.java))
                }

                NavigationType.SETTINGS -> addMenuItem(
                    menu,
                    navigation.label!!
                ).setIntent(Intent(this, SettingsActivity::class.java))

                NavigationType.HOMESCREEN -> addMenuItem(menu, navigation.label!!).setOnMenuItemClickListener(
                    MenuItem.OnMenuItemClickListener {
                        // No activity starts for this item, so the drawer is closed here by hand
                        // after the broadcast is sent.
                        LocalBroadcastManager.getInstance(baseContext)
                            .sendBroadcast(Intent("click_home_screen"))
                        drawerLayout.closeDrawers()
                        true
                    })

                else -> {}
            }
        }

        // Utils.menu is replaced by a fresh MenuBuilder holding copies of each item's group, id,
        // order, title and intent. Click listeners are not copied, so the LINK and HOMESCREEN
        // copies carry neither an intent nor a listener.
        Utils.menu = MenuBuilder(this)
        Utils.menu.clear()

        for (i in 0..<menu.size()) {
            val item: MenuItem = menu.getItem(i)
            Utils.menu
                .add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
                .setIntent(item.getIntent())
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Sharing happens only for request code 1 with a first result of PERMISSION_GRANTED. A
        // denial, or an empty result array as on a cancelled request, does nothing. The image URL
        // is read from this activity's current intent.
        if ((requestCode == 1) && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ShareUtils.shareFeatureImage(
                this,
                intent.getStringExtra(ShareUtils.EXTRA_IMAGE_URL)
            )
        }
    }


    companion object {
        /**
         * Every item gets group 0, id 0 and order 1, so items cannot be told apart by id. Equal
         * order values keep them in insertion order.
         */
        private fun addMenuItem(menu: Menu, titleString: String): MenuItem {
            return menu.add(0, 0, 1, titleString)
        }
    }
}
