package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.RootTokenModel
import kotlinx.coroutines.flow.FlowCollector

@Throws(IllegalStateException::class)
internal suspend fun FlowCollector<RootTokenModel>.failTokenAvailability() {
    error(message = "This token it have availability")
}
