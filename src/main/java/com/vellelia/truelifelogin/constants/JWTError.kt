/*
 * Holds the SDK-side error codes for token checks. Each code joins the shared sdk.error prefix, a
 * hash and a number, so ERROR_NOT_INITIAL reads sdk.error#480002.
 */
package com.vellelia.truelifelogin.constants

internal class JWTError {
    companion object {
        //Failed handle
        const val ERROR_CASE = "sdk.error"
        const val ERROR_EXCEPTION = "$ERROR_CASE#480001"
        const val ERROR_NOT_INITIAL = "$ERROR_CASE#480002"
        const val ERROR_ACCESS_EMPTY = "$ERROR_CASE#480003"
        const val ERROR_JWT_WEB_KEY = "$ERROR_CASE#480004"
        const val ERROR_BAD_DATETIME = "$ERROR_CASE#480005"
        const val ERROR_JWT_INVALID = "$ERROR_CASE#480006"
        const val ERROR_JSON_ENCODE = "$ERROR_CASE#480007"
        //Invalid code
        const val JWT_TIME_EXPIRE = "$ERROR_CASE#486001"
        const val JWT_SIGNATURE_INVALID = "$ERROR_CASE#486009"
        //SDK bug
        const val ERROR_INTERNET_ACCESS = "$ERROR_CASE#480008"
        const val ERROR_EMPTY_URL = "$ERROR_CASE#480009"
    }
}
