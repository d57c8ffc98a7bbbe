package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.RootTokenModel
import kotlinx.coroutines.flow.FlowCollector

@Throws(IllegalStateException::class)
internal suspend fun FlowCollector<RootTokenModel>.failJsonModelParse() {
    error(message = "Can't parser json model")
}
