/*
 * Suspends collecting success actions from the broadcast repository; each goes to
 * ActionSuccessCollector with CollectSafeDefault.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.internal.core.extensions.CollectSafeDefault

internal suspend fun collectActionSuccess() {
    AuthManager.broadcastAuthenticatorRepository
        .receiveActionSuccess()
        .collect(ActionSuccessCollector(CollectSafeDefault()))
}
