package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.RootTokenModel
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<RootTokenModel>.emitRootToken(rootTokenModel: RootTokenModel) {
    emit(value = rootTokenModel)
}
