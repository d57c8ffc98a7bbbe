/*
 * Exposes the config authorization repository's error-code data by returning the string flow from
 * loadErrorCode as is, with no transformation or error handling.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.ConfigAuthorizationRepository
import kotlinx.coroutines.flow.Flow

/**
 * Load Error Code Authorization Use Case Implementation.
 * @see LoadErrorCodeAuthorizationUseCase
 */
internal class LoadErrorCodeAuthorizationUseCaseImpl(
    private val configAuthorizationRepository: ConfigAuthorizationRepository
) : LoadErrorCodeAuthorizationUseCase {

    override fun execute(): Flow<String> = configAuthorizationRepository.loadErrorCode()
}
