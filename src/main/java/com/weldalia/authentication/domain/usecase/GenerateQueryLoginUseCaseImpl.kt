/*
 * Builds the login page URL by giving the shared builder a base address and extra login-specific
 * query parameters.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository

internal class GenerateQueryLoginUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository
) : GenerateQueryParamsUseCaseImpl(
    authPreferenceRepository
), GenerateQueryLoginUseCase {

    /**
     * A stored loginUrl wins; only when it is null does the configured webSignInUrl apply.
     */
    override fun baseURL(): String =
        authPreferenceRepository.loginUrl ?: configsModelRepository.getConfigs().webSignInUrl

    /**
     * Appended after the shared parameters, so it must start with &; jwt_version and root_token
     * are fixed at 2 and 1.
     */
    override fun moreParams(): String =
        "&flow=" +
            authPreferenceRepository.flow +
            "&scope=" +
            authPreferenceRepository.scope +
            "&app_version=" +
            authPreferenceRepository.appVersion +
            "&jwt_version=2" +
            "&root_token=1"
}
