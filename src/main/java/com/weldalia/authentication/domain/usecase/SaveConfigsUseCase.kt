/*
 * Contract for persisting configuration data given as a JSON string.
 */
package com.weldalia.authentication.domain.usecase

interface SaveConfigsUseCase {
    fun execute(strJson: String)
}
