/*
 * Holds the state behind the QR login screen. It picks a scanner config by stored language once at
 * construction, then exposes four LiveData streams that the activity observes to open the scanner,
 * show the confirm dialog and report the login result. sendScanData runs the login use case as a
 * flow in this view model's scope and maps each emission or failure onto the success or error
 * stream. Analytics calls pass straight through to the broadcast use cases.
 */
package com.weldalia.authentication.presentation.qr

import androidx.lifecycle.MutableLiveData
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.domain.model.MakeCameraModel
import com.weldalia.authentication.domain.model.OpenDialogModel
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticEventUseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticScreenUseCase
import com.weldalia.authentication.domain.usecase.QrLoginUseCase
import com.weldalia.authentication.internal.core.base.ScopedViewModel
import com.weldalia.authentication.internal.core.extensions.launchSafeIn
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

internal class QrLoginActivityViewModel(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase,
    private val broadcastAnalyticScreenUseCase: BroadcastAnalyticScreenUseCase,
    private val qrLoginUseCase: QrLoginUseCase,
    configsModelRepository: ConfigsModelRepository
) : ScopedViewModel() {

    private val openCamera = MutableLiveData<MakeCameraModel>()
    private val loginSuccess = MutableLiveData<Unit>()
    private val loginError = MutableLiveData<String>()
    private val openDialog = MutableLiveData<OpenDialogModel>()
    /**
     * Resolved only in init, so a language change made later is not seen by this instance.
     */
    private var scanner: ConfigsModel.ScannerGroup.Scanner? = null

    init {
        val scanners = configsModelRepository.getConfigs().scanner
        // With no scanner group in the configs, the prompt and dialog get null; language "th"
        // selects scannerTh and any other value selects scannerEn.
        scanner = when {
            scanners == null -> null
            authPreferenceRepository.language == "th" -> scanners.scannerTh
            else -> scanners.scannerEn
        }
    }

    fun onOpenCamera(): MutableLiveData<MakeCameraModel> = openCamera
    fun onLoginSuccess(): MutableLiveData<Unit> = loginSuccess
    fun onLoginError(): MutableLiveData<String> = loginError
    fun onOpenDialog(): MutableLiveData<OpenDialogModel> = openDialog

    fun makeCamera() {
        // Without a scanner config the prompt falls back to an empty string.
        openCamera.value = MakeCameraModel(
            language = authPreferenceRepository.language,
            isIgnoreCamera = authPreferenceRepository.isIgnoreCamera,
            promptMessage = scanner?.scanMessage ?: ""
        )
    }

    fun openDialogConfirm(result: String) {
        openDialog.value = OpenDialogModel(
            resultData = result,
            scanner = scanner
        )
    }

    fun setIgnoreCameraPermission(isIgnore: Boolean) {
        // Persisted through the preference repository and read back as isIgnoreCamera by the next
        // makeCamera call.
        authPreferenceRepository.isIgnoreCamera = isIgnore
    }

    fun sendScanData(scanData: String) {
        // Every emission of the flow sets loginSuccess. An exception from the use case is caught
        // before launchSafeIn, and its message is posted to loginError.
        qrLoginUseCase.execute(scanData)
            .onEach {
                Timber.i("(AuthModule) sending success : $it")
                loginSuccess.value = Unit
            }
            .catch {
                loginError.value = it.message
            }.launchSafeIn(scope = this)
    }

    fun sendAnalyticScreen(screenName: String) {
        broadcastAnalyticScreenUseCase.execute(screenName)
    }

    fun sendAnalyticEvent(eventName: String, isSuccess: Boolean) {
        broadcastAnalyticEventUseCase.execute(eventName, isSuccess)
    }
}
