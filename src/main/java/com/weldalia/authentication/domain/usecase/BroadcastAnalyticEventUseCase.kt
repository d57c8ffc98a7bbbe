package com.weldalia.authentication.domain.usecase

/**
 * Looks up the configured analytics action for an event name and broadcasts it with a success or
 * failure label.
 */
interface BroadcastAnalyticEventUseCase {
    fun execute(eventName: String, isSuccess: Boolean)
}
