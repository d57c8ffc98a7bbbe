/*
 * Delegates to the config authorization repository's loadConfig and returns its string flow
 * unchanged, adding no mapping, caching or error handling of its own.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.ConfigAuthorizationRepository
import kotlinx.coroutines.flow.Flow

/**
 * Load Config Authorization Use Case Implementation.
 * @see LoadConfigAuthorizationUseCase
 */
internal class LoadConfigAuthorizationUseCaseImpl(
    private val configAuthorizationRepository: ConfigAuthorizationRepository
) : LoadConfigAuthorizationUseCase {

    override fun execute(): Flow<String> = configAuthorizationRepository.loadConfig()
}
