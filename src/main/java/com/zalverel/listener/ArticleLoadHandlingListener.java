package com.zalverel.listener;

/**
 * Load events of a ZalverelWebViewClient. Every method has an empty default body, so an
 * implementer overrides only the events it shows: the article screen uses the link/article
 * names, the web endpoint screen the url-handling names; the client reports both.
 */
public interface ArticleLoadHandlingListener {

    /** A page started loading in the WebView. */
    default void onLinkLoadStarted() {
    }

    /** A page finished loading in the WebView. */
    default void onLinkLoadFinished() {
    }

    /** A page finished loading in the WebView (reported before onLinkLoadFinished). */
    default void onArticleLoadFinished() {
    }

    /** Same moment as onArticleLoadFinished. */
    default void onArticleLoaded() {
    }

    /** Same moment as onLinkLoadStarted. */
    default void onUrlHandlingStarted() {
    }

    /** Same moment as onLinkLoadFinished. */
    default void onUrlHandlingFinished() {
    }
}
