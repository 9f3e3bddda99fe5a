/*
 * Room database with a single PostEntity table, shared across the process through getInstance.
 */
package com.zalverel.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.zalverel.data.database.dao.PostDao
import com.zalverel.data.database.entity.PostEntity

/**
 * Changing PostEntity requires a version bump and a migration, or Room will fail when it opens the
 * existing file.
 */
@Database(
    entities = [
        PostEntity::class
    ],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getPostDao(): PostDao

    companion object {
        private const val DATABASE_NAME = "ZALVEREL_DB"

        @Volatile
        private var instance: AppDatabase? = null

        /**
         * A built instance is returned without locking; the second check inside synchronized means
         * that racing threads call buildDatabase only once.
         */
        fun getInstance(context: Context): AppDatabase {
            instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }

            return instance!!
        }

        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME)
                .build()
        }
    }
}
