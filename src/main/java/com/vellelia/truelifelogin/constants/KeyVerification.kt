/*
 * Holds the strings the verification flow compares against: result keys such as login_success, URL
 * path pieces for the sign-in, sign-up, recovery, mapping and new-password pages, and a check that
 * a URL uses the trueid scheme.
 */
package com.vellelia.truelifelogin.constants

class KeyVerification {
    companion object {
        const val resLogin = "login_success"
        const val resRegister = "register_success"
        const val resForgotPassword = "forgotpassword_success"
        const val resMapSuccess = "mapping_success"
        const val resMapFailed = "mapping_failed"
        const val resMapAlready = "mapping_already"
        const val resUpdatePassword = "updatepassword_success"
        const val caseSignIn = "signin"
        /**
         * Each Start variant is its bare path plus a trailing question mark, where a query string
         * would begin.
         */
        const val caseSignInStart = "signin?"
        const val caseSignUp = "signup"
        const val caseSignUpStart = "signup?"
        const val caseSignOTP = "signup/otp"
        const val caseVerify = "verify"
        const val caseRecovery = "recovery"
        const val caseRecoveryStart = "recovery?"
        const val caseRecoveryOTP = "recovery/otp"
        const val casePolicy = "policy"
        const val caseTermOfUse = "termofuse"
        const val caseMapping = "mapping"
        const val caseMappingStart = "mapping?"
        const val caseUpdatePassword = "newpassword"
        const val caseUpdatePasswordStart = "newpassword?"
        const val codeSuccess = "code_success"

        fun isSuccess(url: String): Boolean {
            return (url.startsWith("trueid://?") || url.startsWith("trueid://"))
        }
    }
}
