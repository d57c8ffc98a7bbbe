/*
 * Declares a contract to publish screen values and observe them as a flow.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.Screens
import kotlinx.coroutines.flow.Flow

interface BroadcastAnalyticsScreenRepository {
    fun setScreen(screens: Screens)
    fun receiveScreen(): Flow<Screens>
}
