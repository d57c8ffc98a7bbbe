package com.weldalia.authentication.internal.core.extensions

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Launches the block in this scope; a failure is handed to [launchSafe] instead of crashing the
 * scope, a cancellation is reported and passed on.
 */
fun CoroutineScope.launchSafe(
    launchSafe: LaunchSafe = LaunchSafeDefault,
    block: suspend CoroutineScope.() -> Unit
): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        launchSafe.onCancellation(e)
        throw e
    } catch (t: Throwable) {
        launchSafe.onFailure(t)
    }
}

/**
 * Collects this flow in [scope] the way [launchSafe] runs a block.
 */
fun <T> Flow<T>.launchSafeIn(scope: CoroutineScope): Job = scope.launchSafe { collect() }

private object LaunchSafeDefault : LaunchSafe {
    override fun onFailure(t: Throwable) {
        Timber.e(t, "(AuthModule) launchSafe failure")
    }

    override fun onCancellation(e: CancellationException) {
        Timber.w("(AuthModule) launchSafe cancelled : ${e.message}")
    }
}
