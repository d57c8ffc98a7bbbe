package com.weldalia.authentication.internal.core.extensions

import androidx.annotation.WorkerThread
import java.util.concurrent.CancellationException

/**
 * Dispatchers.IO  worker thread
 * Dispatchers.Default worker thread
 * Dispatchers.Main main thread
 */
interface LaunchSafe {
    /**
     * Callbacks run on a worker thread, so UI work must switch to Main.
     */
    @WorkerThread
    fun onFailure(t: Throwable)

    @WorkerThread
    fun onCancellation(e: CancellationException)
}
