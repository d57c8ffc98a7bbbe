/*
 * Returns the loadGoogleAnalytics flow from the config authorization repository unchanged, using
 * the same repository type as the config and error-code loaders and adding no logic.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.ConfigAuthorizationRepository
import kotlinx.coroutines.flow.Flow

/**
 * Load Google Analytics Authorization Use Case Implementation.
 * @see LoadGoogleAnalyticsAuthorizationUseCase
 */
internal class LoadGoogleAnalyticsAuthorizationUseCaseImpl(
    private val configAuthorizationRepository: ConfigAuthorizationRepository
) : LoadGoogleAnalyticsAuthorizationUseCase {

    override fun execute(): Flow<String> = configAuthorizationRepository.loadGoogleAnalytics()
}
