/*
 * Sends a QR-code login request and emits the server's String reply as a one-item Flow. The
 * request fields are built with toRequestBodyDataForm from the scanned data, a fixed grant type,
 * and the stored token, client, device, location, network and scope values read from the
 * preference repository. The endpoint comes from the configs repository each time the request is
 * sent. A failed response, or a successful one with no body, ends the flow with an exception
 * instead of emitting.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.AuthInterface
import com.weldalia.authentication.internal.core.extensions.toCustomErrorMessage
import com.weldalia.authentication.internal.core.extensions.toRequestBodyDataForm
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class QrLoginRepositoryImpl(
    private val exchangeApi: AuthInterface,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository
) : QrLoginRepository {

    companion object {
        private const val GRANT_TYPE_QR = "qr_code"
    }

    /**
     * The flow is cold, so preferences and configs are read and a new request is sent only when,
     * and each time, a collector starts.
     */
    override fun loginQrCode(qrData: String): Flow<String> = flow {
        val response = exchangeApi.loginQrCode(
            configsModelRepository.getConfigs().apiAuthQrCode,
            hashMapOf(
                "qr_data" to qrData.toRequestBodyDataForm()
            ).apply {
                // A null refresh token becomes an empty string, so the refresh_token field is sent
                // either way.
                put("refresh_token", (authPreferenceRepository.refreshToken ?: "").toRequestBodyDataForm())
                put("client_id", authPreferenceRepository.clientId.toRequestBodyDataForm())
                put("device_id", authPreferenceRepository.deviceId.toRequestBodyDataForm())
                put("device_model", authPreferenceRepository.deviceModel.toRequestBodyDataForm())
                put("latlong", authPreferenceRepository.location.toRequestBodyDataForm())
                put("ip_address", authPreferenceRepository.ipAddress.toRequestBodyDataForm())
                put("scope", authPreferenceRepository.scope.toRequestBodyDataForm())
                put("grant_type", GRANT_TYPE_QR.toRequestBodyDataForm())
            }
        )
        // error throws IllegalStateException with the text from toCustomErrorMessage, and a
        // collector must catch it to handle the failure.
        if (response.isSuccessful) {
            emit(response.body() ?: error(response.toCustomErrorMessage()))
        } else {
            error(response.toCustomErrorMessage())
        }
    }
}
