/*
 * Callback contract with one method per outcome of a Retrofit call: success gets the typed
 * response, and each error case gets the response or the exception.
 */
package com.weldalia.authentication.internal.core.api

import java.io.IOException
import retrofit2.Response

/**
 * Handle errors from retrofit requests.
 */
internal interface CommonCallback<T> {

    fun success(response: Response<T>?)

    fun unauthenticated(response: Response<*>?)

    fun clientError(response: Response<*>?)

    fun serverError(response: Response<*>?)

    fun networkError(e: IOException?)

    fun unexpectedError(t: Throwable?)
}
