/*
 * Turns repository results and web view callbacks into ArticleDetailsState values pushed through
 * BaseViewModel's emitState. A fetch first emits Loading, then collects the repository flow on the
 * IO dispatcher inside viewModelScope.
 */
package com.zalverel.ui.articledetails

import androidx.lifecycle.viewModelScope

import com.zalverel.data.repository.PostRepository
import com.zalverel.ui.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch

class ArticleDetailsViewModel(
        private val repo: PostRepository
): BaseViewModel<ArticleDetailsState>(ArticleDetailsState.Loading) {

    /**
     * Passed to ArticleWebView.initWebView so that web view load events become screen states.
     */
    val webViewListener = object : ArticleWebView.WebViewListenerAdapter {
        override fun onLinkLoadStarted() {
            emitState(ArticleDetailsState.LinkLoadStarted)
        }

        override fun onLinkLoadFinished() {
            emitState(ArticleDetailsState.LinkLoadFinished)
        }

        override fun onArticleLoadFinished() {
            emitState(ArticleDetailsState.ArticleLoadFinished)
        }
    }

    fun fetchArticle(postId: Int, categories: String) {
        emitState(ArticleDetailsState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            // Each post the flow emits becomes a PostLoadedSuccessful state; an upstream exception
            // emits ArticleLoadError once and ends collection.
            repo.fetchPostBy(postId, categories)
                    .catch { emitState(ArticleDetailsState.ArticleLoadError) }
                    .collect { emitState(ArticleDetailsState.PostLoadedSuccessful(it)) }
        }
    }

    suspend fun clearPosts() {
        repo.clearPosts()
    }
}
