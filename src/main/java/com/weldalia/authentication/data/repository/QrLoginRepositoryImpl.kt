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
     * Cold flow: the request runs again on every collection and emits at most one value. Failures
     * are thrown as IllegalStateException through error().
     */
    override fun loginQrCode(qrData: String): Flow<String> = flow {
        val response = exchangeApi.loginQrCode(
            configsModelRepository.getConfigs().apiAuthQrCode,
            hashMapOf(
                "qr_data" to qrData.toRequestBodyDataForm()
            ).apply {
                // A missing refresh token is sent as an empty form field rather than left out, so
                // the request always carries all eight fields.
                put("refresh_token", (authPreferenceRepository.getRefreshToken() ?: "").toRequestBodyDataForm())
                put("client_id", authPreferenceRepository.getClientId().toRequestBodyDataForm())
                put("device_id", authPreferenceRepository.getDeviceId().toRequestBodyDataForm())
                put("device_model", authPreferenceRepository.getDeviceModel().toRequestBodyDataForm())
                put("latlong", authPreferenceRepository.getLocation().toRequestBodyDataForm())
                put("ip_address", authPreferenceRepository.getIpAddress().toRequestBodyDataForm())
                put("scope", authPreferenceRepository.getScope().toRequestBodyDataForm())
                put("grant_type", GRANT_TYPE_QR.toRequestBodyDataForm())
            }
        )
        if (response.isSuccessful) {
            // A successful response with a null body counts as a failure and uses the same error
            // message as a non-successful response.
            emit(response.body() ?: error(response.toCustomErrorMessage()))
        } else {
            error(response.toCustomErrorMessage())
        }
    }
}
