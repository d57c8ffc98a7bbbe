/*
 * Contract for persisting analytics data given as a JSON string.
 */
package com.weldalia.authentication.domain.usecase

interface SaveAnalyticsUseCase {
    fun execute(strJson: String)
}
