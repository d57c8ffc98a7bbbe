/*
 * Declares a deprecated token manager that keeps an optional Android context, with a nested
 * callback interface that reports either an access token or a failure message plus a revoke flag.
 */
package com.vellelia.truelifelogin.authentication

import android.content.Context

@Deprecated(message = "")
class AuthTokensManager(
    val context: Context?
) {

    @Deprecated(message = "")
    interface AuthListener {
        @Deprecated(message = "")
        fun onAuthSuccess(accessToken: String?)

        @Deprecated(message = "")
        fun onAuthFailed(errorMessage: String?, isRevoke: Boolean)
    }

    @Deprecated(message = "")
    fun get(listener: AuthListener?) {
    }
}
