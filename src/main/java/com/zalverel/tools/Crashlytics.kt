/*
 * Sends a caught exception to Firebase Crashlytics; if sending throws, only that failure's
 * non-null message goes to the Android error log.
 */
package com.zalverel.tools

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class Crashlytics {

    companion object {
        @JvmStatic
        fun logException(e: Exception) {
            try {
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (ex: Exception) {
                ex.message?.let { Log.e("Crashlytics log", it) }
            }
        }
    }
}
