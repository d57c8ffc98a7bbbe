/*
 * Decides whether a server error code is one of five fixed codes, covering the refresh token,
 * access token, account, access time-out and missing client id.
 */
package com.vellelia.truelifelogin.constants

internal object SDKServerInvalid {
    private const val REFRESH_TOKEN = "1403001"
    private const val ACCESS_TOKEN = "1403002"
    private const val ACCOUNT = "1400034"
    private const val ACCESS_TIME_OUT = "3001"
    private const val MISSING_CLIENT_ID = "4045"

    private fun listInvalid(): List<String> {
        return listOf(REFRESH_TOKEN, ACCESS_TOKEN, ACCOUNT, ACCESS_TIME_OUT, MISSING_CLIENT_ID)
    }

    /**
     * Compares by exact string equality, so "1403001" gives true and "403001" gives false.
     */
    fun isRevoke(code: String): Boolean {
        for (i in 0 until listInvalid().size) {
            if (code == listInvalid()[i]) {
                return true
            }
        }
        return false
    }

}
