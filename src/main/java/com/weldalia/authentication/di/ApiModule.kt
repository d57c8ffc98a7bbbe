/*
 * Holds the Retrofit service instances used for config, auth, QR exchange and profile calls. Each
 * one is created on first access and then reused. Kotlin's default lazy is synchronized, so a
 * concurrent first access still yields a single instance. Each service pairs a shared OkHttp
 * client from AuthBaseHttpClient with converter and call adapter factories from NetworkModule.
 * Whether a service uses baseOkHttpClient or authOkHttpClient decides which client handles its
 * requests.
 */
package com.weldalia.authentication.di

import com.weldalia.authentication.data.api.ApiScalarsAndGsonBuilder
import com.weldalia.authentication.data.api.ApiScalarsBuilder
import com.weldalia.authentication.data.api.AuthApiGsonBuilder
import com.weldalia.authentication.data.api.AuthBaseHttpClient
import com.weldalia.authentication.data.api.AuthInterface
import com.weldalia.authentication.data.api.ConfigAuthorizationInterface
import com.weldalia.authentication.data.api.ProfileInterface
import com.weldalia.authentication.internal.core.api.di.NetworkModule
import retrofit2.Retrofit

internal object ApiModule {

    /**
     * This service is built with only the scalars converter, so its replies are read as Strings or
     * primitive types and not parsed by Gson.
     */
    val configAuthorizationInterface: ConfigAuthorizationInterface by lazy {
        val url = "https://sdk-config.example/"
        ApiScalarsBuilder(
            okHttpClient = AuthBaseHttpClient.baseOkHttpClient,
            scalarsConverterFactory = NetworkModule.scalarsConverterFactory,
            errorHandlingAdapterFactory = NetworkModule.errorHandlingCallAdapterFactory
        ).build<ConfigAuthorizationInterface>(url)
    }

    val authApi: AuthInterface by lazy {
        val url = "https://sdk-auth.example/v4/"
        AuthApiGsonBuilder(
            okHttpClient = AuthBaseHttpClient.authOkHttpClient,
            gsonConverterFactory = NetworkModule.gsonConverterFactory,
            errorHandlingAdapterFactory = NetworkModule.errorHandlingCallAdapterFactory
        ).build<AuthInterface>(url)
    }

    /**
     * This uses the same base URL as authApi, with the scalars converter ahead of Gson for the
     * String reply of the QR login, but is built on baseOkHttpClient
     * instead of authOkHttpClient. The two instances are separate, so the client a request goes
     * through depends on which property is injected.
     */
    val exchangeApi: AuthInterface by lazy {
        val url = "https://sdk-auth.example/v4/"
        // Here the builder only holds its constructor arguments. run reads okHttpClient,
        // gsonConverterFactory and errorHandlingAdapterFactory back from it and assembles Retrofit
        // by hand, and the builder's own build is not called.
        AuthApiGsonBuilder(
            okHttpClient = AuthBaseHttpClient.baseOkHttpClient,
            gsonConverterFactory = NetworkModule.gsonConverterFactory,
            errorHandlingAdapterFactory = NetworkModule.errorHandlingCallAdapterFactory
        )
            .run {
                Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(url)
                    .addConverterFactory(NetworkModule.scalarsConverterFactory)
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(errorHandlingAdapterFactory)
                    .build()
                    .create(AuthInterface::class.java)
            }
    }

    val profileApi: ProfileInterface by lazy {
        val url = "https://sdk-data.example/v4/"
        // The profile service gets both scalars and Gson converters and runs on authOkHttpClient,
        // the same client as authApi.
        ApiScalarsAndGsonBuilder(
            okHttpClient = AuthBaseHttpClient.authOkHttpClient,
            gsonConverterFactory = NetworkModule.gsonConverterFactory,
            scalarsConverterFactory = NetworkModule.scalarsConverterFactory,
            errorHandlingAdapterFactory = NetworkModule.errorHandlingCallAdapterFactory,
        ).build<ProfileInterface>(url)
    }
}
