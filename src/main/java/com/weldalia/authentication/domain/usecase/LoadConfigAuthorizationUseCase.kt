package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

/**
 * Interface Load Config Authorization Use Case.
 * @return [Flow]
 */
interface LoadConfigAuthorizationUseCase {
    /**
     * Emits the authorization config as a string.
     */
    fun execute(): Flow<String>
}
