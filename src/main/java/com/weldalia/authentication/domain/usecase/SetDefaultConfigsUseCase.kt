/*
 * Contract for applying default configuration; it takes no input and returns nothing.
 */
package com.weldalia.authentication.domain.usecase

interface SetDefaultConfigsUseCase {
    fun execute()
}
