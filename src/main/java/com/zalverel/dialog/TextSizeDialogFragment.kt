/*
 * Shows a dialog for picking the article text size from three clickable rows. Whether the theme is
 * DarkThemeSettings selects both the layout and the border drawable. The row whose id equals the
 * stored "article_text_size" value, which defaults to normal_size, gets the border as its
 * background to mark the current choice. A click reports the row's id to changeSize, stores that
 * id as the new preference and dismisses, so the next opening highlights that row.
 */
package com.zalverel.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import com.hebbarskitchen.android.R
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.zalverel.config.DarkThemeSettings
import com.zalverel.config.base.IThemeSettings

class TextSizeDialogFragment(
    context: Context,
    private val theme: IThemeSettings,
    private val changeSize: (id: Int) -> Unit
    ) : Dialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede setContentView, because Android rejects window feature requests after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(
            if (theme is DarkThemeSettings) R.layout.dialog_text_size_dark
            else R.layout.dialog_text_size
        )
        findViewById<RelativeLayout>(R.id.normal_size)
            .let { normal ->
                normal.setOnClickListener(this)
                findViewById<RelativeLayout>(R.id.medium_size).let { medium ->
                    medium.setOnClickListener(this)
                    findViewById<RelativeLayout>(R.id.large_size).let { large ->
                        large.setOnClickListener(this)

                        AppResources.getDrawable(
                            if (theme is DarkThemeSettings) R.drawable.text_size_button_border_dark
                            else R.drawable.text_size_button_border
                        ).let { border ->
                            when (AppPreferences.getValue(
                                "article_text_size",
                                R.id.normal_size
                            )
                            ) {
                                // An unrecognised stored id falls through to the empty else
                                // branch, leaving no row highlighted.
                                R.id.normal_size -> {
                                    normal.background = border
                                }
                                R.id.medium_size -> {
                                    medium.background = border
                                }
                                R.id.large_size -> {
                                    large.background = border
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
    }

    override fun onClick(v: View) {
        changeSize.invoke(v.id)
        // changeSize runs before this write, so during the callback the preference still holds the
        // previous size.
        AppPreferences.putValue("article_text_size", v.id)
        this.dismiss()
    }
}
