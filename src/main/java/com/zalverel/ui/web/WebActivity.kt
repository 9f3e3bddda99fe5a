/*
 * Hosts a WebEndpointFragment built from the WebOptions the activity receives, and sets up the
 * toolbar, drawer lock and status bar from those options and the current theme. Callers build the
 * launch Intent through newIntent or startActivity, which both put the options under the same
 * extra key. After creation the activity listens for three LocalBroadcastManager actions: one
 * finishes it with a slide animation, one just finishes it, and one refreshes the cart badge. The
 * cart menu item is captured in itemCart during onCreateOptionsMenu, so a badge update that
 * arrives before the menu exists does nothing. The receivers are unregistered in onDestroy.
 */
package com.zalverel.ui.web

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.hebbarskitchen.android.R
import com.zalverel.android.hebbarskitchen.databinding.ActivityTypeLinkBinding
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.config.AppSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.tools.PianoClient
import com.zalverel.ui.endpoint.WebEndpointFragment
import com.zalverel.ui.global.extensions.setupActionBarView
import com.zalverel.ui.global.views.ConfigurableActivity
import com.zalverel.utils.CartSettings
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ToolbarUtils
import org.apache.commons.text.StringEscapeUtils
import ru.nikartm.support.ImageBadgeView

class WebActivity : ConfigurableActivity<WebOptions, ActivityTypeLinkBinding>() {
    companion object {
        @JvmStatic
        fun newIntent(context: Context, options: WebOptions): Intent =
            Intent(context, WebActivity::class.java).apply {
                // Same extra key as in startActivity below; both launch paths must use it for the
                // options to travel with the Intent.
                putExtra("EXTRA_ARTICLE_OPTIONS", options)
            }

        @JvmStatic
        fun startActivity(context: Context, options: WebOptions) {
            context.startActivity(Intent(context, WebActivity::class.java).apply {
                // NEW_TASK lets this be called with a non-Activity context, such as the
                // application context; the newIntent path sets no flags.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("EXTRA_ARTICLE_OPTIONS", options)
            })
        }
    }

    /**
     * Set in onCreateOptionsMenu; stays null when disableAction skips inflating the menu, and then
     * the badge receiver does nothing.
     */
    private var itemCart: MenuItem? = null

    /**
     * Handles "updated-oauth-state" by closing the page with the same slide-out animation that
     * back navigation uses.
     */
    private val updatingOAuthState = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@WebActivity.finish()
            this@WebActivity.overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
        }
    }

    private val shouldCloseActivity = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@WebActivity.finish()
        }
    }

    private val updatingOrderNumber = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads the count from CartSettings, not from the broadcast's extras, so any intent on
            // this action just triggers a refresh.
            itemCart?.let {
                val actionView = it.actionView
                val orderNumber = CartSettings.currentNumber
                (actionView?.findViewById<View>(R.id.cart_menu_icon) as ImageBadgeView).badgeValue = orderNumber
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // binding is assigned before super.onCreate, so it is already set when the base-class
        // creation code runs.
        binding = ActivityTypeLinkBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // When the top bar is hidden, back also calls finishAffinity, which closes the activities
        // below this one in the task that share its affinity; otherwise the finish only gets the
        // slide-out animation.
        if (options.disableTopbar) {
            finishAffinity()
        } else {
            this.overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
        }
    }

    override fun onActivityCreated(theme: IThemeSettings) {
        // The fragment receives the URL, the navigation type parsed from options.type, and whether
        // it was opened from an activity.
        supportFragmentManager.beginTransaction().apply {
            add(
                R.id.fragment_container, WebEndpointFragment.Builder()
                    .setUrl(options.endpoint)
                    .setType(options.navigationType)
                    .setFromActivity(options.fromActivity)
                    .build()
            )

        }.commit()
        // The OAuth receiver is registered only when PianoClient reports enabled; the other two
        // receivers are always registered.
        if (PianoClient.isEnabled()) LocalBroadcastManager.getInstance(this).registerReceiver(
            updatingOAuthState,
            IntentFilter("updated-oauth-state")
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            shouldCloseActivity,
            IntentFilter("should-close-activity")
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            updatingOrderNumber,
            IntentFilter("updated-order-number")
        )
        // A hidden toolbar skips all action bar setup, so the title and up button below apply only
        // when the top bar is shown.
        if (options.disableTopbar) {
            binding.toolbar.root.visibility = View.GONE
        } else {
            setSupportActionBar(binding.toolbar.root)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowTitleEnabled(false)
            }
            setupActionBarView(binding.toolbar.root, theme.getHeaderColor())
            ToolbarUtils.setBackgroundColor(this, binding.toolbar.toolbar, theme.getHeaderColor())
            // The title is shown only when the show_page_titles resource flag is set and the title
            // is non-empty.
            if (AppResources.getBoolean(R.bool.show_page_titles) && options.title.isNotEmpty()) {
                // The title may contain XML entities; "&amp;" is displayed as "&".
                val title = StringEscapeUtils.unescapeXml(options.title)
                ToolbarUtils.setTitle(binding.toolbar.toolbar, title, theme.getHeaderTextColor())
            }
        }
        // In locked-closed mode the user cannot swipe the drawer open.
        if (options.disableDrawer) binding.root.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        ToolbarUtils.changeStatusBarColor(this, theme.getHeaderColor())
    }

    /**
     * A theme change reapplies only the status bar and action bar colours; the toolbar background
     * and title colour set in onActivityCreated keep their old values.
     */
    override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) {
        ToolbarUtils.changeStatusBarColor(this, theme.getHeaderColor())
        setupActionBarView(binding.toolbar.root, theme.getHeaderColor())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean =
        if (options.disableAction) {
            super.onCreateOptionsMenu(menu)
        } else {
            menuInflater.inflate(R.menu.menu_web_activity, menu)
            itemCart = menu.findItem(R.id.action_cart)
            // Returning true here still shows the menu, with only the cart item hidden.
            if (!AppSettings.instance().displayCartIcon) {
                itemCart?.isVisible = false
                true
            } else {
                // When the action bar text is dark, the cart icon is tinted gray with SRC_IN,
                // which replaces its colour but keeps its shape.
                if (SettingsUtils.isActionBarTextDark()) {
                    val drawable = resources.getDrawable(R.drawable.ic_cart)
                    drawable.colorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
                    itemCart?.icon = drawable
                }
                val actionView = itemCart?.actionView
                // The action view takes the place of the item's normal click, so checkout is
                // started from its own listener with the application context.
                actionView?.setOnClickListener {
                    CartSettings.startCheckout(BaseApplication.getContext())
                }
                val orderNumber = CartSettings.currentNumber
                (actionView?.findViewById<View>(R.id.cart_menu_icon) as ImageBadgeView).badgeValue = orderNumber
                super.onCreateOptionsMenu(menu)
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingOAuthState)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingOrderNumber)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shouldCloseActivity)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so every selection counts as handled; only home has an
        // effect, and it acts like the back button.
        return true
    }

}
