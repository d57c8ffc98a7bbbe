/*
 * Template for the URL builders: execute joins a subclass's base URL, fixed parameters from the
 * Auth0Model and stored preferences, and the subclass's extra parameters.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.domain.model.Auth0Model

internal abstract class GenerateQueryParamsUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository
) : GenerateQueryParamsUseCase {

    /**
     * Must carry no query string, since execute appends one starting with ?.
     */
    abstract fun baseURL(): String

    /**
     * Must begin with & or be empty, because it is placed directly after the lang value.
     */
    abstract fun moreParams(): String

    /**
     * Example: base B, state s, challenge c and lang en give
     * B?device=android&state=s&code_challenge=c and so on, ending &lang=en followed by
     * moreParams().
     */
    override fun execute(auth0Model: Auth0Model): String =
        baseURL() +
            "?device=android" +
            "&state=" +
            auth0Model.state +
            "&code_challenge=" +
            auth0Model.codeChallenge +
            "&code_challenge_method=" +
            auth0Model.codeMethod +
            "&client_id=" +
            authPreferenceRepository.clientId +
            "&redirect_uri=" +
            authPreferenceRepository.redirectUri +
            "&device_id=" +
            authPreferenceRepository.deviceId +
            "&device_model=" +
            authPreferenceRepository.deviceModel +
            "&latlong=" +
            authPreferenceRepository.location +
            "&ip_address=" +
            authPreferenceRepository.ipAddress +
            "&lang=" +
            authPreferenceRepository.language +
            moreParams()
}
