/*
 * Flow collector mirroring the revoke collector: each emitted value only triggers a debug log and
 * onCompleted on AuthManager's optional single sign-on listener.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.internal.core.extensions.CollectSafe
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

// Tells the single sign-on listener about each successful action; cancellation goes to collectSafe.
internal class ActionSuccessCollector<T>(
    private val collectSafe: CollectSafe
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        try {
            Timber.d("(AuthModule) interceptor-success")
            // A null listener means success events are only logged.
            AuthManager.singleSignOnListener?.onCompleted()
        } catch (error: CancellationException) {
            collectSafe.onCancellation(error)
        }
    }
}
