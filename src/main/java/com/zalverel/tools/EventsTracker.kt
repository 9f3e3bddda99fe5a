package com.zalverel.tools

import android.util.Log
import com.zalverel.application.AppPreferences
import com.zalverel.config.model.Navigation
import com.zalverel.data.database.entity.PostEntity

/**
 * The app's analytics events. The analytics service is stood in for by the log: each event is one
 * `Log.d("EventsTracker", "<event> …")` line. Nothing is recorded while the user has turned
 * analytics off in the privacy settings ("privacy_analytics").
 */
class EventsTracker private constructor() {

    /**
     * Where a banner sits.
     */
    enum class AdPosition {
        BANNER_HOMEPAGE_BOTTOM,
        BANNER_HOMEPAGE_TOP
    }

    fun trackFavorites(action: String, post: PostEntity) {
        track("favorites", "action=$action post_id=${post.postId} title=${post.title}")
    }

    fun trackListOpen(item: Navigation) {
        track("list_open", "label=${item.label} endpoint=${item.endpointUrl}")
    }

    fun trackPostOpen(post: PostEntity) {
        track("post_open", "post_id=${post.postId} title=${post.title}")
    }

    fun trackPostOpenCount(count: Int) {
        track("post_open_count", "count=$count")
    }

    fun trackPostShare(post: PostEntity) {
        track("post_share", "post_id=${post.postId} title=${post.title}")
    }

    fun trackPurchaseIdAction(purchaseId: String) {
        track("purchase_id", "purchase_id=$purchaseId")
    }

    fun trackSearch(query: String?) {
        track("search", "query=$query")
    }

    fun trackSettingsAction(action: String) {
        track("settings", "action=$action")
    }

    fun trackSubscribeClickAction(action: String?) {
        track("subscribe_click", "action=$action")
    }

    private fun track(event: String, details: String) {
        if (!AppPreferences.getValue("privacy_analytics", true)) return
        Log.d(TAG, "$event $details")
    }

    companion object {
        private const val TAG = "EventsTracker"
        private val tracker = EventsTracker()

        @JvmStatic
        fun getTracker(): EventsTracker = tracker
    }
}
