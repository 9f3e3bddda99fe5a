package com.zalverel.ui.article

import androidx.lifecycle.viewModelScope
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.data.repository.PostRepository
import com.zalverel.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch

class ArticleViewModel(
    private val repo: PostRepository
) : BaseViewModel<ArticleState>(ArticleState.Loading) {
    private val loadedPosts = mutableListOf<PostEntity>()
    internal val postsIds: MutableList<Int> = mutableListOf()

    /**
     * Fetches the post and records its id together with the ids of its neighbouring posts.
     */
    fun fetchMainArticle(postId: Int, categories: String) {
        emitState(ArticleState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            repo.fetchPostBy(
                postId,
                categories
            ).catch {
                // If the fetch fails, the requested id is still recorded so swiping can show it.
                runAndEmitState(
                    {
                        postsIds.add(postId)
                    }, ArticleState.InitSwipe(postsIds)
                )
            }.collect {
                runAndEmitState(
                    {
                        // The order is next, current, previous: the next-post side grows at index
                        // 0 and the previous side at the end.
                        it.swipe?.nextPostId?.let { postsIds.add(it) }
                        postsIds.add(postId)
                        it.swipe?.prevPostId?.let { postsIds.add(it) }
                    }, ArticleState.InitSwipe(postsIds)
                )
            }
        }
    }

    /**
     * Extends the swipe list with the neighbours of a post that sits at either end of it.
     */
    fun addNextLastArticles(post: PostEntity) {
        var hasAdded = false
        // postsIds must not be empty, since last() and first() throw. Only a post at an end
        // extends that end.
        if (post.postId == postsIds.last() && !postsIds.contains(post.swipe?.prevPostId)) {
            hasAdded = post.swipe?.prevPostId?.let {
                postsIds.add(it)
                true
            } ?: false
        }
        if (post.postId == postsIds.first() && !postsIds.contains(post.swipe?.nextPostId)) {
            // Falling back to hasAdded keeps a true from the previous-side branch when nextPostId
            // is null.
            hasAdded = post.swipe?.nextPostId?.let {
                postsIds.add(0, it)
                true
            } ?: hasAdded
        }
        if (hasAdded)
            // The state holds postsIds itself, not a copy.
            emitState(ArticleState.UpdateSwipe(postsIds))
    }

    /**
     * Returns the loaded post with the given id, or null if there is none.
     */
    fun getPostEntityById(postId: Int) = loadedPosts.firstOrNull { it.postId == postId }

    /**
     * Adds the post to the loaded posts unless one with the same id is already there.
     */
    fun addPostToLoaded(post: PostEntity) {
        if (loadedPosts.firstOrNull { it.postId == post.postId } == null) {
            loadedPosts.add(post)
        }
    }
}
