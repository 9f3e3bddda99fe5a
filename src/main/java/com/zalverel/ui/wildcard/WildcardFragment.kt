/*
 * Shows navigation items as swipeable pages under a tab strip. The items come from the horizontal
 * navigation config or from the bottom navigation tab picked by options.tabId. The same list feeds
 * both the pager adapter and the page listener, so a page position is also an index into it.
 * Header and tab colours are applied on creation and again on theme change, and a local broadcast
 * receiver tied to the view sends the pager back to its first page.
 */
package com.zalverel.ui.wildcard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.hebbarskitchen.android.R
import com.zalverel.activity.EndpointPagerAdapter
import com.zalverel.config.BottomNavigation
import com.zalverel.config.Config
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.model.Navigation
import com.zalverel.config.type.NavigationType
import com.zalverel.tools.EventsTracker
import com.zalverel.ui.global.views.ConfigurableFragment
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.Utils

import kotlinx.android.synthetic.main.fragment_wildcard.*

import java.util.ArrayList

class WildcardFragment :
    ConfigurableFragment<WildcardOptions>(R.layout.fragment_wildcard) {

    override fun onFragmentCreated(theme: IThemeSettings) {
        // With horizontal false, options.tabId indexes the bottom navigation tabs, so tab 0 is
        // used when no id is given.
        val navigation: ArrayList<Navigation> = if (options.horizontal)
            Config.instance().horizontalNavigation else BottomNavigation.instance().tabs[options.tabId].items

        // Registered here and unregistered with the view in onDestroyView. Each
        // "click_home_screen" broadcast returns the pager to its first page.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            clickingHomeScreenReceiver,
            IntentFilter("click_home_screen")
        )

        // The background is only changed when a colour string is set, and Color.WHITE is passed to
        // the parser as the default.
        if (theme.headerColor.isNotEmpty()) {
            slidingTabs.setBackgroundColor(Utils.safeParseColor(theme.headerColor, Color.WHITE))
        }

        // A dark header text colour gives gray tabs and any other gives white; one colour serves
        // normal text, selected text and the indicator.
        val tabColor = if (SettingsUtils.isColorDark(theme.headerTextColor)) {
            Color.GRAY
        } else {
            Color.WHITE
        }
        slidingTabs.setTabTextColors(tabColor, tabColor)
        slidingTabs.setSelectedTabIndicatorColor(tabColor)

        val endpointPagerAdapter = EndpointPagerAdapter(childFragmentManager, navigation)
        viewPager.enabled = true
        // With the limit equal to the item count, built pages are kept when swiping between them.
        viewPager.offscreenPageLimit = navigation.size
        viewPager.adapter = endpointPagerAdapter
        viewPager.addOnPageChangeListener(object : OnPageChangeListenerAdapter {

            override fun onPageSelected(position: Int) {
                // This index matches the adapter's because both use the same list; selecting a
                // category page logs a list open.
                val item = navigation[position]
                if (item.type == NavigationType.CATEGORY) {
                    EventsTracker.getTracker().trackListOpen(item)
                }
            }
        })

        // The strip only shows for three or more items, so with one or two the pages change by
        // swiping alone.
        slidingTabs.visibility = if (navigation.size <= 2) View.GONE else View.VISIBLE
        slidingTabs.isSmoothScrollingEnabled = true
        slidingTabs.setupWithViewPager(viewPager)
    }

    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        val isColoredHeader = theme.headerColor.isNotEmpty()
        if (isColoredHeader) {
            slidingTabs.setBackgroundColor(Utils.safeParseColor(theme.headerColor, Color.WHITE))
        }

        val tabColor = if (SettingsUtils.isColorDark(theme.headerTextColor)) {
            Color.GRAY
        } else {
            Color.WHITE
        }
        slidingTabs.setTabTextColors(tabColor, tabColor)
        slidingTabs.setSelectedTabIndicatorColor(tabColor)
    }

    /**
     * Held in a property so the same instance reaches register and unregister.
     */
    private val clickingHomeScreenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewPager.currentItem = 0
        }
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(clickingHomeScreenReceiver)
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(options: WildcardOptions) =
            WildcardFragment().apply {
                this.options = options
            }
    }

    /**
     * Empty defaults let the anonymous listener override onPageSelected alone.
     */
    private interface OnPageChangeListenerAdapter : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {}

        override fun onPageSelected(position: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}
    }
}
