package com.zalverel.tasks

import android.os.AsyncTask

import com.zalverel.application.BaseApplication
import com.zalverel.tools.AuthorizeFunctions

import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Keeps web pages for offline use, one file per navigation type and URL in the app's files dir.
 * Without a callback it fetches the URL (through AuthorizeFunctions.updateLinkIfNeeded) and keeps
 * the HTML when the site answered with success; a failed fetch keeps the old copy. With a
 * callback it only reads the kept copy and reports it (onCacheReceived) or its absence
 * (onCacheFailed).
 */
class CashedDataSyncTask(
    private val type: String,
    private val url: String,
    private val callback: LoadCacheTaskResultCallback?
) : AsyncTask<Void?, Void?, String?>() {

    override fun doInBackground(vararg params: Void?): String? {
        val file = cacheFile(type, url)
        return try {
            if (callback != null) {
                if (file.isFile) file.readText() else null
            } else {
                fetch()?.also { html ->
                    file.parentFile?.mkdirs()
                    val temp = File(file.path + ".tmp")
                    temp.writeText(html)
                    temp.renameTo(file)
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    override fun onPostExecute(result: String?) {
        val callback = callback ?: return
        if (result != null) callback.onCacheReceived(result) else callback.onCacheFailed()
    }

    private fun fetch(): String? {
        val request = Request.Builder().url(AuthorizeFunctions.updateLinkIfNeeded(url)).build()
        return client.newCall(request).execute().use { response ->
            if (response.isSuccessful) response.body?.string() else null
        }?.takeIf { it.isNotEmpty() }
    }

    companion object {
        private const val CACHE_DIR = "page_cache"

        private val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        /** File name: SHA-256 of type + "|" + url. */
        private fun cacheFile(type: String, url: String): File {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("$type|$url".toByteArray(Charsets.UTF_8))
            val name = digest.joinToString("") { "%02x".format(it) }
            return File(File(BaseApplication.getContext().filesDir, CACHE_DIR), "$name.html")
        }
    }
}
