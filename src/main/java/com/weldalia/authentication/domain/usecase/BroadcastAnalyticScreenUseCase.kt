/*
 * Contract for broadcasting an analytics screen view by screen name.
 */
package com.weldalia.authentication.domain.usecase

interface BroadcastAnalyticScreenUseCase {
    fun execute(screenName: String)
}
