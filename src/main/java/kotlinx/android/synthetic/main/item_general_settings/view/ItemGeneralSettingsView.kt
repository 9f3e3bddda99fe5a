package kotlinx.android.synthetic.main.item_general_settings.view

import android.view.View
import android.widget.TextView

import com.hebbarskitchen.android.R

/*
 * Views of res/layout/item_general_settings.xml, named as their ids, looked up under a View
 * (`itemView.label`).
 */

@Suppress("UNCHECKED_CAST")
private fun <T> View.findView(id: Int): T = findViewById<View>(id) as T

val View.label: TextView get() = findView(R.id.label)

val View.separator: View get() = findView(R.id.separator)
