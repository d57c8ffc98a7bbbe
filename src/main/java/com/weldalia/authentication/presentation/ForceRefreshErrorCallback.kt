/*
 * Adapts a (String?) -> Unit error callback onto RefreshTokenListener.onError, passing null
 * messages through.
 */
package com.weldalia.authentication.presentation

internal class ForceRefreshErrorCallback(
    private val refreshTokenListener: RefreshTokenListener
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        refreshTokenListener.onError(message)
    }
}
