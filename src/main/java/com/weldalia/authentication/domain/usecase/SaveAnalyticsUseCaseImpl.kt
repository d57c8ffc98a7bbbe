/*
 * Hands the JSON string unchanged to saveAnalyticsModel; this class does no validation or parsing.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AnalyticsModelRepository

class SaveAnalyticsUseCaseImpl(
    private val analyticsModelRepository: AnalyticsModelRepository
) : SaveAnalyticsUseCase {

    override fun execute(strJson: String) {
        analyticsModelRepository.saveAnalyticsModel(strJson)
    }
}
