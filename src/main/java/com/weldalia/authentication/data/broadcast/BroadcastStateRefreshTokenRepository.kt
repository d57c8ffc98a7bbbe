/*
 * Contract for posting a refresh event string and collecting it back as a tracking model.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import kotlinx.coroutines.flow.Flow

internal interface BroadcastStateRefreshTokenRepository {
    fun setEvent(event: String)
    fun receiveEvent(): Flow<TrackRefreshTokenModel>
}
