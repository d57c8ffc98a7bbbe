/*
 * Contract for posting an analytics model and collecting the posted models as a flow.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import kotlinx.coroutines.flow.Flow

internal interface BroadcastStateWebViewRepository {
    fun setModel(analyticFirebaseModel: AnalyticFirebaseModel)
    fun receiveModel(): Flow<AnalyticFirebaseModel>
}
