/*
 * Deprecated verification callback; SelfVerifyAccessTokenListener feeds it tokens and error
 * messages.
 */
package com.vellelia.truelifelogin.interfaces

@Deprecated(message = "")
interface VerifyListener {
    @Deprecated(message = "")
    fun onVerifySuccess(accessToken: String?)
    @Deprecated(message = "")
    fun onVerifyFailed(errorMsg: String?)
}
