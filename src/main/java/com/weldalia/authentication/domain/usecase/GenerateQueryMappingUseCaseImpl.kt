/*
 * Builds a URL on the configured webVerifyThaiIdUrl, adding the stored access token to the shared
 * query parameters.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository

internal class GenerateQueryMappingUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository
) : GenerateQueryParamsUseCaseImpl(authPreferenceRepository), GenerateQueryMappingUseCase {

    override fun baseURL(): String =
        configsModelRepository.getConfigs().webVerifyThaiIdUrl

    /**
     * The access token is read on each call, so a token saved after construction is still used.
     */
    override fun moreParams(): String =
        "&access_token=" + authPreferenceRepository.accessToken
}
