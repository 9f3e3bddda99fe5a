package com.zalverel.listener

/**
 * Told around the handling of a link to the site itself (opened in a new screen or loaded in
 * place). May be called from any thread the WebView uses.
 */
interface InternalLinkLoadingListener {
    fun onLoadingLinkStarted()
    fun onLoadingLinkFinished()
}
