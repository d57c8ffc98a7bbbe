/*
 * Wraps BroadcastModule's authenticator repository in a callable object, so code expecting a () ->
 * BroadcastAuthenticatorRepository can receive it; each call rereads the property.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.data.broadcast.BroadcastAuthenticatorRepository
import com.weldalia.authentication.di.BroadcastModule

internal object BroadcastAuthenticatorRepositoryProvider :
    () -> BroadcastAuthenticatorRepository {
    override operator fun invoke(): BroadcastAuthenticatorRepository {
        return BroadcastModule.broadcastAuthenticatorRepository
    }
}
