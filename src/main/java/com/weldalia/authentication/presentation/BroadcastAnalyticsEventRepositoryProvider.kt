/*
 * Exposes the event repository held by BroadcastModule as a no-argument function, so callers can
 * take a supplier instead of the module itself.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsEventRepository
import com.weldalia.authentication.di.BroadcastModule

internal object BroadcastAnalyticsEventRepositoryProvider : () -> BroadcastAnalyticsEventRepository {
    override operator fun invoke(): BroadcastAnalyticsEventRepository {
        return BroadcastModule.broadcastAnalyticsEventRepository
    }
}
