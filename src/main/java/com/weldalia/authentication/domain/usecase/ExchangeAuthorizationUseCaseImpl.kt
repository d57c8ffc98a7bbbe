/*
 * Turns a verifier and code into a stream of AuthTokenModel values by asking the repository for
 * the exchange and converting each response.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.ExchangeTokenRepository
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.utils.AuthUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class ExchangeAuthorizationUseCaseImpl(
    private val exchangeTokenRepository: ExchangeTokenRepository
) : CoreExchangeUseCase(), ExchangeAuthorizationUseCase {
    override fun execute(
        authUtils: AuthUtils,
        verifier: String,
        code: String
    ): Flow<AuthTokenModel> {
        // The conversion is mapResponse inherited from CoreExchangeUseCase, applied to each
        // emission; map does not catch, so repository errors reach the collector.
        return exchangeTokenRepository.exchangeAuth(verifier, code).map(this::mapResponse)
    }
}
