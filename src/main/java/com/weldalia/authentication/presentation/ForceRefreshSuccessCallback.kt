/*
 * Lets RefreshTokenListener.onSuccess be passed wherever a no-argument () -> Unit callback is
 * expected.
 */
package com.weldalia.authentication.presentation

internal class ForceRefreshSuccessCallback(
    private val refreshTokenListener: RefreshTokenListener
) : () -> Unit {
    override fun invoke() {
        refreshTokenListener.onSuccess()
    }
}
