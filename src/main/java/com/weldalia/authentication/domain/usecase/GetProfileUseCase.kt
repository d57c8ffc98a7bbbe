package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.ProfileModel
import kotlinx.coroutines.flow.Flow

/**
 * Interface Get Profile Use Case.
 * @return [ProfileModel]
 */
interface GetProfileUseCase {
    /**
     * The element type is nullable, though the implementation always emits a profile.
     */
    fun execute(): Flow<ProfileModel?>
}
