/*
 * Declares publish and observe methods for a ProfileModel success and a String failure message,
 * each on its own flow.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.ProfileModel
import kotlinx.coroutines.flow.Flow

interface BroadcastStateProfileRepository {
    fun setSuccess(model: ProfileModel)
    fun receiveSuccess(): Flow<ProfileModel>

    fun setFail(message: String)
    fun receiveFail(): Flow<String>
}
