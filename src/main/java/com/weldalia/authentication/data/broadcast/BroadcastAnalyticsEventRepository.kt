/*
 * Declares a contract to publish analytics events and observe them as a flow.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.Events
import kotlinx.coroutines.flow.Flow

interface BroadcastAnalyticsEventRepository {
    fun setEvent(event: Events)
    fun receiveEvent(): Flow<Events>
}
