package kotlinx.android.synthetic.main.fragment_article

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.hebbarskitchen.android.R
import com.zalverel.ui.articledetails.ArticleWebView

/*
 * Views of res/layout/fragment_article.xml, named as their ids, looked up in the fragment's view.
 *
 * Like the compiler plugin these stand in for, a lookup after the view is gone (onDestroy) gives
 * null even though the type is not nullable, so the fragment's `webView != null` checks still
 * hold: findView's type parameter is unbounded, so no null check is compiled into the cast.
 */

@Suppress("UNCHECKED_CAST")
private fun <T> Fragment.findView(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.webView: ArticleWebView get() = findView(R.id.webView)

val Fragment.linkProgressBar: ProgressBar get() = findView(R.id.linkProgressBar)

val Fragment.errorLayout: RelativeLayout get() = findView(R.id.errorLayout)

val Fragment.topAdBanner: LinearLayout get() = findView(R.id.topAdBanner)

val Fragment.bottomAdBanner: LinearLayout get() = findView(R.id.bottomAdBanner)

val Fragment.linearLayout: LinearLayout get() = findView(R.id.linearLayout)

val Fragment.contentView: RelativeLayout get() = findView(R.id.contentView)
