/*
 * Enumerates the article states; InitSwipe and UpdateSwipe each carry a list of integer ids.
 */
package com.zalverel.ui.article

sealed class ArticleState {
    object StartLoading : ArticleState()
    object Loading : ArticleState()
    data class InitSwipe(val initList: List<Int>) : ArticleState()
    data class UpdateSwipe(val newList: List<Int>) : ArticleState()
}
