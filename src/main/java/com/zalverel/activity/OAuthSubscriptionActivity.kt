/*
 * Offers a sign-in screen with an OAuth login and a subscribe button. The forgotten-password and
 * registration links are hidden, the login button starts a Piano sign-in, and the result arrives
 * through the receiver inherited from BaseOAuthActivity. The subscribe button opens registration
 * and is styled from the login and subscription settings.
 */
package com.zalverel.activity

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.hebbarskitchen.android.R
import com.zalverel.application.BaseApplication
import com.zalverel.config.LoginSettings
import com.zalverel.config.SubscriptionSettings
import com.zalverel.tools.PianoClient
import com.zalverel.utils.Utils

class OAuthSubscriptionActivity : BaseOAuthActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.login_oauth).visibility = View.VISIBLE
        findViewById<View>(R.id.forgotten_password_text).visibility = View.GONE
        findViewById<View>(R.id.registration).visibility = View.GONE
        setupSubscribeButton()
        this.loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PianoClient.instance().signIn(false)
            }
        })
        // The receiver must be registered here in onCreate, because BaseOAuthActivity's onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(this.updatingOAuthState, IntentFilter("updated-oauth-state"))
    }

    private fun setupSubscribeButton() {
        // This value is used as the corner radius of the button background, not as a stroke width;
        // the stroke uses its own 2.0f value.
        val borderWidth: Float = Utils.pxFromDp(this, 8.0f)
        val button = findViewById<Button>(R.id.btn_subscribe)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@OAuthSubscriptionActivity.showRegistration(v)
            }
        })
        button.setText(SubscriptionSettings.instance().buttonTitle)
        // From Lollipop up, the button gets a rounded rectangle with fill and stroke, wrapped by
        // Utils.getBackgroundDrawable. Older versions get a flat submit-button color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val buttonBackgroundDrawable = GradientDrawable()
            buttonBackgroundDrawable.shape = GradientDrawable.RECTANGLE
            // There are eight values: an x and a y radius for each of the four corners. All are
            // equal, so every corner is rounded the same.
            buttonBackgroundDrawable.cornerRadii = floatArrayOf(
                borderWidth,
                borderWidth,
                borderWidth,
                borderWidth,
                borderWidth,
                borderWidth,
                borderWidth,
                borderWidth
            )
            // White is the fallback color when a setting can't be parsed. It is also used for the
            // stroke and text colors.
            buttonBackgroundDrawable.setColor(
                Utils.safeParseColor(
                    LoginSettings.instance().backgroundColor,
                    Color.WHITE
                )
            )
            buttonBackgroundDrawable.setStroke(
                Utils.dpToPx(BaseApplication.getContext(), 2.0f),
                Utils.safeParseColor(LoginSettings.instance().linksColor, Color.WHITE)
            )
            button.background = Utils.getBackgroundDrawable(
                Utils.safeParseColor(LoginSettings.instance().backgroundColor, Color.WHITE),
                buttonBackgroundDrawable
            )
        } else {
            button.setBackgroundColor(
                Utils.safeParseColor(
                    LoginSettings.instance().submitButtonBackgroundColor,
                    Color.WHITE
                )
            )
        }
        // The text color is set on every version, and it uses linksColor just like the stroke.
        button.setTextColor(Utils.safeParseColor(LoginSettings.instance().linksColor, Color.WHITE))
    }
}
