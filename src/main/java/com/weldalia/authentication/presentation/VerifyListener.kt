/*
 * Verification result: a possibly null access token on success, or an error message on failure.
 */
package com.weldalia.authentication.presentation

interface VerifyListener {
    fun onVerifySuccess(accessToken: String?)
    fun onVerifyFailed(errorMsg: String?)
}
