/*
 * Shows the registration web page in one fragment and leaves the screen when that page reports a
 * close or login action. onCreate builds a WebEndpointFragment for the registration URL, puts it
 * in the container synchronously, then tints the status bar. On a "login" action, each supplied
 * cookie is written for the root URL through CookieManager, and cookiesSuccess counts the
 * callbacks as they arrive. Only once that count matches the number of cookies does the code mark
 * registration, store the token header, refresh loaded pages and close.
 */
package com.zalverel.activity

import android.os.Bundle
import android.webkit.CookieManager
import androidx.appcompat.app.AppCompatActivity
import com.hebbarskitchen.android.R
import com.zalverel.application.AppResources
import com.zalverel.config.type.NavigationType
import com.zalverel.fragment.EndpointFragmentFactory
import com.zalverel.listener.NativeFunctionsListenerAdapter
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.ui.endpoint.WebEndpointFragment
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ToolbarUtils

class RegistrationActivity : AppCompatActivity(), NativeFunctionsListenerAdapter {

    /**
     * Gets one entry per setCookie callback, whether that cookie was stored or not; only the
     * list's size is checked, never its values.
     */
    private val cookiesSuccess = mutableListOf<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registation)

        initialWebView()
        ToolbarUtils.changeStatusBarColor(this)
    }

    private fun initialWebView() {
        val selectedFragment = EndpointFragmentFactory.getFragment(
            NavigationType.LINK,
            SettingsUtils.getRegistrationUrl(),
            this
        ) as WebEndpointFragment

        // commitNow applies the replace at once, so the fragment is attached before onCreate goes
        // on to tint the status bar.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, selectedFragment)
            .commitNow()
    }

    /**
     * Finishes the activity outright, with a slide-out animation.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
    }

    /**
     * Any action other than "close_screen" is ignored; the later overridePendingTransition(0, 0)
     * replaces the slide animation that onBackPressed set.
     */
    override fun onHandleButton(action: String) {
        if (action == "close_screen") {
            onBackPressed()
            overridePendingTransition(0, 0)
        }
    }

    override fun onHandleSubscriptionButton(subscriptionId: String, registration: Boolean) {
        overridePendingTransition(0, 0)
    }

    /**
     * With three cookies, three callbacks arrive and the third brings the size to 3, which
     * triggers completion. A null cookies array skips everything, and an empty one never completes
     * because no callback runs.
     */
    override fun onHandleAction(action: String?, cookies: Array<String>?, token: String?) {
        if (action == "login") {
            val rootUrl = AppResources.getString(R.string.root_url)
            cookies?.let {
                for (cookie in cookies) {
                    CookieManager.getInstance().setCookie(rootUrl, cookie) { success ->
                        cookiesSuccess.add(success)
                        // Finish once every cookie has reported back
                        if (cookiesSuccess.size == cookies.size) {
                            AuthorizeFunctions.setRegistrationState(true)
                            AuthorizeFunctions.setAuthorizationHeader(token)
                            CommonFunctions.updatingLoadedPages()
                            onBackPressed()
                            overridePendingTransition(0, 0)
                        }
                    }
                }
            }
        }
    }
}
