/*
 * Declares three token operations, each returning a Flow of ExchangeAuthorizationResponse, from a
 * verifier and code, a refresh token, or a login code.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import kotlinx.coroutines.flow.Flow

interface ExchangeTokenRepository {
    fun exchangeAuth(verifier: String, code: String): Flow<ExchangeAuthorizationResponse>
    fun exchangeToken(refreshToken: String): Flow<ExchangeAuthorizationResponse>
    fun exchangeCode(loginCode: String): Flow<ExchangeAuthorizationResponse>
}
