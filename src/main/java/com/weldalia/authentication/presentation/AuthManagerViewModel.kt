/*
 * Coordinates sign-in for the authentication module: token refresh, single sign-on, profile
 * loading, logout and QR login, with all session state read from and written to
 * AuthPreferenceRepository. Each operation runs a use-case flow and reports the outcome either
 * through a SingleLiveEvent field or through a listener passed by the caller. Flows are started
 * with launchSafeIn on the view model itself, except getValidAccessToken, which launches in its
 * own main-dispatcher scope. removeSession is the shared path that clears stored tokens on logout,
 * revocation and invalid JWTs.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.common.KeyAnalytic
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticEventUseCase
import com.weldalia.authentication.domain.usecase.CurrentLocalTimeUseCase
import com.weldalia.authentication.domain.usecase.ExtractPayloadUseCase
import com.weldalia.authentication.domain.usecase.GetProfileJsonUseCase
import com.weldalia.authentication.domain.usecase.GetProfileUseCase
import com.weldalia.authentication.domain.usecase.LogoutUseCase
import com.weldalia.authentication.domain.usecase.QrLoginUseCase
import com.weldalia.authentication.domain.usecase.RefreshAccessTokenUseCase
import com.weldalia.authentication.domain.usecase.SaveProfileUseCase
import com.weldalia.authentication.domain.usecase.SingleSignOnException
import com.weldalia.authentication.domain.usecase.SingleSignOnUseCase
import com.weldalia.authentication.domain.usecase.ValidateCase
import com.weldalia.authentication.domain.usecase.ValidateJwtUseCase
import com.weldalia.authentication.internal.core.base.ScopedViewModel
import com.weldalia.authentication.internal.core.coroutines.CoroutineDispatcherProvider
import com.weldalia.authentication.internal.core.extensions.launchSafe
import com.weldalia.authentication.internal.core.extensions.launchSafeIn
import com.weldalia.authentication.internal.foundation.extension.SingleLiveEvent
import com.weldalia.authentication.utils.FileExternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * FlowPreview is required because singleSignOn uses flatMapMerge, which kotlinx.coroutines marks
 * as a preview API.
 */
@FlowPreview
internal class AuthManagerViewModel(
    private val fileExternal: FileExternal,
    internal val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase,
    private val currentLocalTimeUseCase: CurrentLocalTimeUseCase,
    private val extractPayloadUseCase: ExtractPayloadUseCase,
    private val getProfileUseCase: GetProfileUseCase,
    private val getProfileJsonUseCase: GetProfileJsonUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val refreshAccessTokenUseCase: RefreshAccessTokenUseCase,
    private val saveProfileUseCase: SaveProfileUseCase,
    private val singleSignOnUseCase: SingleSignOnUseCase,
    private val qrLoginUseCase: QrLoginUseCase,
    private val validateJwtUseCase: ValidateJwtUseCase,
    internal val authPreferenceRepository: AuthPreferenceRepository,
    private val coroutineDispatcher: CoroutineDispatcherProvider
) : ScopedViewModel() {

    /**
     * Fires after a refreshed token set has been saved by bindingTrueMoney.
     */
    val bindingTrueMoneySuccess = SingleLiveEvent<Unit>()
    /**
     * Fires instead of the error event when the refresh fails with the exact message "already".
     */
    val bindingTrueMoneyAlready = SingleLiveEvent<Unit>()
    /**
     * Carries the failure message, which may be null, for every other refresh failure.
     */
    val bindingTrueMoneyError = SingleLiveEvent<String>()

    /**
     * Fires on a full single sign-on, and also on the two known messages that keep the current
     * stored session.
     */
    val singleSignOnComplete = SingleLiveEvent<Unit>()
    /**
     * Fires only after removeSession has already cleared stored tokens.
     */
    val singleSignOnRevoke = SingleLiveEvent<Unit>()

    /**
     * Carries the access token as read from the repository at emit time, so after a refresh it is
     * the newly saved one.
     */
    val accessTokenSuccess = SingleLiveEvent<String>()
    val accessTokenError = SingleLiveEvent<String>()

    fun bindingTrueMoney() {
        Timber.d("(AuthModule) bindingTrueMoney()")
        // A missing stored refresh token is passed to the use case as an empty string rather than
        // null.
        refreshAccessTokenUseCase.execute(authPreferenceRepository.refreshToken ?: "")
            .onEach {
                // Null fields in the refresh result are saved as null, and a null expiry is saved
                // as 0.
                saveProfileUseCase.execute(
                    accessToken = it?.accessToken,
                    refreshToken = it?.refreshToken,
                    expireIn = it?.expiresIn ?: 0
                )
                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.RefreshToken, true)
                bindingTrueMoneySuccess.value = Unit
            }
            .catch {
                if (it.message == "already") {
                    bindingTrueMoneyAlready.value = Unit
                } else {
                    bindingTrueMoneyError.value = it.message
                }
            }
            .launchSafeIn(this)
    }

    fun getAccessToken() = authPreferenceRepository.accessToken

    fun getRefreshToken() = authPreferenceRepository.refreshToken

    /**
     * Picks a path from the JWT check: VALID emits the stored token, EXPIRE refreshes and then
     * emits the newly saved token, INVALID clears the session and signals revoke, and any other
     * case emits that case's message as an error.
     */
    fun getValidAccessToken() {
        CoroutineScope(coroutineDispatcher.main()).launchSafe {
            when (val validateCase = getValidateCase()) {
                ValidateCase.VALID -> accessTokenSuccess.value =
                    authPreferenceRepository.accessToken
                ValidateCase.EXPIRE -> refreshToken({
                    accessTokenSuccess.value = authPreferenceRepository.accessToken
                }, {
                    accessTokenError.value = it
                })
                ValidateCase.INVALID -> {
                    removeSession()
                    singleSignOnRevoke.value = Unit
                }
                else -> accessTokenError.value = validateCase.message
            }
        }
    }

    /**
     * On success the listener gets onSuccess only for a non-null model, then onCompleted; on
     * failure it gets onCompleted first and then onError.
     */
    fun getProfile(listener: ProfileListener?) {
        Timber.d("(AuthModule) getProfile()")

        getProfileUseCase.execute()
            .onEach { model ->
                authPreferenceRepository.profileModel = model

                // A successful profile fetch also reports a successful RefreshToken event
                // alongside GetProfile.
                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.RefreshToken, true)
                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.GetProfile, true)
                Timber.d("(AuthModule) Success")

                model?.let { listener?.onSuccess(it) }
                listener?.onCompleted()
            }
            .catch {
                Timber.e("(AuthModule) Error : ${it.message}")

                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.GetProfile, false)

                listener?.onCompleted()
                listener?.onError(it.message)
            }
            .launchSafeIn(this)
    }

    /**
     * Unlike getProfile, the error path here calls onError before onCompleted, and nothing is
     * cached or broadcast.
     */
    fun getProfileJson(listener: ProfileJsonListener?) {
        Timber.d("(AuthModule) getProfile()")

        getProfileJsonUseCase.execute()
            .onEach { json ->
                Timber.d("(AuthModule) Success getProfileJson()")

                listener?.onSuccess(json)
                listener?.onCompleted()
            }
            .catch {
                Timber.e("(AuthModule) Failed getProfileJson()")

                listener?.onError(it.message)
                listener?.onCompleted()
            }
            .launchSafeIn(this)
    }

    /**
     * When the user has an access token but the cached profile has no payload subject, extraction
     * is run, and the profile is then read again from the repository instead of reusing the local,
     * so any change the extraction stored is returned.
     */
    fun getProfileCache(): ProfileModel? {
        val profile = authPreferenceRepository.profileModel
        val sso = profile?.payload?.sub
        if (isLogin() && sso == null) {
            extractPayloadUseCase.execute()
        }
        return authPreferenceRepository.profileModel
    }

    /**
     * Login state is only the presence of an access token; expiry is not checked here.
     */
    fun isLogin() = authPreferenceRepository.accessToken != null

    /**
     * The session is cleared in onCompletion, so it runs whether the logout call succeeds, fails
     * (the error is swallowed by catch) or is cancelled; the listener only ever receives
     * onCompleted.
     */
    fun logout(logoutListener: LogoutListener?) {
        Timber.d("(AuthModule) logout()")
        logoutUseCase.execute()
            .onEach {
                Timber.d("(AuthModule) Success")
            }
            .catch {
                Timber.e("(AuthModule) Error : ${it.message}")
            }
            .onCompletion {
                removeSession()
                logoutListener?.onCompleted()
            }
            .launchSafeIn(this)
    }

    /**
     * These properties read and write the repository directly and hold no state in the view model.
     */
    var country: String
        get() = authPreferenceRepository.country
        set(value) { authPreferenceRepository.country = value }

    var clientId: String
        get() = authPreferenceRepository.clientId
        set(value) { authPreferenceRepository.clientId = value }

    var language: String
        get() = authPreferenceRepository.language
        set(value) { authPreferenceRepository.language = value }

    var flow: String
        get() = authPreferenceRepository.flow
        set(value) { authPreferenceRepository.flow = value }

    /**
     * Each single sign-on result supplies its root refresh token to a refresh call, and the SSO
     * model is paired with the refresh result; e.g. SSO root tokens (R1, RR1) plus refreshed
     * tokens (A1, F1, 3600) are saved together in one call.
     */
    fun singleSignOn() {

        singleSignOnUseCase.execute()
            .flatMapMerge {
                refreshAccessTokenUseCase.execute(it.rootRefreshToken ?: "")
                    .flatMapMerge { accessTokenModel ->
                        flow { emit(Pair(it, accessTokenModel)) }
                    }
            }
            .onEach {
                saveProfileUseCase.execute(
                    rootAccessToken = it.first.rootAccessToken,
                    rootRefreshToken = it.first.rootRefreshToken,
                    accessToken = it.second?.accessToken,
                    refreshToken = it.second?.refreshToken,
                    expireIn = it.second?.expiresIn ?: 0
                )
                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.RefreshToken, true)
                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.GetProfile, true)
                singleSignOnComplete.value = Unit
            }
            .catch {
                Timber.e("(AuthModule) (sso) throwable : ${it.message}")

                // Known messages either keep the stored session or revoke it; others are ignored
                when (it.message) {
                    // These two messages re-save the tokens already stored in the repository,
                    // unchanged, and then report completion as if sign-on had succeeded.
                    SingleSignOnException.MESSAGE_PARSER_OLD_VERSION,
                    SingleSignOnException.MESSAGE_ALLOW_PERMISSION_HAVE_LOGIN -> {
                        saveProfileUseCase.execute(
                            rootAccessToken = authPreferenceRepository.rootAccessToken,
                            rootRefreshToken = authPreferenceRepository.rootRefreshToken,
                            accessToken = authPreferenceRepository.accessToken,
                            refreshToken = authPreferenceRepository.refreshToken,
                            expireIn = authPreferenceRepository.expireIn
                        )
                        singleSignOnComplete.value = Unit
                    }
                    SingleSignOnException.MESSAGE_REVOKE -> {
                        removeSession()
                        singleSignOnRevoke.value = Unit
                    }
                    else -> Unit
                }
            }
            .launchSafeIn(this)
    }

    /**
     * Callbacks run inside flow collection; unlike bindingTrueMoney, a failure here also
     * broadcasts RefreshToken as false before onError receives the message.
     */
    fun refreshToken(onSuccess: () -> Unit, onError: (message: String?) -> Unit) {
        refreshAccessTokenUseCase.execute(authPreferenceRepository.refreshToken ?: "")
            .onEach {
                saveProfileUseCase.execute(
                    accessToken = it?.accessToken,
                    refreshToken = it?.refreshToken,
                    expireIn = it?.expiresIn ?: 0
                )
                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.RefreshToken, true)

                onSuccess.invoke()
            }
            .catch {
                Timber.e("(AuthModule) refreshToken throwable : ${it.message}")
                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.RefreshToken, false)

                onError.invoke(it.message)
            }
            .launchSafeIn(this)
    }

    fun sendQRData(jsonData: String, qrCodeLoginListener: QrCodeLoginListener?) {
        qrLoginUseCase.execute(jsonData)
            .onEach {
                // A null result becomes an empty string, and a new handler is built for each
                // emission and invoked with it.
                QrCodeSendSuccessHandler(qrCodeLoginListener)(it.orEmpty())
            }
            .catch {
                qrCodeLoginListener?.onError(it.message)
            }
            .launchSafeIn(this)
    }

    /**
     * Reads the current local time and validates the stored JWT against it on the IO dispatcher,
     * then returns the case to the caller's context.
     */
    private suspend fun getValidateCase(): ValidateCase = withContext(coroutineDispatcher.io()) {
        val currentLocalTime = currentLocalTimeUseCase.execute()
        val validateCase = validateJwtUseCase.execute(currentLocalTime)
        Timber.w("(AuthModule) validateCase : ${validateCase.message}")
        validateCase
    }

    private fun removeSession() {
        // The block handed to the repository deletes the external token file and broadcasts a
        // successful Logout event.
        authPreferenceRepository.removeSession {
            fileExternal.deleteFileToken()
            broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.Logout, true)
        }
    }

    var environment: AuthEnvironment
        get() {
            // The stored string is mapped back to the enum; any value matching neither ALPHA nor
            // STAGING, including an unset one, reads as PRODUCTION.
            return when (authPreferenceRepository.environment) {
                AuthEnvironment.ALPHA.value -> AuthEnvironment.ALPHA
                AuthEnvironment.STAGING.value -> AuthEnvironment.STAGING
                else -> AuthEnvironment.PRODUCTION
            }
        }
        set(value) { authPreferenceRepository.environment = value.value }

    fun setLocation(location: String) { authPreferenceRepository.location = location }

    /**
     * Returns the expiry as last saved by saveProfileUseCase, which is 0 when a refresh result had
     * none.
     */
    fun getExpireIn() = authPreferenceRepository.expireIn

    fun setLoginUrl(url: String?) { authPreferenceRepository.loginUrl = url }

}
