/*
 * Contract for a side-effect-only action: execute takes no arguments and returns nothing.
 */
package com.weldalia.authentication.domain.usecase

internal interface ExtractPayloadUseCase {
    fun execute()
}
