package com.weldalia.authentication.internal.core.api

/**
 * Minimal API response wrapper.
 *
 * Methods:
 *  - [cancel] to cancel the request
 *  - [enqueue] to make the request
 *  - [clone] in case you need to call several times the same request
 */
internal interface CommonCall<T> {

    /**
     * Requests are single-use; clone gives a fresh copy for each repeat call.
     */
    fun cancel()

    fun enqueue(callback: CommonCallback<T>?)

    fun clone(): CommonCall<T>
}
