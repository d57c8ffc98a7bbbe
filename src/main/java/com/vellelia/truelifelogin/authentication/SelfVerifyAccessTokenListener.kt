/*
 * Adapts the AccessTokenListener callbacks to the deprecated VerifyListener. A received access
 * token becomes a verify success, and any error message becomes a verify failure.
 */
package com.vellelia.truelifelogin.authentication

import com.vellelia.truelifelogin.interfaces.VerifyListener
import com.weldalia.authentication.presentation.AccessTokenListener

class SelfVerifyAccessTokenListener(private val verifyListener: VerifyListener) : AccessTokenListener {
    override fun onSuccess(accessToken: String) {
        verifyListener.onVerifySuccess(accessToken)
    }

    override fun onError(message: String?) {
        verifyListener.onVerifyFailed(message)
    }
}
