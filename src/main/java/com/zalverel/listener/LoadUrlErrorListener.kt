package com.zalverel.listener

/**
 * Outcome of a page load in a WebView set up with a UrlWebViewClient.
 */
interface LoadUrlErrorListener {
    /** The page failed while the device has no connection; reason is the WebView's description. */
    fun onInternetError(reason: String)

    /** The page failed and a kept copy should be shown instead. */
    fun onAnotherError()

    /** The site answered 401 or 403 for the page at url. */
    fun onAuthorizationError(url: String)

    /** The page failed while online (network error, or an HTTP error status). */
    fun onLoadError(reason: String)

    /** The page finished loading without an error. */
    fun onLoadSuccessful()
}
