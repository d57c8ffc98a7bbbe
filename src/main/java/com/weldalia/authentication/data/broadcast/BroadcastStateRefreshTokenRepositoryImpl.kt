/*
 * Carries event strings to collectors through one unbuffered channel in the companion object,
 * shared by all instances. setEvent returns at once, while its IO coroutine waits for a collector.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.internal.core.extensions.launchSafe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow

internal class BroadcastStateRefreshTokenRepositoryImpl : BroadcastStateRefreshTokenRepository {
    companion object {
        internal val singleEvent = Channel<TrackRefreshTokenModel>()
    }

    override fun setEvent(event: String) {
        CoroutineScope(Dispatchers.IO).launchSafe {
            // A new model wraps each string, so no model instance is shared between sends.
            singleEvent.send(TrackRefreshTokenModel().apply { this.event = event })
        }
    }

    override fun receiveEvent(): Flow<TrackRefreshTokenModel> {
        // Each model goes to only one collector.
        return singleEvent.receiveAsFlow()
    }
}
