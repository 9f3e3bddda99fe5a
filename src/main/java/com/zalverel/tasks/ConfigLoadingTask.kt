package com.zalverel.tasks

import android.os.AsyncTask
import com.zalverel.application.AppPreferences
import com.zalverel.config.Config
import com.zalverel.interfaces.AllDataLoadingCallback
import com.zalverel.utils.SettingsUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Fetches the site's config. On success the JSON is kept (for starts without a connection), the
 * parsed config becomes current on the main thread, and the callback is told. A failed fetch or
 * an unreadable answer changes nothing and the callback is not called.
 */
class ConfigLoadingTask(private val callback: AllDataLoadingCallback?) : AsyncTask<Void, Void, Config?>() {

    override fun doInBackground(vararg params: Void?): Config? {
        return try {
            val request = Request.Builder().url(SettingsUtils.getConfigUrl()).build()
            val json = client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            } ?: return null
            val config = Config.fromJson(json)
            if (config != null) {
                AppPreferences.putValue(Config.PREFERENCE_KEY, json)
            }
            config
        } catch (e: Exception) {
            null
        }
    }

    override fun onPostExecute(config: Config?) {
        if (config == null) return
        Config.setInstance(config)
        callback?.onLoadedSuccessfully()
    }

    companion object {
        private val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}
