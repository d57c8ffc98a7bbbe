/*
 * Outcome callbacks for a QR code login: success, error with an optional message, or cancel.
 */
package com.weldalia.authentication.presentation

interface QrCodeLoginListener {
    fun onSuccess()
    fun onError(message: String?)
    fun onCancel()
}
