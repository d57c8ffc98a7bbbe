package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

/**
 * Interface Get Profile Json Use Case.
 * @return [Flow]
 */
interface GetProfileJsonUseCase {
    /**
     * Emits the raw profile response as a JSON string.
     */
    fun execute(): Flow<String>
}
