/*
 * Handles each web-view state value by casting it to AnalyticFirebaseModel, logging its Gson JSON
 * form and passing it to AuthManager's analytics listener when one is set.
 */
package com.weldalia.authentication.presentation

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.internal.core.extensions.CollectSafe

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class FirebaseCollector<T>(
    private val collectSafe: CollectSafe
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        try {
            val firebaseModel = value as AnalyticFirebaseModel
            Timber.d("(AuthModule) state-webView : ${Gson().toJson(firebaseModel)}")
            AuthManager.authAnalyticsListener?.onReceiveTrackFirebase(firebaseModel)
        } catch (error: CancellationException) {
            // A CancellationException raised while logging or notifying goes to collectSafe
            // instead of leaving emit.
            collectSafe.onCancellation(error)
        }
    }
}
