/*
 * Server error codes that mean the refresh token or the access token is invalid.
 */
package com.vellelia.truelifelogin.constants

class KeyErrorCode {
    companion object {
        const val InvalidRefreshToken = "1403001"
        const val InvalidAccessToken = "1403002"
    }
}
