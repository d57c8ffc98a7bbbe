package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

/**
 * Interface Load Google Analytics Authorization Use Case.
 * @return [Flow]
 */
interface LoadGoogleAnalyticsAuthorizationUseCase {
    /**
     * Emits the analytics configuration as a string.
     */
    fun execute(): Flow<String>
}
