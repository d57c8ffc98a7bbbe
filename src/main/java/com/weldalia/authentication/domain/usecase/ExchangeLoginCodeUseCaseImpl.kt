/*
 * Implements the login-code exchange by forwarding the code to the token repository and converting
 * each emitted response into an AuthTokenModel.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.ExchangeTokenRepository
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.utils.AuthUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class ExchangeLoginCodeUseCaseImpl(
    private val exchangeTokenRepository: ExchangeTokenRepository
) : CoreExchangeUseCase(), ExchangeLoginCodeUseCase {

    override fun execute(authUtils: AuthUtils, loginCode: String): Flow<AuthTokenModel> {
        // Uses the same mapping step as the authorization exchange, mapResponse from
        // CoreExchangeUseCase, applied to each emission.
        return exchangeTokenRepository.exchangeCode(loginCode).map(this::mapResponse)
    }
}
