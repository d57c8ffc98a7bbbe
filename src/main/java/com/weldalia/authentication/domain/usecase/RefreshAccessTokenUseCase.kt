/*
 * Contract for turning a refresh token into a flow of new auth token models.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow

interface RefreshAccessTokenUseCase {
    fun execute(refreshToken: String): Flow<AuthTokenModel?>
}
