/*
 * Retrofit call-adapter factory that lets service methods return CommonCall. get returns null for
 * any other return type so that Retrofit tries its next factory. It reads the body type from
 * CommonCall's type argument and builds an adapter that wraps each Call in a CommonCallAdapter
 * together with Retrofit's callback executor.
 */
package com.weldalia.authentication.internal.core.api

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

internal class ErrorHandlingCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (CommonCall::class.java != getRawType(returnType)) {
            return null
        }
        // A raw CommonCall has no type argument, so check throws IllegalStateException.
        check(returnType is ParameterizedType) {
            "CommonCall must have generic type (e.g., CommonCall<ResponseBody>)"
        }
        val responseType: Type = getParameterUpperBound(0, returnType)
        val callbackExecutor: Executor? = retrofit.callbackExecutor()

        return ErrorHandlingCallAdapter<Any>(responseType, callbackExecutor)
    }

    private class ErrorHandlingCallAdapter<R>(
        private val responseType: Type,
        private val callbackExecutor: Executor?,
    ) : CallAdapter<R, CommonCall<R>> {

        override fun responseType(): Type = responseType

        override fun adapt(call: Call<R>): CommonCall<R> =
            CommonCallAdapter(call, callbackExecutor)
    }
}
