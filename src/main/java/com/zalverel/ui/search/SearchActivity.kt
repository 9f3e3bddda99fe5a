/*
 * Shows search results for a query passed in as SearchOptions. It hosts a results fragment loaded
 * from the search URL and a toolbar SearchView for later queries. onCreate sets the binding before
 * the base class runs, and onActivityCreated then builds the toolbar, tracks the search and adds
 * the fragment. A query submitted later updates options.searchValue and goes out as a local
 * broadcast with action "updated-search_query"; the fragment is not replaced. Both companion
 * builders store the options under "EXTRA_ARTICLE_OPTIONS".
 */
package com.zalverel.ui.search

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.hebbarskitchen.android.R
import com.zalverel.android.hebbarskitchen.databinding.ActivitySearchBinding
import com.zalverel.application.BaseApplication
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.fragment.EndpointFragmentFactory
import com.zalverel.tools.EventsTracker
import com.zalverel.ui.global.views.ConfigurableActivity
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ToolbarUtils

class SearchActivity : ConfigurableActivity<SearchOptions, ActivitySearchBinding>() {
    /**
     * Used to drop the first submit. onCreateOptionsMenu calls setQuery with submit set to true,
     * so the initial query reaches onQueryTextSubmit even though the fragment already loads it.
     */
    private var firstRequest = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is assigned before super.onCreate, so any override that the base onCreate
        // reaches already finds it set.
        binding = ActivitySearchBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(theme: IThemeSettings) {
        setupToolbar(theme)

        // Only the query the activity was opened with is tracked here; queries submitted later are
        // only broadcast.
        EventsTracker.getTracker().trackSearch(options.searchValue)
        // The fragment URL is the configured search prefix followed by the encoded query text.
        val searchResultsFragment =
            EndpointFragmentFactory.getFragment(
                NavigationType.SEARCH,
                SettingsUtils.getSearchUrl() + Uri.encode(options.searchValue)
            )
        // commitAllowingStateLoss lets the add go ahead even after state has been saved, at the
        // cost of it possibly not being restored.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, searchResultsFragment)
            .commitAllowingStateLoss()

        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
    }

    private fun setupToolbar(theme: IThemeSettings) {
        setSupportActionBar(binding.toolbar.root)
        // The layout's own title view stays hidden while the search field is expanded; the close
        // listener shows it again.
        binding.toolbar.toolbarTitle.visibility = View.GONE
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }

        ToolbarUtils.setTitle(binding.toolbar.toolbar, R.string.action_search)
        ToolbarUtils.setBackgroundColor(this, binding.toolbar.toolbar, theme.headerColor)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_homepage, menu)
        // The homepage menu is reused here, and the cast expects the action_search item's action
        // view to be an androidx SearchView.
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                if (firstRequest) {
                    firstRequest = false
                    return false
                }
                // The new query is kept in options, so later reads of searchValue see it, and
                // receivers of the local broadcast get it as EXTRA_TEXT.
                options.searchValue = query

                val localIntent = Intent("updated-search_query")
                localIntent.putExtra(Intent.EXTRA_TEXT, query)
                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(localIntent)

                // Returning false leaves SearchView to run its default submit handling.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })

        searchView.setOnSearchClickListener {
            binding.toolbar.toolbarTitle.visibility = View.GONE
        }

        // Returning false lets SearchView carry out its normal collapse after the title is shown.
        searchView.setOnCloseListener {
            binding.toolbar.toolbarTitle.visibility = View.VISIBLE
            false
        }

        // The field is expanded and the initial query filled in and submitted, which firstRequest
        // absorbs. Focus is then cleared so the field is not left focused.
        searchView.isIconified = false
        searchView.setQuery(options.searchValue, true)
        searchView.clearFocus()

        // With dark action-bar text, the query text, hint, search icon and close icon are greyed.
        // They are found by the appcompat SearchView's internal view ids.
        if (SettingsUtils.isActionBarTextDark()) {
            val text = searchView.findViewById<EditText>(R.id.search_src_text)
            text.setTextColor(Color.GRAY)
            text.setHintTextColor(Color.LTGRAY)
            val icon = searchView.findViewById<ImageView>(R.id.search_button)
            icon.setColorFilter(Color.GRAY)
            val close = searchView.findViewById<ImageView>(R.id.search_close_btn)
            close.setColorFilter(Color.GRAY)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the Up button is handled. Every item, handled or not, returns true and counts as
        // consumed.
        when {
            item.itemId == android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
            }
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Gives the back press the same exit animation as the Up button.
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
    }

    override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) {
        // No-op
    }

    companion object {

        /**
         * Builds the intent without starting it, so the caller chooses how to launch it.
         */
        @JvmStatic
        fun newIntent(context: Context, options: SearchOptions): Intent {
            return Intent(context, SearchActivity::class.java).apply {
                putExtra("EXTRA_ARTICLE_OPTIONS", options)
            }
        }

        @JvmStatic
        fun startActivity(context: Context, options: SearchOptions) {
            val intent = Intent(context, SearchActivity::class.java)

            intent.apply {
                // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("EXTRA_ARTICLE_OPTIONS", options)
            }

            context.startActivity(intent)
        }
    }
}
