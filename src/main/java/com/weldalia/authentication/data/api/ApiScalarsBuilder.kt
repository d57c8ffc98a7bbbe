/*
 * Builds Retrofit services decoded only by the scalars converter, so their methods can return
 * strings or primitives but not JSON models.
 */
package com.weldalia.authentication.data.api

import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit

open class ApiScalarsBuilder(
    val okHttpClient: OkHttpClient,
    val scalarsConverterFactory: Converter.Factory,
    val errorHandlingAdapterFactory: CallAdapter.Factory
) {
    /**
     * Inline keeps T reified for T::class.java; Retrofit rejects a baseUrl whose path lacks a
     * trailing slash.
     */
    inline fun <reified T> build(baseUrl: String) =
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(scalarsConverterFactory)
            .addCallAdapterFactory(errorHandlingAdapterFactory)
            .build()
            .create(T::class.java)
}
