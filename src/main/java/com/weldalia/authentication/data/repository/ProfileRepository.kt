/*
 * Fetches the user profile for an IP address and location, either parsed into ProfileResponse or
 * as a JSON string, each in a flow.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.model.response.ProfileResponse
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    /**
     * Retrieve user profile
     */
    fun getProfile(ipAddress: String, location: String): Flow<ProfileResponse>

    /**
     * Retrieve user profile in Json
     */
    fun getProfileJson(ipAddress: String, location: String): Flow<String>
}
