package com.zalverel.tools

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonParser
import com.zalverel.application.AppPreferences
import com.zalverel.application.BaseApplication

object CommonFunctions {

    private const val KEY_POSTS_PER_SESSION = "posts_per_session"

    /**
     * True when the active network is connected.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun hasInternet(): Boolean {
        val manager = BaseApplication.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Tells every open page that the session changed, so each reloads.
     */
    @JvmStatic
    fun updatingLoadedPages() {
        LocalBroadcastManager.getInstance(BaseApplication.getContext())
            .sendBroadcast(Intent("updated-auth-state"))
    }

    /**
     * Like updatingLoadedPages, but only the bottom tabs with these numbers reload. The numbers
     * are 1-based, as HomepageActivity numbers its tabs.
     */
    @JvmStatic
    fun updateBottomTabs(tabs: IntArray) {
        LocalBroadcastManager.getInstance(BaseApplication.getContext())
            .sendBroadcast(Intent("updated-auth-state").putExtra("TAB_NUMBER", tabs))
    }

    /**
     * The decoded "message" query parameter of an authorization-error URL, e.g.
     * "…?message=Please%20sign%20in" gives "Please sign in". When the parameter holds a JSON
     * object, its "message" member is returned instead.
     *
     * @throws IllegalStateException when the URL carries no message
     */
    @JvmStatic
    fun getJsonMessageFromUrl(url: String): String {
        val uri = Uri.parse(url)
        val message = if (uri.isHierarchical) uri.getQueryParameter("message") else null
        if (message.isNullOrEmpty()) {
            throw IllegalStateException("No message in $url")
        }
        return try {
            val json = JsonParser.parseString(message)
            val member = if (json.isJsonObject) json.asJsonObject.get("message") else null
            if (member != null && member.isJsonPrimitive) member.asString else message
        } catch (e: RuntimeException) {
            message
        }
    }

    /**
     * Counts an opened post. The count is kept until HomepageActivity reports and resets it at
     * the next start.
     */
    @JvmStatic
    fun addPostsPerSession() {
        AppPreferences.putValue(KEY_POSTS_PER_SESSION, getPostsPerSession() + 1)
    }

    @JvmStatic
    fun getPostsPerSession(): Int = AppPreferences.getValue(KEY_POSTS_PER_SESSION, 0)

    @JvmStatic
    fun resetPostsPerSession() {
        AppPreferences.putValue(KEY_POSTS_PER_SESSION, 0)
    }
}
