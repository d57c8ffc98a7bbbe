/*
 * Profile result as raw JSON; only onError must be implemented, and the other two default to
 * no-ops.
 */
package com.weldalia.authentication.presentation

interface ProfileJsonListener {
    fun onSuccess(json: String) {}
    fun onError(message: String?)
    fun onCompleted() {}
}
