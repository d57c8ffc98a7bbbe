/*
 * Sends a logout request to the revoke URL from the configs, with the stored IP address, client
 * id, device model and location as form fields. It emits the reply once, or throws.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.AuthInterface
import com.weldalia.authentication.data.model.response.LogoutResponse
import com.weldalia.authentication.internal.core.extensions.toCustomErrorMessage
import com.weldalia.authentication.internal.core.extensions.toRequestBodyDataForm
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class LogoutRepositoryImpl(
    private val authApi: AuthInterface,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository
) : LogoutRepository {

    /**
     * The flow is cold, so the request is sent only when the flow is collected, and sent again on
     * each new collection.
     */
    override fun logout(): Flow<LogoutResponse> = flow {
        val response = authApi.logout(
            url = configsModelRepository.getConfigs().apiRevokeUrl,
            params = hashMapOf(
                Pair("ip_address", authPreferenceRepository.ipAddress.toRequestBodyDataForm()),
                Pair("client_id", authPreferenceRepository.clientId.toRequestBodyDataForm()),
                Pair("device_model", authPreferenceRepository.deviceModel.toRequestBodyDataForm()),
                Pair("latlong", authPreferenceRepository.location.toRequestBodyDataForm())
            )
        )

        if (!response.isSuccessful) {
            error(response.toCustomErrorMessage())
        }
        // A successful reply with a null body fails like an HTTP error, so the collector gets
        // either one response or an IllegalStateException.
        emit(response.body() ?: error(response.toCustomErrorMessage()))
    }
}
