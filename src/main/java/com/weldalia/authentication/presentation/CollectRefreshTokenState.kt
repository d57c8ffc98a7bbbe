package com.weldalia.authentication.presentation

import com.weldalia.authentication.internal.core.extensions.CollectSafeDefault

/**
 * Suspends for as long as the event flow keeps emitting; each event goes to
 * RefreshTokenCollector.
 */
internal suspend fun collectRefreshTokenState() {
    AuthManager.broadcastStateRefreshTokenRepository
        .receiveEvent()
        .collect(RefreshTokenCollector(CollectSafeDefault()))
}
