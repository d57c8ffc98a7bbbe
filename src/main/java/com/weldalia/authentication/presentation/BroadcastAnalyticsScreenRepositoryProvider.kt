/*
 * Supplies the screen analytics repository from BroadcastModule through the function type () ->
 * BroadcastAnalyticsScreenRepository; each invoke reads the module property again.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsScreenRepository
import com.weldalia.authentication.di.BroadcastModule

internal object BroadcastAnalyticsScreenRepositoryProvider :
    () -> BroadcastAnalyticsScreenRepository {
    override operator fun invoke(): BroadcastAnalyticsScreenRepository {
        return BroadcastModule.broadcastAnalyticsScreenRepository
    }
}
