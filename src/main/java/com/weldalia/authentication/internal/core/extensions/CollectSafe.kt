/*
 * A callback for cancelled flow collection, with a default that only logs a warning.
 */
package com.weldalia.authentication.internal.core.extensions

import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * Told when a collector is cancelled.
 */
fun interface CollectSafe {
    fun onCancellation(e: CancellationException)
}

class CollectSafeDefault : CollectSafe {
    override fun onCancellation(e: CancellationException) {
        // Only the message is logged, not the stack trace.
        Timber.w("(AuthModule) collect cancelled : ${e.message}")
    }
}
