/*
 * Backs an authentication web view by building the page URL, reading JSON callback strings from
 * the page and exchanging the codes they carry for tokens. Every outcome is published through a
 * private MutableLiveData paired with an accessor that the view observes. A single lazily built
 * auth0Model is shared by the URL builders and by exchangeAuthorization, which compares its state
 * with the callback and sends its code verifier. Both exchange paths end in collectFlow, which
 * shows and hides the loader, saves the profile, broadcasts an analytics event and reports success
 * or error. The analytics overrides only forward their arguments.
 */
package com.weldalia.authentication.presentation.login

import android.view.View
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.weldalia.authentication.common.KeyAnalytic
import com.weldalia.authentication.data.broadcast.BroadcastStateWebViewRepository
import com.weldalia.authentication.data.model.response.LoginResponse
import com.weldalia.authentication.data.model.response.RegisterResponse
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.usecase.Auth0UseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticEventUseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticScreenUseCase
import com.weldalia.authentication.domain.usecase.ExchangeAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.ExchangeLoginCodeUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryLoginUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryRecoveryUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryRegisterUseCase
import com.weldalia.authentication.domain.usecase.InternetConnectionUseCase
import com.weldalia.authentication.domain.usecase.SaveProfileUseCase
import com.weldalia.authentication.internal.core.extensions.launchSafe
import com.weldalia.authentication.internal.core.extensions.launchSafeIn
import com.weldalia.authentication.presentation.BaseWebViewViewModel
import com.weldalia.authentication.presentation.OpenFunction
import com.weldalia.authentication.utils.AuthUtils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

import timber.log.Timber

internal class AuthWebViewViewModel(
    private val auth0UseCase: Auth0UseCase,
    private val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase,
    private val broadcastAnalyticScreenUseCase: BroadcastAnalyticScreenUseCase,
    private val generateQueryLoginUseCase: GenerateQueryLoginUseCase,
    private val generateQueryRegisterUseCase: GenerateQueryRegisterUseCase,
    private val generateQueryRecoveryUseCase: GenerateQueryRecoveryUseCase,
    private val exchangeAuthorizationUseCase: ExchangeAuthorizationUseCase,
    private val exchangeLoginCodeUseCase: ExchangeLoginCodeUseCase,
    private val saveProfileUseCase: SaveProfileUseCase,
    private val internetConnectionUseCase: InternetConnectionUseCase,
    private val broadcastStateWebViewRepository: BroadcastStateWebViewRepository,
) : BaseWebViewViewModel() {

    /**
     * Each field is set only inside this class, and the view reads it through the fun declared
     * just below it.
     */
    private val generateQueryURL = MutableLiveData<String>()
    fun onGenerateQueryURL() = generateQueryURL

    private val exchangeSuccess = MutableLiveData<Unit>()
    fun onExchangeSuccess() = exchangeSuccess

    private val exchangeError = MutableLiveData<String>()
    fun onExchangeError() = exchangeError

    private val retrievedLoginCode = MutableLiveData<String>()
    fun onRetrievedLoginCode() = retrievedLoginCode

    /**
     * Holds View visibility constants (VISIBLE or INVISIBLE), not a count.
     */
    private val showProgressLoading = MutableLiveData<Int>()
    fun onShowProgressLoading() = showProgressLoading

    private val showButtonClose = MutableLiveData<Int>()
    fun onShowButtonClose() = showButtonClose

    private val noInternetConnection = MutableLiveData<String>()
    fun onNoInternetConnection() = noInternetConnection

    /**
     * Built on first access and then reused, so the state checked in exchangeAuthorization and the
     * code verifier sent there come from this same instance.
     */
    private val auth0Model: Auth0Model by lazy {
        auth0UseCase.execute()
    }

    /**
     * When offline, a fixed message goes to noInternetConnection and no URL is produced.
     * UPDATE_PASSWORD matches a branch but emits nothing.
     */
    fun generateOpenURL(openFunction: OpenFunction) {
        launchSafe{
            if (internetConnectionUseCase.execute()) {
                when (openFunction) {
                    OpenFunction.LOGIN -> generateQueryURL.value = generateQueryLoginUseCase.execute(auth0Model)
                    OpenFunction.REGISTER -> generateQueryURL.value = generateQueryRegisterUseCase.execute(auth0Model)
                    OpenFunction.FORGOT_PASSWORD -> generateQueryURL.value = generateQueryRecoveryUseCase.execute(auth0Model)
                    OpenFunction.UPDATE_PASSWORD -> Unit
                }
            } else {
                noInternetConnection.value = "No internet access."
            }
        }
    }

    /**
     * A null url does nothing. The "/easylogin" check runs first, so a URL containing it leaves
     * the button unchanged even if it also contains "success?". For example, ".../success?code=1"
     * hides the button, and any other URL shows it.
     */
    fun showButtonClose(url: String?) {
        url?.let {
            if (it.contains("/easylogin")) return
            if (it.contains("success?")) {
                showButtonClose.value = View.INVISIBLE
            } else {
                showButtonClose.value = View.VISIBLE
            }
        }
    }

    /**
     * A parse failure posts the exception message to exchangeError and stops before any state
     * check.
     */
    fun exchangeAuthorization(queryString: String) {
        val response: LoginResponse
        try {
            response = Gson().fromJson(queryString, LoginResponse::class.java)
        } catch (exception: Exception) {
            Timber.e("(AuthModule) (exAuth) exception : ${exception.message}")
            exchangeError.value = exception.message
            return
        }

        response.let {
            // Both fields must be present, and state must equal the stored one. For example, a
            // callback with state "abc" and no code still fails here and reports the
            // state-mismatch message.
            if (it.state != null && it.code != null && it.state == auth0Model.state) {
                // The stored code verifier goes with the returned code, and "exAuth" only tags the
                // log lines.
                collectFlow(exchangeAuthorizationUseCase.execute(AuthUtils, auth0Model.codeVerifier, it.code), "exAuth")
            } else {
                exchangeError.value = "State parameter does not match."
            }
        }
    }

    /**
     * The autoLogin flag decides whether the code is exchanged here or handed to observers.
     */
    fun exchangeLoginCode(queryString: String, autoLogin: Boolean) {
        val response: RegisterResponse
        try {
            response = Gson().fromJson(queryString, RegisterResponse::class.java)
        } catch (exception: Exception) {
            Timber.e("(AuthModule) (exCode) exception : ${exception.message}")
            exchangeError.value = exception.message
            return
        }

        response.let {
            if (it.loginCode != null) {
                if (autoLogin) {
                    collectFlow(exchangeLoginCodeUseCase.execute(AuthUtils, it.loginCode), "exCode")
                } else {
                    // No tokens are fetched on this path, and observers receive only the raw code.
                    retrievedLoginCode.value = it.loginCode
                }
            } else {
                // Reached only when loginCode is null; the JSON itself parsed.
                exchangeError.value = "Login code does not match."
            }
        }
    }

    override fun sendAnalyticsScreen(screenName: String) {
        broadcastAnalyticScreenUseCase.execute(screenName)
    }

    override fun sendAnalyticsEvent(eventName: String, isSuccess: Boolean) {
        broadcastAnalyticEventUseCase.execute(eventName,isSuccess)
    }

    //Firebase Analytic
    override fun sendAnalyticsFirebase(url: String, screen: String, event: String) {
        // Packs the three strings into one model and hands it to the repository without checking
        // them.
        val model = AnalyticFirebaseModel().apply {
            loadingUrl = url
            loadingScreen = screen
            loadingEvent = event
        }
        broadcastStateWebViewRepository.setModel(model)
    }


    /**
     * onStart shows the loader before the upstream flow runs, and onCompletion hides it whether
     * the flow ends normally or with an error. onEach runs for each emitted token set.
     */
    private fun collectFlow(getFlow: Flow<AuthTokenModel>, calledFrom: String) {
        getFlow.onStart {
            showProgressLoading.value = View.VISIBLE
        }.onCompletion {
            showProgressLoading.value = View.INVISIBLE
        }.onEach {
            // The profile is saved before success is signalled, so observers of exchangeSuccess
            // run after the save call returns.
            saveProfileUseCase.execute(it.rootAccessToken, it.rootRefreshToken, it.accessToken, it.refreshToken, it.expiresIn)
            broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.GetProfile, true)
            // Emitted once per token set; a flow that completes without emitting signals neither
            // success nor error.
            exchangeSuccess.value = Unit
        }.catch { throwable ->
            Timber.e("(AuthModule) ($calledFrom) throwable : ${throwable.message}")
            // Because catch follows onEach, exceptions thrown by the save or analytics calls also
            // reach this branch and report GetProfile as failed.
            broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.GetProfile, false)
            exchangeError.value = throwable.message
        }.launchSafeIn(this)
    }

}
