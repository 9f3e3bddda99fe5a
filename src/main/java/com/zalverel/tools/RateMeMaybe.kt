package com.zalverel.tools

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.hebbarskitchen.android.R
import com.zalverel.application.AppPreferences

/**
 * Asks for a store rating now and then: every run is counted, and on the third the dialog offers
 * "Rate", "Later" (ask again after three more runs) and "Never". After "Rate" or "Never" it is not
 * shown again.
 */
class RateMeMaybe private constructor(private val activity: Activity) {

    fun run() {
        if (AppPreferences.getValue(KEY_DONE, false)) return
        val runs = AppPreferences.getValue(KEY_RUNS, 0) + 1
        AppPreferences.putValue(KEY_RUNS, runs)
        if (runs < RUNS_BEFORE_PROMPT || activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_me_title)
            .setMessage(R.string.rate_me_message)
            .setPositiveButton(R.string.rate_me_rate) { _, _ ->
                AppPreferences.putValue(KEY_DONE, true)
                openStore()
            }
            .setNeutralButton(R.string.rate_me_later) { _, _ -> AppPreferences.putValue(KEY_RUNS, 0) }
            .setNegativeButton(R.string.rate_me_never) { _, _ -> AppPreferences.putValue(KEY_DONE, true) }
            .setOnCancelListener { AppPreferences.putValue(KEY_RUNS, 0) }
            .show()
    }

    private fun openStore() {
        try {
            val uri = Uri.parse("market://details?id=${activity.packageName}")
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.rate_me_no_play_store, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val KEY_RUNS = "rate_me_runs"
        private const val KEY_DONE = "rate_me_done"
        private const val RUNS_BEFORE_PROMPT = 3

        @JvmStatic
        fun create(activity: Activity): RateMeMaybe = RateMeMaybe(activity)
    }
}
