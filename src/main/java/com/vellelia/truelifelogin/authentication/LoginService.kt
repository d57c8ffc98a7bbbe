/*
 * Wraps the shared AuthManager behind a facade bound to one activity. Login, registration,
 * recovery, identity mapping, token, profile and QR requests are forwarded to AuthManager, and its
 * callbacks become calls on a host listener. The constructor must run before anything else: it
 * initializes AuthManager with the activity, registers analytics and single-sign-on listeners, and
 * writes scope, redirect URI, environment and client class into the preference repository. Most
 * results go to the LoginServiceListener cast from the activity. Methods that take their own
 * listener argument answer that listener instead. Language and location are set on AuthManager
 * just before each flow that uses them.
 */
package com.vellelia.truelifelogin.authentication

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.vellelia.truelifelogin.activities.QRGeneralActivity
import com.vellelia.truelifelogin.constants.MappingCase
import com.vellelia.truelifelogin.constants.SDKEnvironment
import com.vellelia.truelifelogin.interfaces.ActionProcessListener
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.QRScanListener
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.interfaces.VerifyListener
import com.weldalia.authentication.R
import com.weldalia.authentication.common.AuthConfig
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthAnalyticsListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.BindingTrueMoneyListener
import com.weldalia.authentication.presentation.IdentificationListener
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.QrCodeLoginListener
import com.weldalia.authentication.presentation.RefreshTokenListener
import com.weldalia.authentication.presentation.SingleSignOnListener
import com.weldalia.authentication.utils.AuthUtils

import timber.log.Timber

@Deprecated("")
class LoginService {

    private val activity: Activity
    /**
     * Holds the activity itself when it implements LoginServiceListener, otherwise null. In the
     * null case every callback routed through this field is dropped without any error.
     */
    private var listener: LoginServiceListener? = null
    private var actionListener: ActionProcessListener? = null
    /**
     * Fetched from RepositoryModule on first access, which happens inside setDefault during
     * construction. Every method that later reads preferences gets the same instance.
     */
    private val authPreferenceRepository: AuthPreferenceRepository by lazy {
        RepositoryModule.authPreferenceRepository
    }

    /**
     * Maps isDev true to STAGING and false to PRODUCTION, and passes self as false.
     */
    @Deprecated("")
    constructor(activity: Activity, scope: MutableList<String>, isDev: Boolean, redirectUrl: String) :
            this(activity, scope, redirectUrl, false, if (isDev) SDKEnvironment.STAGING else SDKEnvironment.PRODUCTION)

    /**
     * Delegates to the primary constructor with self fixed to false.
     */
    @Deprecated("")
    constructor(activity: Activity, scope: MutableList<String>, redirectUrl: String, environment: SDKEnvironment) :
            this(activity, scope, redirectUrl, false, environment)

    /**
     * AuthManager.initial runs first, so the listener registrations and preference writes that
     * follow act on an AuthManager already tied to this activity.
     */
    constructor(activity: Activity, scope: MutableList<String>, redirectUrl: String, self: Boolean, environment: SDKEnvironment) {
        this.activity = activity
        // The safe cast yields null instead of throwing when the activity does not implement the
        // listener.
        this.listener = activity as? LoginServiceListener

        AuthManager.initial(activity)
        AuthManager.setOnAuthAnalyticsListener(object : AuthAnalyticsListener {
            override fun onReceiveScreen(screens: Screens) {
                // Converts AuthManager's screen model into this package's Screens model, copying
                // only the screen name.
                listener?.onReceivedScreen(com.vellelia.truelifelogin.models.Screens(screens.screenName))
            }

            override fun onReceiveEvent(events: Events) {
                // Copies category, action and label field by field into the package's own Events
                // model.
                listener?.onReceivedEvent(com.vellelia.truelifelogin.models.Events(events.category, events.action, events.label))
            }

            override fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel) {
            }

            override fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel) {
            }
        })
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() {
                // A completed single sign-on is reported to the host as a successful access-token
                // refresh.
                listener?.onRefreshAccessToken(true)
            }

            override fun onRevoke() {
                listener?.onRevokeAlready()
            }
        })

        setDefault(scope, redirectUrl, self, environment)
    }

    /**
     * Stores the configuration in the repository. The scope list is joined with commas, so
     * ["profile", "email"] is stored as "profile,email".
     */
    private fun setDefault(scope: MutableList<String>, redirectUrl: String, self: Boolean, environment: SDKEnvironment) {
        authPreferenceRepository.scope = scope.joinToString(",")
        authPreferenceRepository.redirectUri = redirectUrl
        authPreferenceRepository.environment = environment.value
        // canonicalName can be null for local or anonymous activity classes. The stored value is
        // later used to name the class in the log message from FindTrueIDApp.
        authPreferenceRepository.clientClass = activity::class.java.canonicalName
    }

    fun setClientId(clientId: String) {
        // Writes straight to AuthManager. The register and recovery callbacks later read this
        // value back and hand it to the host.
        AuthManager.clientId = clientId
    }

    val isLogin: Boolean
        get() = AuthManager.isLoggedIn()

    val accessToken: String?
        get() = AuthManager.getAccessToken()

    /**
     * A missing refresh token becomes an empty string, while accessToken stays nullable.
     */
    val refreshToken: String
        get() = AuthManager.getRefreshToken() ?: ""

    @Deprecated("")
    fun selfVerify(verifyListener: VerifyListener) {
        // Hands the caller's listener to AuthManager.getAccessToken inside a
        // SelfVerifyAccessTokenListener wrapper.
        AuthManager.getAccessToken(SelfVerifyAccessTokenListener(verifyListener))
    }

    @Deprecated("")
    fun forceRefresh(key: String, listener: TrueIDInterface.RefreshTokenListener) {
        // On success, the token is read back from AuthManager after the refresh, with "" if none
        // is present. A null error message is also turned into "".
        AuthManager.forceRefreshToken(key, object : RefreshTokenListener {
            override fun onSuccess() {
                listener.onSuccess(AuthManager.getAccessToken() ?: "")
            }

            override fun onError(message: String?) {
                listener.onError(message ?: "")
            }
        })
    }

    @Deprecated("")
    fun login(language: String, latitude: String, longitude: String, autoLogin: Boolean) {
        AuthManager.language = language
        AuthManager.setLocation("$latitude,$longitude")
        // On success, the host receives the payload AuthUtils.getPayload extracts from the current
        // access token, together with the expiry from AuthManager.
        AuthManager.login(object : AuthActionListener {
            override fun onLoginSuccess() {
                listener?.onLoginSuccess(
                    AuthUtils.getPayload(AuthManager.getAccessToken()),
                    AuthManager.getExpireIn()
                )
            }

            override fun onLoginError(message: String?) {
                listener?.onLoginError(message)
            }

            override fun onLoginCancel() {
                listener?.onCanceled()
            }
        })
    }

    @Deprecated("")
    fun register(language: String, latitude: String, longitude: String, flow: String, autoLogin: Boolean) {
        AuthManager.language = language
        AuthManager.setLocation("$latitude,$longitude")
        AuthManager.flow = flow
        // autoLogin is passed to AuthManager and also chooses the error callback below. A
        // retrieved login code is reported as registration success, paired with the current client
        // id.
        AuthManager.register(autoLogin, object : AuthActionListener {
            override fun onRetrievedLoginCode(loginCode: String?) {
                listener?.onRegisterSuccess(loginCode, AuthManager.clientId)
            }

            override fun onLoginSuccess() {
                listener?.onLoginSuccess(
                    AuthUtils.getPayload(AuthManager.getAccessToken()),
                    AuthManager.getExpireIn()
                )
            }

            override fun onLoginError(message: String?) {
                // With autoLogin true a failure counts as a login error; with it false, as a
                // registration error.
                if (autoLogin) listener?.onLoginError(message)
                else listener?.onRegisterError(message)
            }

            override fun onLoginCancel() {
                listener?.onCanceled()
            }
        })
    }

    @Deprecated("")
    fun verifyThaiId(language: String) {
        AuthManager.language = language
        // Each mapping outcome is translated into a MappingCase value, or passes the failure
        // message through. A cancel goes to the same onCanceled used by the login flows.
        AuthManager.openMappingWebView(object : IdentificationListener {
            override fun onMappingAlready() {
                listener?.onMappingAlready(MappingCase.ALREADY.value)
            }

            override fun onMappingSuccess() {
                listener?.onMappingSuccess(MappingCase.SUCCESS.value)
            }

            override fun onMappingFailed(message: String?) {
                listener?.onMappingFailed(message)
            }

            override fun onMappingCancel() {
                listener?.onCanceled()
            }
        })
    }

    @Deprecated("")
    fun recovery(language: String, latitude: String, longitude: String, autoLogin: Boolean) {
        AuthManager.language = language
        AuthManager.setLocation("$latitude,$longitude")
        // Follows the same pattern as register, but a login code and a non-auto-login failure are
        // reported through the forgot-password callbacks.
        AuthManager.recovery(autoLogin, object : AuthActionListener {
            override fun onRetrievedLoginCode(loginCode: String?) {
                listener?.onForgotSuccess(loginCode, AuthManager.clientId)
            }

            override fun onLoginSuccess() {
                listener?.onLoginSuccess(
                    AuthUtils.getPayload(AuthManager.getAccessToken()),
                    AuthManager.getExpireIn()
                )
            }

            override fun onLoginError(message: String?) {
                if (autoLogin) listener?.onLoginError(message)
                else listener?.onForgotError(message)
            }

            override fun onLoginCancel() {
                listener?.onCanceled()
            }
        })
    }

    @Deprecated("")
    fun updatePassword(
        language: String,
        latitude: String,
        longitude: String,
        listener: TrueIDInterface.ChangePasswordListener
    ) {
        Toast.makeText(activity, "updatePassword() Not implemented yet.", Toast.LENGTH_SHORT).show()
    }

    @Deprecated("")
    fun logout() {
        // Only a completion callback exists here, so the host is always told the logout succeeded,
        // with a null error.
        AuthManager.logout(object : LogoutListener {
            override fun onCompleted() {
                listener?.onLogoutRespond(true, null)
            }
        })
    }

    @Deprecated("")
    fun bindingTrueMoney(context: Context, bindingIds: String, listener: TrueIDInterface.BindingTrueMoneyListener) {
        AuthManager.bindingTrueMoney(object : BindingTrueMoneyListener {
            override fun onBindingSuccess() {
                listener.onBindingSuccess(AuthManager.getAccessToken())
            }

            override fun onBindingAlready() {
                // An account that is already bound is reported exactly like a new binding, with
                // the current access token.
                listener.onBindingSuccess(AuthManager.getAccessToken())
            }

            override fun onBindingError(message: String?) {
                listener.onBindingError(message)
            }
        })
    }

    @Deprecated("")
    fun onResume() {
        // Passes the host's resume event through so AuthManager can act on it.
        AuthManager.onResume()
    }

    @Deprecated("")
    fun getLoginInfo() {
        // Makes no request. It reports whatever token and expiry AuthManager holds right now
        // through onLoginSuccess, without checking isLogin first.
        listener?.onLoginSuccess(
            AuthUtils.getPayload(AuthManager.getAccessToken()),
            AuthManager.getExpireIn()
        )
    }

    @Deprecated("")
    fun getProfileMore() {
        AuthManager.getProfileJson(object : ProfileJsonListener {
            override fun onSuccess(json: String) {
                // The profile JSON goes to the host unchanged, together with the current token
                // expiry.
                listener?.onGetInfoSuccess(json, AuthManager.getExpireIn())
            }

            override fun onError(message: String?) {
                listener?.onGetInfoFailed(message)
            }
        })
    }

    @Deprecated("")
    fun setActionListener(actionListener: ActionProcessListener) {
        this.actionListener = actionListener
    }

    @Deprecated("")
    fun setBuildConfig(isDebugging: Boolean) {
        AuthConfig.isDebugging = isDebugging
    }

    @Deprecated("")
    fun callTrueIDApp() {
        // PackageManager returns null when the package is not installed or has no launchable
        // activity. That null is what selects the store dialog below.
        val launchIntent = activity.packageManager.getLaunchIntentForPackage("com.vellelia.trueidapp")
        if (launchIntent == null) {
            AuthUtils.openStoreDialog(activity, "market://details?id=com.vellelia.trueidapp")
        } else {
            // The referral parameter carries the client scheme read from the preference
            // repository.
            AuthUtils.openIntentActionView(activity, "trueid://?referral=${authPreferenceRepository.clientScheme}")
        }
    }

    @Deprecated("")
    fun FindTrueIDApp() {
        val launchIntent = activity.packageManager.getLaunchIntentForPackage("com.vellelia.trueidapp")
        // Reports to the host whether a launch intent was found. With no host listener, it logs a
        // reminder built from a string resource that names the client class and the missing
        // callback.
        if (listener != null) {
            listener?.onFindTrueIDApp(launchIntent != null)
        } else {
            Timber.i(activity.getString(R.string.trueid_error_implement, authPreferenceRepository.clientClass, "onFindTrueIDApp()"))
        }
    }

    @Deprecated("")
    fun openQRScanner(listener: QRScanListener) {
        AuthManager.loginByQrCode(object : QrCodeLoginListener {
            override fun onSuccess() {
                // Success is reported with an empty string, not with any scanned content.
                listener.onSuccess("")
            }

            override fun onError(message: String?) {
                listener.onError(message)
            }

            override fun onCancel() {
                listener.onCancel()
            }
        })
    }

    @Deprecated("")
    fun openQRGeneral(listener: TrueIDInterface.QRGeneralListener) {
        // Scanning and result delivery are left to QRGeneralActivity, which receives the activity
        // and the caller's listener.
        QRGeneralActivity.openCamera(activity, listener)
    }

    @Deprecated("")
    fun sendQRData(json: String, listener: QRScanListener) {
        // The JSON is sent through AuthManager, with the caller's listener wrapped in
        // SendQrDataListener to receive the outcome.
        AuthManager.sendQrData(json, SendQrDataListener(listener))
    }
}
