/*
 * Adapts a Retrofit Call to CommonCall. enqueue runs the call and sends each outcome to at most
 * one CommonCallback method, chosen by status code or by failure type. cancel and clone go
 * straight to the wrapped call. Every callback goes through dispatch.
 */
package com.weldalia.authentication.internal.core.api

import java.io.IOException
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs a Retrofit call and sorts its outcome into the CommonCallback methods, on the callback
 * executor when there is one.
 */
internal class CommonCallAdapter<T>(
    private val call: Call<T>,
    private val callbackExecutor: Executor?
) : CommonCall<T> {

    override fun cancel() {
        call.cancel()
    }

    override fun enqueue(callback: CommonCallback<T>?) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                dispatch {
                    // Branches are tried in order, and 401 comes before the 400..499 range, so an
                    // unauthenticated response never reaches clientError. For example, 404 goes to
                    // clientError, 503 to serverError, and a 1xx or 3xx code to unexpectedError.
                    when (response.code()) {
                        in 200..299 -> callback?.success(response)
                        401 -> callback?.unauthenticated(response)
                        in 400..499 -> callback?.clientError(response)
                        in 500..599 -> callback?.serverError(response)
                        else -> callback?.unexpectedError(RuntimeException("Unexpected response $response"))
                    }
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                dispatch {
                    // Retrofit reports transport failures such as timeouts or refused connections
                    // as IOException; any other Throwable goes to unexpectedError.
                    if (t is IOException) {
                        callback?.networkError(t)
                    } else {
                        callback?.unexpectedError(t)
                    }
                }
            }
        })
    }

    /**
     * The call itself is cloned because a Retrofit Call runs only once; the clone keeps the same
     * executor.
     */
    override fun clone(): CommonCall<T> = CommonCallAdapter(call.clone(), callbackExecutor)

    private fun dispatch(action: () -> Unit) {
        // With no executor, the callback runs on whichever thread Retrofit used to deliver the
        // result.
        callbackExecutor?.execute(action) ?: action()
    }
}
