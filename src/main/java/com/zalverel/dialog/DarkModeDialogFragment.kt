/*
 * Shows a dialog with three radio buttons for choosing a dark mode setting. On creation it checks
 * the button whose view id equals the stored "dark_mode_settings" value. It paints the root layout
 * and text with the theme's header colors, and tints all three buttons with one color state list
 * built from the active and inactive switch colors. A click on any button hands that button's view
 * id to changeMode and closes the dialog; the dialog itself never writes the preference.
 */
package com.zalverel.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.hebbarskitchen.android.R
import com.zalverel.application.AppPreferences
import com.zalverel.config.base.IThemeSettings
import com.zalverel.ui.global.views.BaseDialog
import com.zalverel.utils.Utils

class DarkModeDialogFragment(
    context: Context,
    private val changeMode: (id: Int) -> Unit
) : BaseDialog(context), View.OnClickListener {

    override fun onActivityCreated(theme: IThemeSettings) {
        // The window feature must be requested before setContentView, since Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_dark_mode)
        findViewById<AppCompatRadioButton>(R.id.dark_mode_default).let { defaultButton ->
            defaultButton.setOnClickListener(this)
            findViewById<AppCompatRadioButton>(R.id.dark_mode_enabled).let { enabledButton ->
                enabledButton.setOnClickListener(this)
                findViewById<AppCompatRadioButton>(R.id.dark_mode_disabled).let { disabledButton ->
                    disabledButton.setOnClickListener(this)
                    // The stored value is a view id; if it matches none of the three, for example
                    // an id left over from an older layout, no button starts checked.
                    when (AppPreferences.getValue(
                        "dark_mode_settings",
                        R.id.dark_mode_default
                    )) {
                        R.id.dark_mode_default -> defaultButton.setChecked(true)
                        R.id.dark_mode_enabled -> enabledButton.setChecked(true)
                        R.id.dark_mode_disabled -> disabledButton.setChecked(true)
                    }
                    Utils.safeParseColor(theme.headerColor, Color.WHITE).let { header ->
                        findViewById<LinearLayout>(com.zalverel.android.hebbarskitchen.R.id.dialog_dark_mode)
                            .setBackgroundColor(header)
                        Utils.safeParseColor(theme.headerTextColor, Color.BLACK).let { headerFont ->
                            findViewById<TextView>(com.zalverel.android.hebbarskitchen.R.id.dialog_title)
                                .setTextColor(headerFont)
                            defaultButton.setTextColor(headerFont)
                            enabledButton.setTextColor(headerFont)
                            disabledButton.setTextColor(headerFont)
                        }
                        Utils.selectorForColor(
                            theme.activeSwitchColor,
                            theme.inactiveSwitchColor
                        ).let { colorStateList ->
                            defaultButton.buttonTintList = colorStateList
                            enabledButton.buttonTintList = colorStateList
                            disabledButton.buttonTintList = colorStateList
                        }
                    }
                }
            }
        }
    }

    /**
     * Every radio button registered this listener, so the clicked view's id tells the caller which
     * mode was chosen; dismiss runs only after the callback returns.
     */
    override fun onClick(v: View) {
        changeMode.invoke(v.id)
        this.dismiss()
    }
}
