/*
 * Reads the token from the repository on every request, so a refreshed token is sent from the next
 * request on without rebuilding the client.
 */
package com.weldalia.authentication.data.api.interceptor

import com.weldalia.authentication.di.RepositoryModule
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored access token as a bearer Authorization header.
 */
internal class RequestTokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = RepositoryModule.authPreferenceRepository.accessToken
        // A null or empty token sends the request unchanged instead of with a bare Bearer prefix.
        // header() replaces any Authorization value the request already had.
        val request = if (accessToken.isNullOrEmpty()) {
            chain.request()
        } else {
            chain.request().newBuilder()
                .header("Authorization", "Bearer $accessToken")
                .build()
        }
        return chain.proceed(request)
    }
}
