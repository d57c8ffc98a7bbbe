/*
 * Reports a profile outcome to the profile state repository. A non-null profile is sent as
 * success; otherwise a failure is sent with the error message, or an empty string when that
 * message is null.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.broadcast.BroadcastStateProfileRepository
import com.weldalia.authentication.domain.model.ProfileModel

class BroadcastProfileUseCaseImpl(
    private val broadcastStateProfileRepository: BroadcastStateProfileRepository
) : BroadcastProfileUseCase {

    override fun execute(profileModel: ProfileModel?, errorMessage: String?) {
        profileModel?.let {
            broadcastStateProfileRepository.setSuccess(it)
        } ?: broadcastStateProfileRepository.setFail(errorMessage.orEmpty())
    }
}
