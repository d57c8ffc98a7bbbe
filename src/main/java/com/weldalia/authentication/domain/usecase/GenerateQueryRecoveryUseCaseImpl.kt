/*
 * Builds the recovery URL from the configured webRecoveryUrl, adding only the stored flow to the
 * shared query parameters.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository

internal class GenerateQueryRecoveryUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository
) : GenerateQueryParamsUseCaseImpl(
    authPreferenceRepository
), GenerateQueryRecoveryUseCase {

    override fun baseURL(): String =
        configsModelRepository.getConfigs().webRecoveryUrl

    /**
     * Unlike the login builder, this sends no scope, app_version, jwt_version or root_token.
     */
    override fun moreParams(): String =
        "&flow=" + authPreferenceRepository.flow
}
