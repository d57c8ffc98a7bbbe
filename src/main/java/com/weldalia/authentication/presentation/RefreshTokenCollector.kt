/*
 * Forwards refresh-token state values to the analytics listener on AuthManager: each is cast to
 * TrackRefreshTokenModel, serialized with Gson for a debug log, then delivered only if a listener
 * exists.
 */
package com.weldalia.authentication.presentation

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.internal.core.extensions.CollectSafe

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class RefreshTokenCollector<T>(
    private val collectSafe: CollectSafe
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        try {
            val refreshTokenModel = value as TrackRefreshTokenModel
            Timber.d("(AuthModule) state-refreshToken : ${Gson().toJson(refreshTokenModel)}")
            AuthManager.authAnalyticsListener?.onReceiveStateRefreshToken(refreshTokenModel)
        } catch (error: CancellationException) {
            // Only cancellation is caught here and passed to collectSafe, so any other exception
            // still propagates out of emit.
            collectSafe.onCancellation(error)
        }
    }
}
