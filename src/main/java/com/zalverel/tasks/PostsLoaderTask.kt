package com.zalverel.tasks

import android.os.AsyncTask

import com.google.gson.Gson
import com.zalverel.models.PostListItem

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

import java.util.concurrent.TimeUnit

/**
 * Loads one page of a post list endpoint (a JSON array of rows, e.g. "<root>app/posts?category=3").
 * With page > 0 the query parameter page=<page> is set; 0 loads the endpoint as it is (page 1).
 */
class PostsLoaderTask(
    private val callback: PostsLoaderCallback,
    private val endpoint: String?,
    private val page: Int = 0
) : AsyncTask<Void, Void, List<PostListItem>?>() {

    override fun doInBackground(vararg params: Void?): List<PostListItem>? {
        val url = pageUrl(endpoint ?: return null, page) ?: return null
        return try {
            val request = Request.Builder().url(url).build()
            val json = client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            } ?: return null
            Gson().fromJson(json, Array<PostListItem>::class.java)?.toList()
        } catch (e: Exception) {
            null
        }
    }

    override fun onPostExecute(result: List<PostListItem>?) {
        when {
            result == null -> callback.onLoadFailed()
            result.isEmpty() -> callback.onNoPosts()
            else -> callback.onLoadSuccessful(result.toMutableList())
        }
    }

    companion object {
        private val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        /** The endpoint with page=<page> set (replacing any page it has), or null if it is no URL. */
        private fun pageUrl(endpoint: String, page: Int): String? {
            val url = endpoint.toHttpUrlOrNull() ?: return null
            if (page <= 0) return url.toString()
            return url.newBuilder().setQueryParameter("page", page.toString()).build().toString()
        }
    }
}
