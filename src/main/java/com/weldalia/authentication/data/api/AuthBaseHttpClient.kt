/*
 * Holds two lazily built OkHttp clients with the same base settings, one of which also adds
 * RequestTokenInterceptor. Each one calls createOkHttpClient separately, so they don't share a
 * dispatcher or connection pool.
 */
package com.weldalia.authentication.data.api

import com.weldalia.authentication.common.AuthConfig
import com.weldalia.authentication.data.api.interceptor.RequestTokenInterceptor
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

object AuthBaseHttpClient {

    /**
     * Interceptors run in the order they were added, so the base interceptors, including debug
     * logging, see each request before RequestTokenInterceptor handles it.
     */
    val authOkHttpClient: OkHttpClient by lazy {
        createOkHttpClient().newBuilder()
            .addInterceptor(RequestTokenInterceptor())
            .build()
    }

    val baseOkHttpClient: OkHttpClient by lazy {
        createOkHttpClient().newBuilder()
            .build()
    }

    /**
     * All timeouts are 30 seconds, and a pool that keeps zero idle connections closes each
     * connection once it goes idle.
     */
    private fun createOkHttpClient(): OkHttpClient = OkHttpClient()
        .newBuilder()
        .dispatcher(
            Dispatcher().apply {
                // At most one asynchronous call runs per client, which is how Retrofit runs
                // suspend functions, and the others wait in the queue.
                maxRequests = 1
            }
        )
        .readTimeout(30000L, TimeUnit.MILLISECONDS)
        .writeTimeout(30000L, TimeUnit.MILLISECONDS)
        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
        .connectionPool(
            ConnectionPool(
                0,
                5L,
                TimeUnit.MINUTES
            )
        )
        .protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
        .addInterceptor { chain ->
            val request: Request = chain.request().newBuilder()
                .header("Content-Type", "application/json")
                .build()
            // header() replaces any Content-Type already present, so every request leaves this
            // step marked as JSON.
            chain.proceed(request)
        }
        .apply {
            if (AuthConfig.isDebugging) {
                val httpLoggingInterceptor = HttpLoggingInterceptor()
                httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                addInterceptor(httpLoggingInterceptor)
            }
        }
        .build()
}
