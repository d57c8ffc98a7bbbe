/*
 * Fetches the user profile from the user-info URL in the configs, sending the IP address and
 * location as form parts. Both methods take the same steps and differ only in the API call and the
 * body type they emit.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.ProfileInterface
import com.weldalia.authentication.data.model.response.ProfileResponse
import com.weldalia.authentication.internal.core.extensions.toCustomErrorMessage
import com.weldalia.authentication.internal.core.extensions.toRequestBodyDataForm
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class ProfileRepositoryImpl(
    private val profileApi: ProfileInterface,
    private val configsModelRepository: ConfigsModelRepository
) : ProfileRepository {

    /**
     * The flow is cold, so each collection reads the configs again and sends a new request.
     */
    override fun getProfile(ipAddress: String, location: String): Flow<ProfileResponse> = flow {
        val response = profileApi.getProfile(
            url = configsModelRepository.getConfigs().apiGetUserInfoUrl,
            ipAddress = ipAddress.toRequestBodyDataForm(),
            location = location.toRequestBodyDataForm()
        )

        if (!response.isSuccessful) {
            error(response.toCustomErrorMessage())
        }
        // A null body on a successful reply throws the same error as an HTTP failure, so the
        // collector gets one value or an IllegalStateException.
        emit(response.body() ?: error(response.toCustomErrorMessage()))
    }

    override fun getProfileJson(ipAddress: String, location: String): Flow<String> = flow {
        val response = profileApi.getProfileJson(
            url = configsModelRepository.getConfigs().apiGetUserInfoUrl,
            ipAddress = ipAddress.toRequestBodyDataForm(),
            location = location.toRequestBodyDataForm()
        )

        if (!response.isSuccessful) {
            error(response.toCustomErrorMessage())
        }
        // Same rule as getProfile: a missing body ends the flow with the error message instead of
        // emitting a value.
        emit(response.body() ?: error(response.toCustomErrorMessage()))
    }
}
