/*
 * Declares logout as a use case whose execute returns a flow of LogoutResponse.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.model.response.LogoutResponse
import kotlinx.coroutines.flow.Flow

/**
 * Logout Use Case Interface.
 */
interface LogoutUseCase {
    fun execute(): Flow<LogoutResponse>
}
