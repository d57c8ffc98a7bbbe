/*
 * Contract shared by the login, mapping and recovery URL builders: turn an Auth0Model into a
 * complete URL string.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.Auth0Model

internal interface GenerateQueryParamsUseCase {
    fun execute(auth0Model: Auth0Model): String
}
