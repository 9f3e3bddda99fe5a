/*
 * Room type converters: each from/to pair maps one column type to JSON text and back through a
 * shared Gson, with null Swipe and Picture values stored as null columns.
 */
package com.zalverel.data.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalverel.data.database.model.Picture
import com.zalverel.data.database.model.Swipe

/**
 * Stores PostEntity's swipe, poster and images as JSON text.
 */
class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromSwipe(swipe: Swipe?): String? = swipe?.let { gson.toJson(it) }

    @TypeConverter
    fun toSwipe(json: String?): Swipe? = json?.let { gson.fromJson(it, Swipe::class.java) }

    @TypeConverter
    fun fromPicture(picture: Picture?): String? = picture?.let { gson.toJson(it) }

    @TypeConverter
    fun toPicture(json: String?): Picture? = json?.let { gson.fromJson(it, Picture::class.java) }

    @TypeConverter
    fun fromPictures(pictures: List<Picture>): String = gson.toJson(pictures)

    /**
     * The TypeToken carries the List<Picture> element type so Gson builds Picture objects; stored
     * text that parses to null, such as "null", gives an empty list.
     */
    @TypeConverter
    fun toPictures(json: String): List<Picture> =
        gson.fromJson(json, object : TypeToken<List<Picture>>() {}.type) ?: emptyList()
}
