/*
 * This activity base requires a Parcelable options object in its launching intent under
 * EXTRA_ARTICLE_OPTIONS, and only after reading it applies the theme and calls onActivityCreated.
 * It passes hasOptions = true so BaseActivity skips that first setup, which lets subclasses read
 * options inside onActivityCreated. The options are also written to the saved-state bundle.
 */
package com.zalverel.ui.global.views

import android.os.Bundle
import android.os.Parcelable

import androidx.viewbinding.ViewBinding

import com.zalverel.application.BaseApplication
import com.zalverel.config.Config
import com.zalverel.utils.ThemeUtils

abstract class ConfigurableActivity<Options: Parcelable, VBinding: ViewBinding>: BaseActivity<VBinding>(true) {
    companion object {
        const val EXTRA_ARTICLE_OPTIONS = "EXTRA_ARTICLE_OPTIONS"
    }

    internal lateinit var options: Options

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Options come from the intent, which a recreated activity keeps, so the copy in saved
        // state is not read back here.
        val extraOptions: Options? = intent.getParcelableExtra(EXTRA_ARTICLE_OPTIONS)
        // A missing extra fails at once with IllegalStateException, before any theme work.
        if (extraOptions == null) {
            throw IllegalStateException("Activity can not be created without options")
        }
        options = extraOptions

        val configuration = resources.configuration
        val theme = ThemeUtils.getCurrentTheme(configuration)
        setupTheme(theme)
        onActivityCreated(theme)
    }

    override fun onResume() {
        super.onResume()

        // The drawer is rebuilt only when BaseApplication reports a return from the background and
        // hamburger navigation is on.
        if (BaseApplication.wasInBackground && Config.instance().hamburgerNavigationEnabled)
            setupNavigationDrawer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_ARTICLE_OPTIONS, options)
    }
}
