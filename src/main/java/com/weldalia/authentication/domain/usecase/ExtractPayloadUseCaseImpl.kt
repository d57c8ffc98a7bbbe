/*
 * Rebuilds the stored profile from the current access token: the token goes to the payload
 * repository's extract, and a new ProfileModel holding the result replaces the saved one.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ExtractPayloadRepository
import com.weldalia.authentication.domain.model.ProfileModel

internal class ExtractPayloadUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val extractPayloadRepository: ExtractPayloadRepository) : ExtractPayloadUseCase {
    override fun execute() {
        // The model is built fresh, so any field besides payload and more takes ProfileModel()'s
        // defaults rather than the old values.
        authPreferenceRepository.profileModel = ProfileModel().apply {
            payload = extractPayloadRepository.extract(authPreferenceRepository.accessToken)
            // Read from the previous profile, since the assignment happens only after apply
            // finishes; with no saved profile this is null.
            more = authPreferenceRepository.profileModel?.more
        }
    }
}
