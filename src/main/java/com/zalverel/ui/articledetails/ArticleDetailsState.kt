/*
 * States for the article details screen: loading, post loaded or failed, and the web view's
 * article and link load events.
 */
package com.zalverel.ui.articledetails

import com.zalverel.data.database.entity.PostEntity

sealed class ArticleDetailsState {
    object Loading: ArticleDetailsState()
    object ArticleLoadFinished: ArticleDetailsState()
    object ArticleLoadError: ArticleDetailsState()
    data class PostLoadedSuccessful(val post: PostEntity): ArticleDetailsState()
    object LinkLoadStarted: ArticleDetailsState()
    object LinkLoadFinished: ArticleDetailsState()
}
