/*
 * Logs the send response at info level, then tells the optional QR code login listener that
 * sending succeeded, without passing the response.
 */
package com.weldalia.authentication.presentation

import timber.log.Timber

internal class QrCodeSendSuccessHandler(
    private val qrCodeLoginListener: QrCodeLoginListener?
) {
    suspend operator fun invoke(response: String) {
        Timber.i("(AuthModule) sending api success : $response")
        qrCodeLoginListener?.onSuccess()
    }
}
