package com.vellelia.truelifelogin.interfaces

/**
 * Groups the listeners of the older API's single calls.
 */
interface TrueIDInterface {

    /**
     * Receives the new access token after a forced refresh.
     */
    interface RefreshTokenListener {
        fun onSuccess(accessToken: String)
        fun onError(message: String)
    }

    interface ChangePasswordListener {
        fun onChangePasswordSuccess(accessToken: String)
        fun onChangePasswordError(message: String)
    }

    interface BindingTrueMoneyListener {
        fun onBindingSuccess(accessToken: String?)
        fun onBindingError(message: String?)
    }

    /**
     * Receives the content of a general (payment) QR code, or a cancel.
     */
    interface QRGeneralListener {
        fun onSuccess(result: String)
        fun onCancel()
    }
}
