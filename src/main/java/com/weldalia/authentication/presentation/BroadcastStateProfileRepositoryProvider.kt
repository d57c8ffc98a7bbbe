/*
 * Makes the profile state repository from BroadcastModule available as a parameterless function
 * object whose invoke returns that module property.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.data.broadcast.BroadcastStateProfileRepository
import com.weldalia.authentication.di.BroadcastModule

internal object BroadcastStateProfileRepositoryProvider :
    () -> BroadcastStateProfileRepository {
    override operator fun invoke(): BroadcastStateProfileRepository {
        return BroadcastModule.broadcastStateProfileRepository
    }
}
