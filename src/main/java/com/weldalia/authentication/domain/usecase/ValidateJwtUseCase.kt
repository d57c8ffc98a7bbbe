/*
 * Declares a single check that maps a nullable current time to a ValidateCase result.
 */
package com.weldalia.authentication.domain.usecase

interface ValidateJwtUseCase {
    fun execute(currentTime: Long?): ValidateCase
}
