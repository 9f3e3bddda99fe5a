/*
 * This fragment base needs its options before its view is created, either assigned directly or
 * restored from the saved-state bundle after recreation. It passes hasOptions = true so
 * BaseFragment holds back onFragmentCreated until the options are resolved here. Options are saved
 * under a private key in onSaveInstanceState.
 */
package com.zalverel.ui.global.views

import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.annotation.LayoutRes

import com.zalverel.utils.ThemeUtils

abstract class ConfigurableFragment<T: Parcelable>(@LayoutRes layoutResId: Int): BaseFragment(layoutResId, true) {

    internal lateinit var options: T

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configuration = resources.configuration
        val savedOptions: T? = savedInstanceState?.getParcelable(EXTRA_FRAGMENT_OPTIONS)

        // Saved state takes priority over an options value that is already assigned. If there is
        // neither, creation fails with IllegalStateException; otherwise the assigned options are
        // used.
        when {
            savedOptions != null -> {
                options = savedOptions
                onFragmentCreated(ThemeUtils.getCurrentTheme(configuration))
            }
            !::options.isInitialized -> throw IllegalStateException("Fragment can not be created without options")
            else -> onFragmentCreated(ThemeUtils.getCurrentTheme(configuration))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Reading options here throws if they were never assigned.
        outState.putParcelable(EXTRA_FRAGMENT_OPTIONS, options)
    }

    companion object {
        private const val EXTRA_FRAGMENT_OPTIONS = "EXTRA_FRAGMENT_OPTIONS"
    }
}
