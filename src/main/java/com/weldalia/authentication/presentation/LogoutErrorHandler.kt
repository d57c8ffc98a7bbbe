/*
 * Logs a logout failure's message with Timber at error level; no listener is told and nothing is
 * emitted to the collector.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.data.model.response.LogoutResponse

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class LogoutErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<LogoutResponse>,
        throwable: Throwable
    ) {
        Timber.e("(AuthModule) (logout) throwable : ${throwable.message}")
    }
}
