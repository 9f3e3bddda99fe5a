/*
 * Helpers that map a network result to the stored type, save it and return it; postRequest first
 * checks a cache and only calls the network when it holds nothing.
 */
package com.zalverel.data.utils

import retrofit2.Response

suspend fun <T, A> request(
    mapper: (A) -> T,
    network: suspend () -> Response<A>,
    saveResult: suspend (T) -> Unit
): T {
    val response = network()
    // A non-2xx response throws IllegalStateException with the HTTP message, so saveResult never
    // runs.
    if (!response.isSuccessful) error(response.message())
    val fetched = response.body() ?: error("Something went wrong")
    saveResult(mapper(fetched))
    return mapper(fetched)
}

suspend fun <T, A> postRequest(
    mapper: (A) -> T,
    database: suspend () -> T?,
    network: suspend () -> A?,
    saveResult: suspend (T) -> Unit
): T {
    val dbPost = database()
    // A cached non-collection value or a non-empty cached collection is returned as is
    if (dbPost != null && dbPost !is Collection<*>) return dbPost
    if (dbPost is Collection<*> && dbPost.isNotEmpty()) return dbPost
    val fetched = network() ?: error("Something went wrong")
    // The returned value comes from a second mapper call, not the object passed to saveResult.
    saveResult(mapper(fetched))
    return mapper(fetched)
}
