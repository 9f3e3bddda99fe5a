/*
 * Passes post fetching and cache clearing straight to PostDataSource, with no caching or
 * transformation of its own.
 */
package com.zalverel.data.repository

import com.zalverel.data.database.entity.PostEntity
import com.zalverel.data.datasource.PostDataSource
import kotlinx.coroutines.flow.Flow

class PostRepository(private val dataSource: PostDataSource) {

    fun fetchPostBy(postId: Int, categories: String): Flow<PostEntity> =
        dataSource.fetchPostBy(postId, categories)

    suspend fun clearPosts() {
        dataSource.nukePostsTable()
    }
}
