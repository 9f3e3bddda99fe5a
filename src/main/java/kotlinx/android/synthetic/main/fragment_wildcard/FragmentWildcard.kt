package kotlinx.android.synthetic.main.fragment_wildcard

import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.hebbarskitchen.android.R
import com.zalverel.views.WildcardViewPager

/*
 * Views of res/layout/fragment_wildcard.xml, named as their ids, looked up in the fragment's view
 * (null once the view is gone, as with the compiler plugin these stand in for).
 */

@Suppress("UNCHECKED_CAST")
private fun <T> Fragment.findView(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.slidingTabs: TabLayout get() = findView(R.id.slidingTabs)

val Fragment.viewPager: WildcardViewPager get() = findView(R.id.viewPager)
