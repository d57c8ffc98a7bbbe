/*
 * Fills the auth preference repository with default configuration on each execute call. The client
 * id, scope, redirect URI, flow and client scheme are read from string resources through
 * getString. Device id, package name, model name and app version are read from the device
 * repository and the context. Location and IP address are set to fixed values.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.R
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.internal.core.data.repository.DeviceRepository
import com.weldalia.authentication.internal.core.provider.ContextDataProvider

internal class SetDefaultConfigsUseCaseImpl(
    private val contextDataProvider: ContextDataProvider,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val deviceRepository: DeviceRepository
) : SetDefaultConfigsUseCase {

    override fun execute() {
        with(authPreferenceRepository) {
            // A blank resource skips the assignment, so whatever value the repository already
            // holds stays in place.
            getString(R.string.trueid_client_id) { clientId = it }
            getString(R.string.trueid_scope) { scope = it }
            getString(R.string.trueid_redirect_uri) { redirectUri = it }
            getString(R.string.trueid_client_flow) { flow = it }
            getString(R.string.trueid_client_scheme_for_sdk) { clientScheme = it }
            // Unlike the resource-backed fields above, these are overwritten unconditionally on
            // every call.
            deviceId = deviceRepository.getAndroidId()
            packageName = contextDataProvider.getDataContext().packageName
            deviceModel = deviceRepository.getModelName()
            appVersion = deviceRepository.getAppVersion()
            location = "0,0"
            ipAddress = "0.0.0.0"
        }
    }

    // Passes the resource string to action only when it is not blank
    private fun getString(id: Int, action: (String) -> Unit) =
        contextDataProvider.getString(id).let {
            if (it.isNotBlank()) action(it)
        }
}
