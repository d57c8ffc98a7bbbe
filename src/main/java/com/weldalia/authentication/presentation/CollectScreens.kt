/*
 * Suspends collecting screens from AuthManager's screen repository, handing each to a
 * ScreenCollector built around a CollectSafe with an empty block.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.internal.core.extensions.CollectSafe

internal suspend fun collectScreens() {
    val collectSafe = CollectSafe { }
    AuthManager
        .broadcastAnalyticsScreenRepository
        .receiveScreen()
        .collect(ScreenCollector(collectSafe))
}
