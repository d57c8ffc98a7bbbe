/*
 * Suspends while collecting revoke actions from the broadcast repository, routing each one through
 * ActionRevokeCollector.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.internal.core.extensions.CollectSafeDefault

internal suspend fun collectActionRevoke() {
    AuthManager.broadcastAuthenticatorRepository
        .receiveActionRevoke()
        .collect(ActionRevokeCollector(CollectSafeDefault()))
}
