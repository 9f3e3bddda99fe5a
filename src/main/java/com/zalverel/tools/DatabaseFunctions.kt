package com.zalverel.tools

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zalverel.application.BaseApplication
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.models.PostListItem
import com.zalverel.utils.SettingsUtils

/**
 * Favorites and per-post open counts, in a small SQLite database of their own. Each opened post's
 * title and image are kept with its count, so favorites can be listed without the network.
 */
object DatabaseFunctions {

    private const val DATABASE_NAME = "favorites.db"
    private const val DATABASE_VERSION = 1

    private var helper: Helper? = null

    private class Helper(context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE post_open_count (post_id INTEGER PRIMARY KEY, title TEXT, image TEXT, count INTEGER)"
            )
            db.execSQL("CREATE TABLE favorites (post_id INTEGER PRIMARY KEY, added INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    @Synchronized
    private fun database(context: Context? = null): SQLiteDatabase {
        val current = helper ?: Helper(
            (context ?: BaseApplication.getContext()).applicationContext
        ).also { helper = it }
        return current.writableDatabase
    }

    @JvmStatic
    fun isPostInFavorites(postId: Int): Boolean =
        database().rawQuery(
            "SELECT 1 FROM favorites WHERE post_id = ?",
            arrayOf(postId.toString())
        ).use { it.moveToFirst() }

    /**
     * Toggles a favorite: removes the post when isInFavorites, else adds it.
     */
    @JvmStatic
    fun addFavoritePost(postId: Int, isInFavorites: Boolean) {
        val db = database()
        if (isInFavorites) {
            db.delete("favorites", "post_id = ?", arrayOf(postId.toString()))
        } else {
            val values = ContentValues()
            values.put("post_id", postId)
            values.put("added", System.currentTimeMillis())
            db.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    @JvmStatic
    fun isFavoritesAvailable(): Boolean =
        database().rawQuery("SELECT 1 FROM favorites LIMIT 1", null).use { it.moveToFirst() }

    /**
     * The favorites as list rows, newest first, with the title and image kept when each post was
     * opened. A new list, so the caller may change it.
     */
    @JvmStatic
    fun getFavorites(context: Context?): MutableList<PostListItem> {
        val favorites = ArrayList<PostListItem>()
        database(context).rawQuery(
            "SELECT f.post_id, p.title, p.image FROM favorites f " +
                    "LEFT JOIN post_open_count p ON p.post_id = f.post_id ORDER BY f.added DESC",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                favorites.add(
                    PostListItem(
                        id = cursor.getInt(0),
                        title = if (cursor.isNull(1)) "" else cursor.getString(1),
                        image = if (cursor.isNull(2)) null else cursor.getString(2)
                    )
                )
            }
        }
        return favorites
    }

    /**
     * The web favorites page for the kept ids, newest first, e.g. "…/favorites?ids=12,7".
     */
    @JvmStatic
    fun getFavoritesUrl(): String {
        val ids = ArrayList<Int>()
        database().rawQuery("SELECT post_id FROM favorites ORDER BY added DESC", null).use { cursor ->
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0))
            }
        }
        return SettingsUtils.getRootUrl() + "favorites?ids=" + ids.joinToString(",")
    }

    /**
     * Counts one more opening of the post and keeps its current title and image.
     */
    @JvmStatic
    fun addPostOpenCount(post: PostEntity) {
        val db = database()
        val image = post.poster?.url
        db.beginTransaction()
        try {
            val updated = db.compileStatement(
                "UPDATE post_open_count SET count = count + 1, title = ?, image = ? WHERE post_id = ?"
            ).use { update ->
                update.bindString(1, post.title)
                if (image == null) update.bindNull(2) else update.bindString(2, image)
                update.bindLong(3, post.postId.toLong())
                update.executeUpdateDelete()
            }
            if (updated == 0) {
                val values = ContentValues()
                values.put("post_id", post.postId)
                values.put("title", post.title)
                values.put("image", image)
                values.put("count", 1)
                db.insert("post_open_count", null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
