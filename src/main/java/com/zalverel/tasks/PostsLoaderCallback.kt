package com.zalverel.tasks

import com.zalverel.models.PostListItem

/**
 * Result of a PostsLoaderTask, delivered on the main thread.
 */
interface PostsLoaderCallback {
    /** The page had posts (never empty). */
    fun onLoadSuccessful(loadedPosts: MutableList<out PostListItem>)

    /** The site answered with an empty page. */
    fun onNoPosts()

    /** No endpoint, no answer, an error status or an unreadable answer. */
    fun onLoadFailed()
}
