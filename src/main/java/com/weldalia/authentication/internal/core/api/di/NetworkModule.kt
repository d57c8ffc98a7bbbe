/*
 * Holds one shared instance of each Retrofit factory, built on first read. lazy's default mode is
 * synchronized, so concurrent first reads still create only one instance.
 */
package com.weldalia.authentication.internal.core.api.di

import com.weldalia.authentication.internal.core.api.ErrorHandlingCallAdapterFactory
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object NetworkModule {

    val scalarsConverterFactory: Converter.Factory by lazy { ScalarsConverterFactory.create() }

    val gsonConverterFactory: Converter.Factory by lazy { GsonConverterFactory.create() }

    val errorHandlingCallAdapterFactory: CallAdapter.Factory by lazy { ErrorHandlingCallAdapterFactory() }
}
