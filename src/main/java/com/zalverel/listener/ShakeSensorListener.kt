/*
 * getShakeListener creates the single instance and registers it with the accelerometer, and each
 * reading then goes to onSensorChanged, which turns a strong enough shake into showDialog.
 * showDialog shows over an activity now or waits for the next one to resume. The dialog's OK
 * button hands the typed text to saveUrl. lastShakeTime and dialog are the state kept between
 * calls.
 */
package com.zalverel.listener

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.widget.EditText

import com.hebbarskitchen.android.R
import com.zalverel.activity.SplashScreenActivity
import com.zalverel.application.AppPreferences
import com.zalverel.application.BaseApplication

import kotlin.math.sqrt

/**
 * Demo mode: a shake of the device (or showDialog) asks for the site's address, keeps it as the
 * "appetizer_url" preference and restarts the app from the splash screen with it.
 */
class ShakeSensorListener private constructor() : SensorEventListener {

    /**
     * Elapsed realtime of the last accepted shake; starting at 0 lets the first strong shake
     * through.
     */
    private var lastShakeTime = 0L
    /**
     * The dialog now on screen, if any; show returns early while it is showing, and dismissal sets
     * it back to null.
     */
    private var dialog: AlertDialog? = null

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // Acceleration magnitude in units of gravity: a device at rest reads about (0, 0, 9.81),
        // giving 1.0, so a shake must exceed about 24.5 m/s² to pass 2.5.
        val gForce = sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH
        val now = SystemClock.elapsedRealtime()
        // The interval keeps the many readings of one shake from opening the dialog more than once
        // per second.
        if (gForce > SHAKE_THRESHOLD_G && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            lastShakeTime = now
            showDialog(null)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Shows the dialog over the given activity, or over the activity in the foreground. With none
     * (e.g. called from an activity's onCreate), it shows over the next activity that resumes.
     */
    fun showDialog(context: Context?) {
        // A context that is not an activity, or null, falls back to the foreground activity.
        val activity = context as? Activity ?: BaseApplication.getCurrentActivity()
        if (activity != null && !activity.isFinishing) {
            show(activity)
        } else {
            showOnNextResume()
        }
    }

    private fun show(activity: Activity) {
        if (dialog?.isShowing == true) return
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            hint = activity.getString(R.string.shake_dialog_hint)
            // Pre-filled with the saved address, or empty when none is kept.
            setText(AppPreferences.getValue(URL_KEY, ""))
        }
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.shake_dialog_title)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                saveUrl(activity, input.text.toString())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { dialog = null }
            .show()
    }

    private fun saveUrl(activity: Activity, text: String) {
        var url = text.trim()
        // Blank input is ignored: nothing is saved and the app is not restarted.
        if (url.isEmpty()) return
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://$url"
        }
        AppPreferences.putValue(URL_KEY, url)
        // Clearing the task leaves the splash screen as the only activity, so the app starts over
        // from it.
        activity.startActivity(Intent(activity, SplashScreenActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

    private fun showOnNextResume() {
        // Without an application instance, the dialog is simply not shown.
        val application = BaseApplication.getInstance() ?: return
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Unregistering first makes the callback fire once, on whichever activity resumes
                // next.
                application.unregisterActivityLifecycleCallbacks(this)
                show(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        private const val URL_KEY = "appetizer_url"
        private const val SHAKE_THRESHOLD_G = 2.5f
        private const val SHAKE_INTERVAL_MS = 1000L

        private var instance: ShakeSensorListener? = null

        /** The one listener; the first call registers it for the accelerometer. */
        @JvmStatic
        fun getShakeListener(): ShakeSensorListener {
            // Later calls return the same listener without registering it again.
            instance?.let { return it }
            val listener = ShakeSensorListener()
            instance = listener
            val sensorManager =
                BaseApplication.getContext().getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                sensorManager.registerListener(listener, it, SensorManager.SENSOR_DELAY_UI)
            }
            return listener
        }
    }
}
