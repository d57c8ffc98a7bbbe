/*
 * Holds a root token model and an auth token model and, each time it is invoked with a collector,
 * emits them together as one pair.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.model.RootTokenModel

import kotlinx.coroutines.flow.FlowCollector

internal class SingleSignOnFlow(
    private val rootModel: RootTokenModel,
    private val authModel: AuthTokenModel
) {
    suspend operator fun invoke(collector: FlowCollector<Pair<RootTokenModel, AuthTokenModel>>) {
        // Root comes first and auth second, matching the collector's declared pair type.
        collector.emit(Pair(rootModel, authModel))
    }
}
