/*
 * This base dialog resolves the current theme from its context's configuration when it is created
 * and passes it to the subclass through onActivityCreated. It does not listen for later theme
 * changes.
 */
package com.zalverel.ui.global.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.zalverel.config.base.IThemeSettings
import com.zalverel.utils.ThemeUtils

abstract class BaseDialog(context: Context): Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = context.resources?.configuration
        val theme = ThemeUtils.getCurrentTheme(configuration)
        onActivityCreated(theme)
    }

    abstract fun onActivityCreated(theme: IThemeSettings)
}
