/*
 * Returns the raw profile JSON as a flow, passing the IP address and location stored in the auth
 * preferences to the profile repository.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ProfileRepository
import kotlinx.coroutines.flow.Flow

/**
 * Get Profile Json Use Case Implementation.
 * @see GetProfileJsonUseCase
 */
internal class GetProfileJsonUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val profileRepository: ProfileRepository
) : GetProfileJsonUseCase {

    /**
     * Both preference values are read once, when execute is called, not on each collection.
     */
    override fun execute(): Flow<String> = profileRepository.getProfileJson(
        authPreferenceRepository.ipAddress,
        authPreferenceRepository.location
    )
}
