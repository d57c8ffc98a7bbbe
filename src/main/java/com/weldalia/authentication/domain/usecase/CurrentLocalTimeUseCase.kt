/*
 * Contract for getting a current time value, or null when none is usable.
 */
package com.weldalia.authentication.domain.usecase

interface CurrentLocalTimeUseCase {
    fun execute(): Long?
}
