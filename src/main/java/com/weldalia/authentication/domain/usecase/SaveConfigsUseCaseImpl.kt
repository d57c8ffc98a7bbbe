/*
 * Forwards the JSON string unchanged to saveConfigs on the configs repository, without checking it
 * first.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.ConfigsModelRepository

class SaveConfigsUseCaseImpl(
    private val configsModelRepository: ConfigsModelRepository
) : SaveConfigsUseCase {

    override fun execute(strJson: String) {
        configsModelRepository.saveConfigs(strJson)
    }
}
