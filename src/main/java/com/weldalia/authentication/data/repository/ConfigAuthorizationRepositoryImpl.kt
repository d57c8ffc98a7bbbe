/*
 * Wraps each ConfigAuthorizationInterface call in a cold Flow that emits its single String result
 * once per collection, so the call runs only when a collector subscribes, and any exception it
 * throws reaches that collector.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.ConfigAuthorizationInterface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ConfigAuthorizationRepositoryImpl(
    private val configAuthorizationInterface: ConfigAuthorizationInterface,
) : ConfigAuthorizationRepository {
    override fun loadConfig(): Flow<String> = flow { emit(configAuthorizationInterface.loadConfig()) }

    override fun loadErrorCode(): Flow<String> = flow {
        emit(configAuthorizationInterface.loadErrorCode())
    }

    override fun loadGoogleAnalytics(): Flow<String> = flow {
        emit(configAuthorizationInterface.loadGA())
    }
}
