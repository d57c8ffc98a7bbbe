/*
 * Declares three loaders, each returning its result as a Flow of String.
 */
package com.weldalia.authentication.data.repository

import kotlinx.coroutines.flow.Flow

interface ConfigAuthorizationRepository {

    fun loadConfig(): Flow<String>

    fun loadGoogleAnalytics(): Flow<String>

    fun loadErrorCode(): Flow<String>
}
