/*
 * Stores a new token set in auth preferences, rebuilds the saved profile from the new access
 * token, and writes a token file only when none exists yet.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ExtractPayloadRepository
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.utils.FileExternal

internal class SaveProfileUseCaseImpl(
    private val fileExternal: FileExternal,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val extractPayloadRepository: ExtractPayloadRepository
) : SaveProfileUseCase {

    override fun execute(
        rootAccessToken: String?,
        rootRefreshToken: String?,
        accessToken: String?,
        refreshToken: String?,
        expireIn: Int
    ) {
        // Root tokens are overwritten only when given, so a null keeps the earlier root values,
        // while the tokens below are assigned even when null.
        rootAccessToken?.let {
            authPreferenceRepository.rootAccessToken = it
        }
        rootRefreshToken?.let {
            authPreferenceRepository.rootRefreshToken = it
        }
        authPreferenceRepository.accessToken = accessToken
        authPreferenceRepository.refreshToken = refreshToken
        authPreferenceRepository.expireIn = expireIn

        // The payload comes from the new access token, but more is carried over from the previous
        // profile, which has to be read before the assignment below replaces it.
        val profileModel = ProfileModel().apply {
            payload = extractPayloadRepository.extract(accessToken)
            more = authPreferenceRepository.profileModel?.more
        }
        authPreferenceRepository.profileModel = profileModel

        // The file is written only when absent, with null root tokens stored as empty strings; an
        // existing file is left as is even when the tokens change.
        if (!fileExternal.isFileTokenExist()) {
            fileExternal.writeFileToken(
                clientId = authPreferenceRepository.clientId,
                rootAccessToken = rootAccessToken.orEmpty(),
                rootRefreshToken = rootRefreshToken.orEmpty()
            )
        }
    }
}
