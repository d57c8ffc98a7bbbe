/*
 * Fetches the profile from the server and merges it into the profile cached in auth preferences,
 * writing the result back and emitting it.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ProfileRepository
import com.weldalia.authentication.domain.model.ProfileModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import timber.log.Timber

/**
 * Get Profile Use Case Implementation.
 * @see GetProfileUseCase
 */
internal class GetProfileUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val profileRepository: ProfileRepository
) : GetProfileUseCase {

    /**
     * Each response is mapped to a non-null profile, starting from the cached one or from a fresh
     * ProfileModel when nothing is cached.
     */
    override fun execute(): Flow<ProfileModel?> = profileRepository.getProfile(
        authPreferenceRepository.ipAddress,
        authPreferenceRepository.location
    ).map {
            Timber.d("(AuthModule) profile server")
            val profile = authPreferenceRepository.profileModel ?: ProfileModel()
            profile.ascend = it.refs?.ascendDataResponse
            // Save response from Get Profile Api to Local Cache
            val more = ProfileModel.More()
            more.avatar = it.avatar
            more.displayName = it.displayName
            more.email = it.trueId?.email
            more.loginByAccount = it.loginByAccount
            more.mobile = it.trueId?.mobile
            more.registerDate = it.regDate
            more.thaiId = it.refs?.trueCorp?.trueId?.thaiIdLink
            profile.more = more
            authPreferenceRepository.profileModel = profile
            profile
        }
}
