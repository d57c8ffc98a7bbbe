/*
 * Drives a web-view mapping screen: it checks connectivity and then builds the URL to open from
 * the Auth0 configuration, shows or hides the close button as pages load, and refreshes the access
 * token when asked. Results reach the screen only through the LiveData fields, which the screen
 * reads via the on… getters. The token refresh saves the new tokens before it reports success.
 * Analytics screens and events go to broadcast use cases, and web-view loading details go to a
 * repository.
 */
package com.weldalia.authentication.presentation.identification

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.weldalia.authentication.common.KeyAnalytic
import com.weldalia.authentication.data.broadcast.BroadcastStateWebViewRepository
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.usecase.Auth0UseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticEventUseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticScreenUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryMappingUseCase
import com.weldalia.authentication.domain.usecase.InternetConnectionUseCase
import com.weldalia.authentication.domain.usecase.RefreshAccessTokenUseCase
import com.weldalia.authentication.domain.usecase.SaveProfileUseCase
import com.weldalia.authentication.internal.core.extensions.launchSafe
import com.weldalia.authentication.internal.core.extensions.launchSafeIn
import com.weldalia.authentication.presentation.BaseWebViewViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

internal class MappingWebViewViewModel(
    private val auth0UseCase: Auth0UseCase,
    private val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase,
    private val broadcastAnalyticScreenUseCase: BroadcastAnalyticScreenUseCase,
    private val generateQueryMappingUseCase: GenerateQueryMappingUseCase,
    private val refreshAccessTokenUseCase: RefreshAccessTokenUseCase,
    private val saveProfileUseCase: SaveProfileUseCase,
    private val internetConnectionUseCase: InternetConnectionUseCase,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val broadcastStateWebViewRepository: BroadcastStateWebViewRepository
) : BaseWebViewViewModel() {

    /**
     * Each field is written only by this class, and the screen observes it; the Int fields carry
     * View visibility constants.
     */
    private val generateQueryURL = MutableLiveData<String>()
    private val mappingSuccess = MutableLiveData<Unit>()
    private val mappingError = MutableLiveData<String>()
    private val showProgressLoading = MutableLiveData<Int>()
    private val showButtonClose = MutableLiveData<Int>()
    private val noInternetConnection = MutableLiveData<String>()
    /**
     * Resolved on first use, which is the first connected call to generateOpenURL, and then reused
     * for the life of the view model.
     */
    private val auth0Model: Auth0Model by lazy {
        auth0UseCase.execute()
    }

    /**
     * The getters return the mutable instances themselves, so an observer could also write to
     * them.
     */
    fun onGenerateQueryURL(): MutableLiveData<String> = generateQueryURL
    fun onMappingSuccess(): MutableLiveData<Unit> = mappingSuccess
    fun onMappingError(): MutableLiveData<String> = mappingError
    fun onShowProgressLoading(): MutableLiveData<Int> = showProgressLoading
    fun onShowButtonClose(): MutableLiveData<Int> = showButtonClose
    fun onNoInternetConnection(): MutableLiveData<String> = noInternetConnection

    /**
     * Exactly one of the two outcomes is posted for each call: a URL when online, or a fixed
     * message when offline.
     */
    fun generateOpenURL() {
        launchSafe {
            val isConnected = internetConnectionUseCase.execute()

            if (isConnected) {
                generateQueryURL.value = generateQueryMappingUseCase.execute(auth0Model)
            } else {
                noInternetConnection.value = "No internet access."
            }
        }
    }

    /**
     * A null url posts nothing, so the button keeps its last visibility.
     */
    fun showButtonClose(url: String?) {
        url?.let {
            // The close button is hidden once the success page is reached
            showButtonClose.value = if (it.contains("success?")) View.INVISIBLE else View.VISIBLE
        }
    }

    fun refreshToken() {
        // A missing stored token is still sent to the use case as an empty string rather than
        // skipping the request.
        val refreshToken = authPreferenceRepository.refreshToken ?: ""

        refreshAccessTokenUseCase
            .execute(refreshToken)
            .onStart {
                // onStart and onCompletion frame the flow, so the spinner is hidden after both
                // success and failure.
                showProgressLoading.value = View.VISIBLE
            }
            .onCompletion {
                showProgressLoading.value = View.INVISIBLE
            }
            .onEach { authToken ->
                saveProfileUseCase.execute(
                    accessToken = authToken?.accessToken,
                    refreshToken = authToken?.refreshToken,
                    expireIn = authToken?.expiresIn ?: 0
                )
                // The tokens are saved before the success event and before mappingSuccess fires,
                // so observers react only after the profile holds the new tokens.
                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.RefreshToken, true)
                mappingSuccess.value = Unit
            }
            .catch { throwable ->
                broadcastAnalyticEventUseCase.execute(KeyAnalytic.Event.RefreshToken, false)
                // The catch sits after onEach, so it also catches failures thrown while saving. A
                // throwable without a message posts null.
                mappingError.value = throwable.message
            }
            .launchSafeIn(this)
    }

    /**
     * Forwards directly, with no connectivity or state check.
     */
    override fun sendAnalyticsScreen(screenName: String) {
        broadcastAnalyticScreenUseCase.execute(screenName)
    }

    override fun sendAnalyticsEvent(eventName: String, isSuccess: Boolean) {
        broadcastAnalyticEventUseCase.execute(eventName, isSuccess)
    }

    /**
     * Wraps the three strings in a new model for each call and hands it to the repository for
     * whoever listens to web-view state.
     */
    override fun sendAnalyticsFirebase(url: String, screen: String, event: String) {
        broadcastStateWebViewRepository.setModel(AnalyticFirebaseModel().apply {
            loadingUrl = url
            loadingScreen = screen
            loadingEvent = event
        })
    }
}
