/*
 * Deprecated callback interface for the login lifecycle. It covers sign-in, logout, token refresh,
 * account mapping, registration, password reset, profile fetch, and analytics screens and events.
 * No method has a default body, so an implementer must override every one of them.
 */
package com.vellelia.truelifelogin.interfaces

import com.vellelia.truelifelogin.models.Events
import com.vellelia.truelifelogin.models.Screens

@Deprecated(message = "")
interface LoginServiceListener {
    /**
     * Success delivers nullable JSON text together with an integer seconds count.
     */
    @Deprecated(message = "")
    fun onLoginSuccess(json: String?, expiresSecond: Int)
    @Deprecated(message = "")
    fun onLoginError(msg: String?)

    @Deprecated(message = "")
    fun onLogoutRespond(isSuccess: Boolean, json: String?)
    @Deprecated(message = "")
    fun onRefreshAccessToken(isSuccess: Boolean)
    @Deprecated(message = "")
    fun onRefreshAccessTokenFailed(errorMessage: String?)
    @Deprecated(message = "")
    fun onCanceled()
    @Deprecated(message = "")
    fun onFindTrueIDApp(isFound: Boolean)
    @Deprecated(message = "")
    fun onMappingAlready(msg: String?)
    @Deprecated(message = "")
    fun onMappingSuccess(msg: String?)
    @Deprecated(message = "")
    fun onMappingFailed(msg: String?)

    /**
     * Registration and forgot-password success both report a nullable login code and client id.
     */
    @Deprecated(message = "")
    fun onRegisterSuccess(loginCode: String?, clientId: String?)
    @Deprecated(message = "")
    fun onRegisterError(errorMessage: String?)
    @Deprecated(message = "")
    fun onForgotSuccess(loginCode: String?, clientId: String?)
    @Deprecated(message = "")
    fun onForgotError(errorObject: String?)
    @Deprecated(message = "")
    fun onGetInfoSuccess(json: String?, expiresSecond: Int)
    @Deprecated(message = "")
    fun onGetInfoFailed(errorMessage: String?)
    /**
     * Analytics hooks receive the serializable Screens and Events models, and either may be null.
     */
    @Deprecated(message = "")
    fun onReceivedScreen(screens: Screens?)
    @Deprecated(message = "")
    fun onReceivedEvent(events: Events?)

    @Deprecated(message = "")
    fun onRevokeAlready()
}
