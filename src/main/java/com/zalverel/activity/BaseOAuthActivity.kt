/*
 * Shows the outcome of an OAuth sign-in. A shared receiver listens for a broadcast carrying a
 * "granted" flag, then either closes the screen with a positive result or shows one of two error
 * dialogs. Subclasses register updatingOAuthState themselves, and onDestroy unregisters it, so the
 * receiver lives only as long as the activity.
 */
package com.zalverel.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.hebbarskitchen.android.R
import com.zalverel.application.AppResources
import com.zalverel.config.AppSettings
import com.zalverel.tools.AuthorizeFunctions

open class BaseOAuthActivity : BaseLoginActivity() {
    /**
     * Intents without a "granted" extra are ignored. A value of true closes the screen at once. A
     * value of false picks the Piano dialog when the piano_plans_with_access array has at least
     * one entry, and the generic OAuth dialog when that array is empty.
     */
    protected val updatingOAuthState: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("granted")) {
                if (intent.getBooleanExtra("granted", false)) {
                    this@BaseOAuthActivity.closeWithPositiveResult(true)
                    return
                }
                val pianoRules: Array<String> =
                    context.getResources().getStringArray(R.array.piano_plans_with_access)
                if (pianoRules.size > 0) {
                    this@BaseOAuthActivity.showPianoErrorMessage()
                } else {
                    this@BaseOAuthActivity.showOauthErrorMessage()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingOAuthState)
    }

    protected fun showOauthErrorMessage() {
        val titleString: String? = AppResources.getString(R.string.oauth_login_failed_title)
        val msgString: String? =
            AppResources.getString(R.string.oauth_login_failed_msg, AppSettings.instance().contactEmail)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(titleString)
        builder.setMessage(msgString)
        // A null listener means OK only dismisses the dialog and leaves the user on this screen.
        builder.setPositiveButton(R.string.btn_ok, null)
        builder.create().show()
    }

    protected fun showPianoErrorMessage() {
        val titleString: String? = AppResources.getString(R.string.oauth_login_failed_title)
        val msgString: String = getResources().getString(R.string.piano_invalid_plan_error)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(titleString)
        builder.setMessage(msgString)
        // Unlike the OAuth dialog, OK here does more than dismiss: it starts the logout process.
        builder.setPositiveButton(
            R.string.btn_ok,
            DialogInterface.OnClickListener { dialogInterface, i ->
                AuthorizeFunctions.authorizationLogoutCompleteProcess()
            })
        builder.create().show()
    }
}
