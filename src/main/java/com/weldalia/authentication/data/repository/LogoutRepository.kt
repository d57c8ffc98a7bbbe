/*
 * Contract for logging out, with the result delivered as a Flow.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.model.response.LogoutResponse
import kotlinx.coroutines.flow.Flow

internal interface LogoutRepository {
    fun logout(): Flow<LogoutResponse>
}
