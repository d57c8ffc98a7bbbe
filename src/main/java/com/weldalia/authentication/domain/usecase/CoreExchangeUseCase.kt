/*
 * Shared mapping from an exchange response to AuthTokenModel for subclasses. All four tokens copy
 * across, a trueMoney of exactly "register" sets the registration flag, and a missing expiresIn
 * becomes 0.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel

abstract class CoreExchangeUseCase {
    fun mapResponse(response: ExchangeAuthorizationResponse) = AuthTokenModel().apply {
        rootAccessToken = response.rootAccessToken
        rootRefreshToken = response.rootRefreshToken
        accessToken = response.accessToken
        refreshToken = response.refreshToken
        isRegisterTrueMoney = response.trueMoney == "register"
        expiresIn = response.expiresIn ?: 0
    }
}
