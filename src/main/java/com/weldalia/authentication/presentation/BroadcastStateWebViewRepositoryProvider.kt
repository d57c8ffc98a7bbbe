/*
 * Provides the web-view state repository held by BroadcastModule as a no-argument function object;
 * invoke simply returns that property on each call.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.data.broadcast.BroadcastStateWebViewRepository
import com.weldalia.authentication.di.BroadcastModule

internal object BroadcastStateWebViewRepositoryProvider :
    () -> BroadcastStateWebViewRepository {
    override operator fun invoke(): BroadcastStateWebViewRepository {
        return BroadcastModule.broadcastStateWebViewRepository
    }
}
