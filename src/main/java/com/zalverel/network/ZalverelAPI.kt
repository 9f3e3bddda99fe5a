package com.zalverel.network

import com.zalverel.models.Post
import com.zalverel.models.UrlLookupResult
import com.zalverel.utils.SettingsUtils
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The site's JSON routes, relative to SettingsUtils.getRootUrl().
 */
class ZalverelAPI {

    internal interface Service {
        @GET("app/post")
        suspend fun getPost(
            @Query("id") id: Int,
            @Query("categories") categories: String
        ): Response<Post>

        @GET("app/lookup")
        fun lookup(@Query("url") url: String): Call<UrlLookupResult>
    }

    /**
     * The post, or null when the site answers with an error status such as 404. Network and
     * parsing failures are thrown.
     */
    suspend fun getPostBy(id: Int, categories: String): Post? {
        val response = service().getPost(id, categories)
        return if (response.isSuccessful) response.body() else null
    }

    /**
     * Blocking lookup of what a link points to. attempt counts the tries made before this one (0 at
     * first); with retryOnFailure, a failed try (no answer or an error status) is repeated until
     * MAX_LOOKUP_ATTEMPTS tries are made. A lookup that still fails gives a result whose type is null.
     */
    fun getPostFromUrlRetrofit(url: String, retryOnFailure: Boolean, attempt: Int): UrlLookupResult {
        val result = try {
            service().lookup(url).execute().body()
        } catch (e: Exception) {
            null
        }
        if (result == null && retryOnFailure && attempt < MAX_LOOKUP_ATTEMPTS - 1) {
            return getPostFromUrlRetrofit(url, true, attempt + 1)
        }
        return result ?: UrlLookupResult()
    }

    companion object {
        private const val MAX_LOOKUP_ATTEMPTS = 2

        private val client = OkHttpClient()
        private var serviceRoot: String? = null
        private var cachedService: Service? = null

        /**
         * The root URL can change at run time, so the service is rebuilt whenever it differs from
         * the one the cached service was built for.
         */
        @Synchronized
        private fun service(): Service {
            val root: String? = SettingsUtils.getRootUrl()
            val cached = cachedService
            if (cached != null && root == serviceRoot) return cached
            val service = Retrofit.Builder()
                .baseUrl(root ?: error("No site URL"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service::class.java)
            serviceRoot = root
            cachedService = service
            return service
        }
    }
}
