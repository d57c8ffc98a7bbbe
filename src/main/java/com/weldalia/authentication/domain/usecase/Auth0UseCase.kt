/*
 * Contract for a no-argument call that builds and returns an Auth0Model.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.Auth0Model

interface Auth0UseCase {
    fun execute(): Auth0Model
}
