/*
 * Exposes logout as a use case by returning the repository's logout flow unchanged, adding no
 * mapping, filtering or error handling.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.model.response.LogoutResponse
import com.weldalia.authentication.data.repository.LogoutRepository
import kotlinx.coroutines.flow.Flow

internal class LogoutUseCaseImpl(private val logoutRepository: LogoutRepository) : LogoutUseCase {

    override fun execute(): Flow<LogoutResponse> {
        return logoutRepository.logout()
    }
}
