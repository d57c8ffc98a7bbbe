package com.vellelia.truelifelogin.interfaces

/**
 * Reports the outcome of a QR code login; result and message carry JSON text when there is any.
 */
interface QRScanListener {
    fun onSuccess(result: String)
    fun onError(message: String?)
    fun onCancel()
}
