package com.weldalia.authentication.presentation

/**
 * Receives the result of AuthManager.getAccessToken(listener).
 */
interface AccessTokenListener {
    fun onSuccess(accessToken: String)
    fun onError(message: String?)
}
