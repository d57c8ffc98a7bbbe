package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

/**
 * Interface Load Error Code Authorization Use Case.
 * @return [Flow]
 */
interface LoadErrorCodeAuthorizationUseCase {
    /**
     * Emits the error-code configuration as a string.
     */
    fun execute(): Flow<String>
}
