package com.zalverel.tasks

/**
 * Result of a CashedDataSyncTask read, delivered on the main thread.
 */
interface LoadCacheTaskResultCallback {
    /** The kept HTML of the page. */
    fun onCacheReceived(data: String)

    /** No copy of the page is kept. */
    fun onCacheFailed()
}
