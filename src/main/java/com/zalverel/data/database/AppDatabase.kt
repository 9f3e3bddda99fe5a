package com.zalverel.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zalverel.data.database.dao.PostDao

@Database(
    entities = [
        Poster::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getPostDao(): PostDao

    companion object {
        private const val DATABASE_NAME = "ZALVEREL_DB"

        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // The second null check inside the lock keeps two racing threads from each building a
            // database.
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
