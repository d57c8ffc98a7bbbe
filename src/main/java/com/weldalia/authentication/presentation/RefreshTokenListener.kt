/*
 * Reports whether a token refresh succeeded, with an optional message on failure.
 */
package com.weldalia.authentication.presentation

interface RefreshTokenListener {
    fun onSuccess()
    fun onError(message: String?)
}
