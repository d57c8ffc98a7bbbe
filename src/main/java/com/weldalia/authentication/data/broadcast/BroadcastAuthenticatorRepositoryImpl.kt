/*
 * Relays success and revoke signals through two channels that all instances share. Each setter
 * sends Unit from a new IO coroutine, and each receiver turns its own channel into a flow.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.internal.core.extensions.launchSafe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class BroadcastAuthenticatorRepositoryImpl : BroadcastAuthenticatorRepository {

    companion object {
        /**
         * Separate channels keep the two signals apart. Neither channel buffers, so a send stays
         * suspended until something collects that signal.
         */
        private val singleSuccess = Channel<Unit>()
        private val singleRevoke = Channel<Unit>()
    }

    override fun setActionSuccess() {
        CoroutineScope(Dispatchers.IO).launchSafe {
            singleSuccess.send(Unit)
        }
    }

    override fun receiveActionSuccess(): Flow<Unit> {
        return singleSuccess.receiveAsFlow()
    }

    override fun setActionRevoke() {
        CoroutineScope(Dispatchers.IO).launchSafe {
            singleRevoke.send(Unit)
        }
    }

    override fun receiveActionRevoke(): Flow<Unit> {
        return singleRevoke.receiveAsFlow()
    }
}
