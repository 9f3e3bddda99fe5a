/*
 * Lets JavaScript in an MLWebView call into the app by exposing methods marked
 * @JavascriptInterface. Each call hands the page's string arguments to one of three things: an
 * activity launch, a local broadcast, or a shared helper such as CartSettings, AuthorizeFunctions
 * or CommonFunctions. Button and action calls first map their action string to the private
 * ActionType enum, then branch on it. Actions the enum does not handle go to the optional
 * listener, and nothing happens when it is null. Work that touches the WebView or starts an
 * article is posted to the WebView's thread.
 */
package com.zalverel.webview.interfaces

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalverel.activity.BaseLoginActivity
import com.zalverel.activity.LoginActivity
import com.zalverel.activity.OAuthActivity
import com.zalverel.activity.OAuthSubscriptionActivity
import com.zalverel.activity.PayWallActivity
import com.zalverel.activity.RegistrationActivity
import com.zalverel.application.BaseApplication
import com.zalverel.config.LoginSettings
import com.zalverel.config.type.LoginType
import com.zalverel.config.type.OpeningMethod
import com.zalverel.listener.NativeFunctionsListener
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.utils.CartSettings
import com.zalverel.utils.LinkUtil
import com.zalverel.webview.MLWebView

class NativeFunctionsInterface(
    private val webView: MLWebView,
    private val context: Context,
    private val listener: NativeFunctionsListener?
) {
    @JavascriptInterface
    fun handlePost(id: String?) {
        // The check rejects any id containing the text "null". This covers the string JavaScript
        // produces when it stringifies a null or undefined value.
        if (id != null && !id.contains("null")) {
            // JavascriptInterface methods run on a WebView background thread, so posting moves the
            // activity start onto the view's UI thread.
            webView.post {
                val options = ArticleOptions(id.toInt(), "")
                ArticleActivity.startActivity(context, options)
            }
        }
    }

    @JavascriptInterface
    fun handlePost(id: String?, categories: String?) {
        if (id != null && !id.contains("null")) {
            webView.post {
                // Works the same as the one-argument overload, except that categories is passed
                // through; a null categories becomes an empty string.
                val options = ArticleOptions(id.toInt(), categories ?: "")
                ArticleActivity.startActivity(context, options)
            }
        }
    }

    @JavascriptInterface
    fun setMLCommenter(headers: String?) {
        // The headers are stored even when they are null or empty, but the
        // "updated-comments-state" broadcast is sent only for a non-empty value.
        AuthorizeFunctions.setCommentsHeaders(headers)
        if (headers.isNullOrEmpty()) {
            return
        }
        val intent = Intent("updated-comments-state")
        LocalBroadcastManager.getInstance(BaseApplication.getContext())
            .sendBroadcast(intent)
    }

    @JavascriptInterface
    fun handleLink(link: String?, title: String?, type: String?) {
        // A clear-cart link empties the cart and broadcasts "should-close-activity". The link is
        // still opened below if its type matches.
        if (LinkUtil.isClearCart(link)) {
            CartSettings.clearCart()
            val intent = Intent("should-close-activity")
            LocalBroadcastManager.getInstance(BaseApplication.getContext())
                .sendBroadcast(intent)
        }

        // A null or unrecognised type matches no branch, so the link is not opened.
        when (OpeningMethod.fromString(type)) {
            OpeningMethod.NATIVE -> LinkUtil.openInNativeBrowser(context, link, title)
            OpeningMethod.INTERNAL -> LinkUtil.openInCustomTab(context, link)
            OpeningMethod.EXTERNAL -> LinkUtil.openInBrowser(context, link)
            else -> {}
        }
    }

    /**
     * Maps the page's action strings to cases. toString returns the string value, and fromString
     * compares against it ignoring case. For example, "LOGIN" gives LOGIN, while null or "logout"
     * gives ANOTHER.
     */
    private enum class ActionType(private val value: String) {
        SUBSCRIPTION("subscription_screen"),
        PURCHASE("in_app_purchase"),
        LOGIN("login"),
        REGISTRATION("registation"),
        ANOTHER("another");

        override fun toString(): String {
            return value
        }

        companion object {
            fun fromString(value: String?): ActionType {
                for (type in entries) {
                    if (type.toString().equals(value, ignoreCase = true)) {
                        return type
                    }
                }
                return ANOTHER
            }
        }
    }

    @JavascriptInterface
    fun handleButton(action: String?, purchaseId: String?, url: String?) {
        when (ActionType.fromString(action)) {
            ActionType.SUBSCRIPTION -> {
                // The tracker receives the raw action string as the page sent it.
                EventsTracker.getTracker().trackSubscribeClickAction(action)
                val intent = Intent(context, PayWallActivity::class.java)
                intent.putExtra(PayWallActivity.URL_EXTRA, url)
                context.startActivity(intent)
            }

            ActionType.REGISTRATION -> {
                val intent = Intent(context, RegistrationActivity::class.java)
                context.startActivity(intent)
            }

            ActionType.PURCHASE -> {
                EventsTracker.getTracker().trackSubscribeClickAction(action)
                // A purchase reaches the listener only with a non-empty purchaseId, and always
                // with false as the second argument.
                if (!purchaseId.isNullOrEmpty()) {
                    listener?.onHandleSubscriptionButton(purchaseId, false)
                }
            }

            ActionType.LOGIN -> {
                // The login screen depends on the configured LoginType; any other type falls back
                // to LoginActivity. EXTRA_CAN_BACK is set to true in every case.
                val intent = when (LoginSettings.instance().type) {
                    LoginType.OAUTH -> Intent(context, OAuthActivity::class.java)
                    LoginType.OAUTH_SUBSCRIPTION -> Intent(context, OAuthSubscriptionActivity::class.java)
                    else -> Intent(context, LoginActivity::class.java)
                }
                intent.putExtra(BaseLoginActivity.EXTRA_CAN_BACK, true)
                context.startActivity(intent)
            }

            else -> {
                // Any action string not matched by ActionType is forwarded unchanged, so app code
                // receives custom actions; null or empty ones are dropped.
                if (!action.isNullOrEmpty()) {
                    listener?.onHandleButton(action)
                }
            }
        }
    }

    @JavascriptInterface
    fun handleButton(action: String?, purchaseId: String?, url: String?, registration: String?) {
        // This four-argument overload acts only on purchases. registration.toBoolean() is true
        // only for "true" in any case, so "yes" gives false.
        when (ActionType.fromString(action)) {
            ActionType.PURCHASE -> {
                EventsTracker.getTracker().trackSubscribeClickAction(action)
                if (!purchaseId.isNullOrEmpty() && !registration.isNullOrEmpty()) {
                    listener?.onHandleSubscriptionButton(
                        purchaseId,
                        registration.toBoolean()
                    )
                }
            }

            else -> {}
        }
    }

    @JavascriptInterface
    fun handleAction(action: String?, value: String?) {
        when (ActionType.fromString(action)) {
            ActionType.LOGIN -> {
                // The LOGIN branch is reached only for a non-null match, so this check mainly
                // narrows action to a non-null String for the listener.
                if (!action.isNullOrEmpty()) {
                    listener?.onHandleAction(action, value)
                }
            }

            else -> Log.d(
                NativeFunctionsInterface::class.java.simpleName,
                "There is no action handler"
            )
        }
    }

    @JavascriptInterface
    fun handleAction(action: String?, cookie: Array<String?>?, token: String?) {
        when (ActionType.fromString(action)) {
            ActionType.LOGIN -> {
                // Unlike the other overload, this passes action, the cookie array and token
                // through without checks.
                listener?.onHandleAction(action, cookie, token)
            }

            else -> Log.d(
                NativeFunctionsInterface::class.java.simpleName,
                "There is no action handler"
            )
        }
    }

    @JavascriptInterface
    fun reloadWebview() {
        webView.post {
            // Reloads only when CommonFunctions reports a connection. clearCache(true) also drops
            // disk-cached files before the current URL is loaded again, and a null URL skips the
            // reload.
            if (CommonFunctions.hasInternet()) {
                webView.clearCache(true)
                webView.url?.let { webView.loadUrl(it) }
            }
        }
    }

    @JavascriptInterface
    fun reloadTabs(tabs: Array<String>?) {
        // A null array refreshes the loaded pages. Otherwise each string is parsed as a tab index,
        // so ["0","2"] becomes [0, 2].
        if (tabs == null) {
            CommonFunctions.updatingLoadedPages()
        } else {
            val indexes = tabs.map { it.toInt() }.toIntArray()
            CommonFunctions.updateBottomTabs(indexes)
        }
    }

    @JavascriptInterface
    fun syncCart(number: Int) {
        // The count from the page is passed on without bounds checks.
        CartSettings.changeCartItemsNumber(number)
    }

    @JavascriptInterface
    fun startCheckout() {
        CartSettings.startCheckout(context)
    }

    companion object {
        /**
         * The name string for this bridge object.
         */
        const val INTERFACE_NAME: String = "nativeFunctions"
    }
}
