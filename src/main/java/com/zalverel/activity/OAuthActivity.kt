/*
 * Runs a Piano sign-in without the login form. It colors the background from login settings, hides
 * the form, registers the shared OAuth receiver and then starts sign-in, so BaseOAuthActivity
 * handles the result.
 */
package com.zalverel.activity

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.hebbarskitchen.android.R
import com.zalverel.config.LoginSettings
import com.zalverel.tools.PianoClient

class OAuthActivity : BaseOAuthActivity() {
    /**
     * Back finishes this activity and those below it with the same affinity, rather than returning
     * to an earlier screen.
     */
    override fun onBackPressed() {
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.login_background).setBackground(
            ColorDrawable(
                Color.parseColor(
                    LoginSettings.instance().backgroundColor
                )
            )
        )
        findViewById<View>(com.zalverel.android.hebbarskitchen.R.id.login_form).visibility = View.GONE
        // The receiver is registered before signIn so that a result broadcast sent right away is
        // not missed.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(this.updatingOAuthState, IntentFilter("updated-oauth-state"))
        PianoClient.instance().signIn(true)
    }
}
