/*
 * Contract that exchanges an authorization code and its verifier for tokens, emitted as a Flow of
 * AuthTokenModel.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.utils.AuthUtils
import kotlinx.coroutines.flow.Flow

interface ExchangeAuthorizationUseCase {
    fun execute(
        authUtils: AuthUtils,
        verifier: String,
        code: String
    ): Flow<AuthTokenModel>
}
