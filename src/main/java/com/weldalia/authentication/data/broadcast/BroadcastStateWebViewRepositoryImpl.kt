/*
 * Passes analytics models from setModel to collectors of receiveModel over one unbuffered channel
 * in the companion object, so every instance shares it. setModel returns at once; its IO coroutine
 * waits until a collector takes the model.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.internal.core.extensions.launchSafe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow

internal class BroadcastStateWebViewRepositoryImpl : BroadcastStateWebViewRepository {
    companion object {
        internal val singleModel = Channel<AnalyticFirebaseModel>()
    }

    override fun setModel(analyticFirebaseModel: AnalyticFirebaseModel) {
        CoroutineScope(Dispatchers.IO).launchSafe {
            singleModel.send(analyticFirebaseModel)
        }
    }

    override fun receiveModel(): Flow<AnalyticFirebaseModel> {
        // With several collectors, each model reaches just one.
        return singleModel.receiveAsFlow()
    }
}
