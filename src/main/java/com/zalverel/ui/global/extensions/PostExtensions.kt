/*
 * Works out a post's favorite flag by asking DatabaseFunctions about its id on every read.
 */
package com.zalverel.ui.global.extensions

import com.zalverel.models.Post
import com.zalverel.tools.DatabaseFunctions

val Post.favorite: Boolean
    get() = DatabaseFunctions.isPostInFavorites(id)
