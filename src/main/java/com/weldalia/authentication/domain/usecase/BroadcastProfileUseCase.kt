package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.ProfileModel

/**
 * Broadcasts a profile result: the profile, or the error message when there is none.
 */
interface BroadcastProfileUseCase {
    fun execute(profileModel: ProfileModel?, errorMessage: String?)
}
