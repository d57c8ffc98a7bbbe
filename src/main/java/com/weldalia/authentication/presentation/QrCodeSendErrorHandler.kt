package com.weldalia.authentication.presentation

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class QrCodeSendErrorHandler(
    private val qrCodeLoginListener: QrCodeLoginListener?
) {
    suspend operator fun invoke(
        collector: FlowCollector<String>,
        throwable: Throwable
    ) {
        Timber.i("(AuthModule) sending error")
        // The listener gets the throwable's message, or an empty string when it has none.
        qrCodeLoginListener?.onError(throwable.message ?: "")
    }
}
