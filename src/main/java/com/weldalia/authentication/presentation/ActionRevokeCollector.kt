/*
 * Flow collector that ignores each emitted value's content, logs it, and turns it into an onRevoke
 * call on AuthManager's optional single sign-on listener.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.internal.core.extensions.CollectSafe
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

// Tells the single sign-on listener about each revoke; cancellation goes to collectSafe.
internal class ActionRevokeCollector<T>(
    private val collectSafe: CollectSafe
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        try {
            Timber.d("(AuthModule) interceptor-revoke")
            // With no listener set, the event is only logged.
            AuthManager.singleSignOnListener?.onRevoke()
        } catch (error: CancellationException) {
            collectSafe.onCancellation(error)
        }
    }
}
