package com.zalverel.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.zalverel.data.database.entity.PostEntity

@Dao
interface PostDao {

    /**
     * The cached post with this post id and categories, or null if none is stored.
     */
    @Query("SELECT * FROM posts WHERE postId = :id AND categories = :categories LIMIT 1")
    suspend fun getPostBy(id: Int, categories: String): PostEntity?

    @Insert
    suspend fun insert(post: PostEntity)

    @Query("DELETE FROM posts")
    suspend fun nukeTable()
}
