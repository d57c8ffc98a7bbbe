/*
 * Suspends collecting web-view state models from AuthManager and passes each one to a
 * FirebaseCollector that holds an empty-bodied CollectSafe.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.internal.core.extensions.CollectSafe

internal suspend fun collectFirebase() {
    val collectSafe = CollectSafe { }
    AuthManager
        .broadcastStateWebViewRepository
        .receiveModel()
        .collect(FirebaseCollector(collectSafe))
}
