/*
 * Takes each screen value from the screen flow, casts it to Screens, logs its screenName and
 * notifies AuthManager's analytics listener, doing nothing further when none is registered.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.internal.core.extensions.CollectSafe

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class ScreenCollector<T>(
    private val collectSafe : CollectSafe
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        try {
            val screen = value as Screens
            Timber.d("(AuthModule) analytics-screen : (${screen.screenName})")
            AuthManager.authAnalyticsListener?.onReceiveScreen(screen)
        } catch (error: CancellationException) {
            // Cancellation during the listener call is routed to collectSafe instead of
            // propagating.
            collectSafe.onCancellation(error)
        }
    }
}
