package com.zalverel.listener

import android.os.AsyncTask
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.zalverel.models.PostListItem
import com.zalverel.tasks.PostsLoaderCallback
import com.zalverel.tasks.PostsLoaderTask
import com.zalverel.tools.UiLocker

/**
 * Loads the endpoint's next page when the list is scrolled near its end. totalItems is the
 * number of posts the first load gave, which is also taken as the page size; the next page is
 * computed from the posts loaded so far. While a page loads, loadingMore shows and the UI is
 * locked. An empty page (or one shorter than the page size) ends the paging.
 */
class ListPostRecyclerScrollListener(
    totalItems: Int,
    private val layoutManager: StaggeredGridLayoutManager?,
    private val endpoint: String?,
    private val loadingMore: ProgressBar,
    private val uiLocker: UiLocker,
    private val onMore: (Collection<PostListItem>) -> Unit
) : RecyclerView.OnScrollListener() {

    private val pageSize = if (totalItems > 0) totalItems else DEFAULT_PAGE_SIZE
    private var loadedItems = totalItems
    private var loading = false
    private var finished = endpoint == null

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A layout pass reports dy 0 (as when the list is emptied for a new load): not a scroll.
        if (loading || finished || dy <= 0) return
        val manager = layoutManager ?: return
        val lastVisible = manager.findLastVisibleItemPositions(null).maxOrNull() ?: return
        if (lastVisible >= manager.itemCount - VISIBLE_THRESHOLD) {
            loadNextPage()
        }
    }

    private fun loadNextPage() {
        loading = true
        uiLocker.lockUI()
        loadingMore.visibility = View.VISIBLE
        val page = (loadedItems + pageSize - 1) / pageSize + 1
        PostsLoaderTask(object : PostsLoaderCallback {
            override fun onLoadSuccessful(loadedPosts: MutableList<out PostListItem>) {
                loadedItems += loadedPosts.size
                if (loadedPosts.size < pageSize) finished = true
                onMore(loadedPosts)
                loadFinished()
            }

            override fun onNoPosts() {
                finished = true
                loadFinished()
            }

            // A failed page is tried again on the next scroll.
            override fun onLoadFailed() {
                loadFinished()
            }
        }, endpoint, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun loadFinished() {
        loading = false
        loadingMore.visibility = View.GONE
        uiLocker.unlockUI()
    }

    companion object {
        /** The site's page size, used when the first load's count is unknown. */
        private const val DEFAULT_PAGE_SIZE = 10

        /** How close to the last item (in list positions) the next page is asked for. */
        private const val VISIBLE_THRESHOLD = 2
    }
}
