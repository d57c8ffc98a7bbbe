/*
 * Exchanges a refresh token for a new token set and maps each response from the exchange
 * repository into a fresh AuthTokenModel.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ExchangeTokenRepository
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

internal class RefreshAccessTokenUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val exchangeTokenRepository: ExchangeTokenRepository
) : RefreshAccessTokenUseCase {

    override fun execute(refreshToken: String): Flow<AuthTokenModel?> {
        // An empty token returns a flow that throws only when it is collected, not when execute is
        // called, so the error reaches the collector's catch.
        if (refreshToken.isEmpty()) {
            return flow {
                throw IllegalStateException("(4053) Missing refresh_token parameter.")
            }
        }

        return exchangeTokenRepository.exchangeToken(refreshToken).map {
            AuthTokenModel().apply {
                accessToken = it.accessToken
                // Qualified with this because the refreshToken parameter would otherwise shadow
                // the model's property.
                this.refreshToken = it.refreshToken
                // A missing expiry becomes 0, so a response without expiresIn yields a model with
                // expiresIn = 0.
                expiresIn = it.expiresIn ?: 0
            }
        }
    }
}
