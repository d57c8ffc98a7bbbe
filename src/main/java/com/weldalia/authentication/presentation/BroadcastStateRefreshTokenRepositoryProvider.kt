/*
 * Adapts BroadcastModule's refresh-token state repository to the function type () ->
 * BroadcastStateRefreshTokenRepository, returning the module property on every invoke rather than
 * keeping its own copy.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.data.broadcast.BroadcastStateRefreshTokenRepository
import com.weldalia.authentication.di.BroadcastModule

internal object BroadcastStateRefreshTokenRepositoryProvider :
    () -> BroadcastStateRefreshTokenRepository {
    override operator fun invoke(): BroadcastStateRefreshTokenRepository {
        return BroadcastModule.broadcastStateRefreshTokenRepository
    }
}
