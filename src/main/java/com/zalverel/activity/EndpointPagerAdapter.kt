@file:Suppress("DEPRECATION")

package com.zalverel.activity

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zalverel.config.PostSettings
import com.zalverel.config.model.Navigation
import com.zalverel.config.type.ListType
import com.zalverel.config.type.NavigationType
import com.zalverel.ui.endpoint.EndpointFragmentAbstract
import com.zalverel.ui.endpoint.NativeEndpointFragment
import com.zalverel.ui.endpoint.WebEndpointFragment

import org.apache.commons.text.StringEscapeUtils

import java.util.ArrayList

/**
 * One endpoint page per navigation item. The old constructor keeps the behaviour that delivers
 * setUserVisibleHint, which the first tab's deferred load waits for.
 */
class EndpointPagerAdapter(
    fm: FragmentManager,
    private val navigation: ArrayList<Navigation>
) : FragmentPagerAdapter(fm) {

    private var primaryItem: Fragment? = null

    override fun getCount(): Int = navigation.size

    /**
     * Categories use the native list unless the list type is WEB; every other item is a web page.
     */
    override fun getItem(position: Int): Fragment {
        val item = navigation[position]
        val firstTab = position == 0
        return if (item.type == NavigationType.CATEGORY && PostSettings.instance().type != ListType.WEB) {
            NativeEndpointFragment.Builder()
                .setType(NavigationType.CATEGORY)
                .setEndpoint(item.endpointUrl)
                .setFirstPagerTab(firstTab)
                .build()
        } else {
            WebEndpointFragment.Builder()
                .setUrl(item.endpointUrl)
                .setType(item.type)
                .setFirstPagerTab(firstTab)
                .build()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? =
        StringEscapeUtils.unescapeXml(navigation[position].label)

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        primaryItem = item as Fragment
    }

    /**
     * The shown tab gets its hint in setPrimaryItem, which can come before its view exists. The
     * first tab only loads on a hint that arrives after its view was created, so once the pending
     * fragments are committed here, that tab gets the hint again. Repeats are ignored by the tab.
     */
    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        val tab = primaryItem as? EndpointFragmentAbstract ?: return
        if (tab._hasTabStarted && tab.userVisibleHint) {
            tab.setUserVisibleHint(true)
        }
    }
}
