/*
 * Wraps post lookups in a cold flow that checks the local table first, calls the API only on a
 * miss and stores what it fetched; the table can also be wiped.
 */
package com.zalverel.data.datasource

import com.zalverel.data.database.dao.PostDao
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.data.database.entity.toEntity
import com.zalverel.data.utils.postRequest
import com.zalverel.network.ZalverelAPI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PostDataSource(private val dao: PostDao, private val api: ZalverelAPI) {

    /**
     * Each collection runs the lookup anew, and a null API result throws inside the flow.
     */
    fun fetchPostBy(id: Int, categories: String): Flow<PostEntity> = flow {
        val data = postRequest(
            mapper = { it.toEntity(categories) },
            database = { dao.getPostBy(id, categories) },
            network = { api.getPostBy(id, categories) },
            saveResult = { dao.insert(it) })
        emit(data)
    }

    suspend fun nukePostsTable() {
        dao.nukeTable()
    }

}
