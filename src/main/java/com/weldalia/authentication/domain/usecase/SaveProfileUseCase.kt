/*
 * Contract for storing a token set; root tokens are optional and default to null.
 */
package com.weldalia.authentication.domain.usecase

interface SaveProfileUseCase {
    fun execute(
        rootAccessToken: String? = null,
        rootRefreshToken: String? = null,
        accessToken: String?,
        refreshToken: String?,
        expireIn: Int
    )
}
