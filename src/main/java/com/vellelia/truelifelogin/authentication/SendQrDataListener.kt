/*
 * Adapts QrCodeLoginListener callbacks to a QRScanListener, passing error and cancel through
 * unchanged.
 */
package com.vellelia.truelifelogin.authentication

import com.vellelia.truelifelogin.interfaces.QRScanListener
import com.weldalia.authentication.presentation.QrCodeLoginListener

class SendQrDataListener(private val listener: QRScanListener) : QrCodeLoginListener {
    /**
     * The QR login success callback carries no payload, so a fixed empty string is passed on.
     */
    override fun onSuccess() {
        listener.onSuccess("")
    }

    override fun onError(message: String?) {
        listener.onError(message)
    }

    override fun onCancel() {
        listener.onCancel()
    }
}
