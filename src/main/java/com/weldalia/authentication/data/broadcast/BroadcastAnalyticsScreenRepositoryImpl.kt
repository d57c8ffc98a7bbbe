/*
 * Hands screen values from callers to a collector through one channel. setScreen sends from a new
 * IO coroutine, and receiveScreen exposes that channel as a flow.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.internal.core.extensions.launchSafe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class BroadcastAnalyticsScreenRepositoryImpl : BroadcastAnalyticsScreenRepository {

    companion object {
        /**
         * The channel lives in the companion, so all instances share it. Because receiveAsFlow is
         * used, each screen reaches only one collector, even when several collect at once.
         */
        private val singleScreen = Channel<Screens>()
    }

    override fun setScreen(screens: Screens) {
        CoroutineScope(Dispatchers.IO).launchSafe {
            singleScreen.send(screens)
        }
    }

    override fun receiveScreen(): Flow<Screens> {
        return singleScreen.receiveAsFlow()
    }
}
