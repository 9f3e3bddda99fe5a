/*
 * Hosts the settings screen. Once the base activity reports that it is created, it places a
 * SettingsFragment into the container and sets up the toolbar with a settings title and an up
 * arrow that closes the activity.
 */
package com.zalverel.ui.settings

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import com.hebbarskitchen.android.R
import com.zalverel.android.hebbarskitchen.databinding.ActivitySettingsBinding
import com.zalverel.config.base.IThemeSettings
import com.zalverel.ui.global.views.BaseActivity
import com.zalverel.utils.ToolbarUtils

class SettingsActivity : BaseActivity<ActivitySettingsBinding>() {


    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is assigned before super.onCreate, so it already exists when the base
        // class's onCreate runs.
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(theme: IThemeSettings) {
        // commitNow applies the replacement at once rather than queuing it, so the fragment is
        // attached before the toolbar is set up.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, SettingsFragment.newInstance())
                .commitNow()

        setupToolbar()
    }

    override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) {
    }

    private fun setupToolbar() {
        binding.toolbar.root.let { setSupportActionBar(it) }

        ToolbarUtils.setTitle(binding.toolbar.toolbar, R.string.action_settings)
        ToolbarUtils.setBackgroundColor(this, binding.toolbar.toolbar)

        // The title is drawn through ToolbarUtils, so the action bar's own title is hidden.
        getSupportActionBar()?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else ->{}
        }
        // Returns true for every item, so items other than home are also reported as handled.
        return true
    }

}
