/*
 * Builds Retrofit services whose bodies go only through the Gson converter, with the same client
 * and call adapter wiring as the other builders.
 */
package com.weldalia.authentication.data.api

import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit

open class AuthApiGsonBuilder(
    val okHttpClient: OkHttpClient,
    val gsonConverterFactory: Converter.Factory,
    val errorHandlingAdapterFactory: CallAdapter.Factory
) {
    /**
     * Each call builds a new Retrofit instance, sharing only the injected client and factories.
     */
    inline fun <reified T> build(baseUrl: String) =
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(errorHandlingAdapterFactory)
            .build()
            .create(T::class.java)
}
