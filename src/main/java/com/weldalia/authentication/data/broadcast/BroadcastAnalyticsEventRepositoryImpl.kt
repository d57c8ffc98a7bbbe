/*
 * Hands analytics events from callers to a collector through one channel. setEvent sends from a
 * new IO coroutine, and receiveEvent exposes that channel as a flow.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.internal.core.extensions.launchSafe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class BroadcastAnalyticsEventRepositoryImpl : BroadcastAnalyticsEventRepository {

    companion object {
        /**
         * The channel lives in the companion, so all instances share it. It has no buffer, so each
         * send waits until a collector takes the event.
         */
        private val singleEvent = Channel<Events>()
    }

    override fun setEvent(event: Events) {
        CoroutineScope(Dispatchers.IO).launchSafe {
            singleEvent.send(event)
        }
    }

    override fun receiveEvent(): Flow<Events> {
        return singleEvent.receiveAsFlow()
    }
}
