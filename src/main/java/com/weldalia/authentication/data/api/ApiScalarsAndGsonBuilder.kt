/*
 * Builds Retrofit services that decode both plain scalar bodies and JSON, sharing one OkHttp
 * client and one call adapter.
 */
package com.weldalia.authentication.data.api

import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit

open class ApiScalarsAndGsonBuilder(
    val okHttpClient: OkHttpClient,
    val gsonConverterFactory: Converter.Factory,
    val scalarsConverterFactory: Converter.Factory,
    val errorHandlingAdapterFactory: CallAdapter.Factory
) {
    /**
     * Scalars is added before Gson because Retrofit tries converters in order, so a String return
     * stays raw instead of being parsed as JSON.
     */
    inline fun <reified T> build(baseUrl: String) =
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(scalarsConverterFactory)
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(errorHandlingAdapterFactory)
            .build()
            .create(T::class.java)
}
