/*
 * Supplies the register variant of GenerateQueryParamsUseCaseImpl by overriding two of its
 * members: the base URL becomes the configured web sign-up URL, and extra parameters are added.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository

/**
 * Register Query Params Use Case Implementation.
 * @see GenerateQueryParamsUseCaseImpl
 */
internal class GenerateQueryRegisterUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository
) : GenerateQueryParamsUseCaseImpl(
    authPreferenceRepository
), GenerateQueryRegisterUseCase {

    override fun baseURL() = configsModelRepository.getConfigs().webSignUpUrl

    /**
     * Begins with &, so it extends an existing query; jwt_version and root_token are fixed.
     */
    override fun moreParams(): String = "&flow=${authPreferenceRepository.flow}&scope=${authPreferenceRepository.scope}&jwt_version=2&root_token=1"
}
