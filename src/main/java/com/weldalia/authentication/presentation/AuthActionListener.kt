package com.weldalia.authentication.presentation

/**
 * Receives the result of the sign-in, register and recovery screens.
 */
interface AuthActionListener {
    fun onLoginSuccess()
    fun onLoginError(message: String?)
    fun onLoginCancel()

    /**
     * Called instead of onLoginSuccess when register or recovery runs without auto login.
     */
    fun onRetrievedLoginCode(loginCode: String?) {}
}
