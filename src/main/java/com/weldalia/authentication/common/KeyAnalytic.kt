/*
 * Groups analytics string keys into three nested objects. Screen holds screen names plus a few
 * event names, Event holds flow lifecycle event names, and AnalyticEvent holds lowercase event
 * names. All values are compile-time constants, so changing one changes what gets reported, not
 * just the Kotlin name.
 */
package com.weldalia.authentication.common

object KeyAnalytic {
    /**
     * Each screen key's value is the same uppercase text as its constant name.
     */
    object Screen {
        const val QR_LOGIN_SCAN = "QR_LOGIN_SCAN"
        const val QR_LOGIN_CONFIRM = "QR_LOGIN_CONFIRM"
        const val SIGNUP_OTP = "SIGNUP_OTP"
        const val LOGIN = "LOGIN"
        const val SIGNUP_SUCCESS = "SIGNUP_SUCCESS"
        const val SIGN_UP_ALREADY = "SIGN_UP_ALREADY"
        const val SIGNUP_FLOW_A = "SIGNUP_FLOW_A"
        const val SIGNUP_FLOW_D = "SIGNUP_FLOW_D"
        const val FORGOT = "FORGOT"
        const val FORGOT_OTP = "FORGOT_OTP"
        const val FORGOT_EMAIL_CODE = "FORGOT_EMAIL_CODE"
        const val FORGOT_RESET_PASS = "FORGOT_RESET_PASS"
        const val FORGOT_SUCCESS = "FORGOT_SUCCESS"
        const val VERIFY = "VERIFY"
        const val FORGOT_VERIFY = "FORGOT_VERIFY"
        const val VERIFY_SERVICE = "VERIFY_SERVICE"
        const val VERIFY_OTP = "VERIFY_OTP"
        const val VERIFY_SUCCESS = "VERIFY_SUCCESS"
        const val VERIFY_ALREADY = "VERIFY_ALREADY"
        const val CHANGE_NEW_PASSWORD = "CHANGE_NEW_PASSWORD"
        const val CHANGE_NEW_PASSWORD_SUCCESS = "CHANGE_NEW_PASSWORD_SUCCESS"

        /* Event name */
        const val EVENT_NAME_EASY_LOGIN = "easylogin"
        /**
         * These event names sit inside Screen, yet their values are lowercase, unlike the screen
         * keys above.
         */
        const val EVENT_NAME_BIOMETRICS = "biometric"
        const val EVENT_NAME_RELOGIN = "relogin"
    }

    /**
     * Names and values differ here: the Mapping keys hold Verify_ values and the SignIn keys hold
     * Login_ values.
     */
    object Event {
        const val GetProfile = "Get_Profile"
        const val GetProfileMore = "Get_Profile_More"
        const val ForgotCancel = "Forgot_Cancel"
        const val ForgotEnd = "Forgot_End"
        const val ForgotStart = "Forgot_Start"
        const val MappingCancel = "Verify_Cancel"
        const val MappingEnd = "Verify_End"
        const val MappingStart = "Verify_Start"
        const val RefreshToken = "Refresh_Token"
        const val Logout = "Logout"
        const val QrLoginStart = "QR_Login_Start"
        const val QrLoginCancel = "QR_Login_Cancel"
        const val QrLoginEnd = "QR_Login_End"
        const val SignInCancel = "Login_Cancel"
        const val SignInEnd = "Login_End"
        const val SignInStart = "Login_Start"
        const val SignUpCancel = "Signup_Cancel"
        const val SignUpEnd = "Signup_End"
        const val SignUpStart = "Signup_Start"
    }

    /**
     * Lowercase snake_case event names; the easylogin values share the text of
     * EVENT_NAME_EASY_LOGIN as their prefix.
     */
    object AnalyticEvent {
        const val EASY_LOGIN_OPT_IN_ATTEMPT = "easylogin_opt_in_attempt"
        const val EASY_LOGIN_OPT_IN_CANCEL = "easylogin_opt_in_cancel"
        const val EASY_LOGIN_ATTEMPT = "easylogin_attempt"
        const val EASY_LOGIN_DELETE = "easylogin_delete"
        const val LOGIN = "login"
        const val SIGN_UP = "sign_up"
    }
}
