package com.zalverel.interfaces

/** Told on the main thread once the site's config is loaded. */
interface AllDataLoadingCallback {
    fun onLoadedSuccessfully()
}
