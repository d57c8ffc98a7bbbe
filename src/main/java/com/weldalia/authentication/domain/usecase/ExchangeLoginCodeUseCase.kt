/*
 * Contract for trading one login code for a Flow of AuthTokenModel; callers also pass an AuthUtils
 * instance.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.utils.AuthUtils
import kotlinx.coroutines.flow.Flow

internal interface ExchangeLoginCodeUseCase {
    fun execute(
        authUtils: AuthUtils,
        loginCode: String,
    ): Flow<AuthTokenModel>
}
