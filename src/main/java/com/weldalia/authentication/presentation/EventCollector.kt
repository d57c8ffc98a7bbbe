/*
 * Receives values from the analytics event flow, treats each as Events, logs its action through
 * Timber and forwards it to the listener registered on AuthManager, skipping delivery when none is
 * set.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.internal.core.extensions.CollectSafe

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class EventCollector<T>(
    private val collectSafe: CollectSafe
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        try {
            val event = value as Events
            Timber.d("(AuthModule) analytics-event : (${event.action})")
            AuthManager.authAnalyticsListener?.onReceiveEvent(event)
        } catch (error: CancellationException) {
            // Cancellation is handed to collectSafe rather than rethrown from emit.
            collectSafe.onCancellation(error)
        }
    }
}
