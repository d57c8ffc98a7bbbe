/*
 * Builds the authentication repositories by hand, wiring each implementation to preference
 * storage, API objects from ApiModule, utilities from UtilsModule, or other repositories from this
 * object. Every property is a custom getter, so each read constructs a new implementation along
 * with a fresh copy of every repository it depends on, and this object caches nothing. The state
 * that separate instances do share comes from UtilsModule's lazy values, chiefly the single
 * authenticationPrefs store that every AuthPreferenceRepositoryImpl wraps.
 */
package com.weldalia.authentication.di

import com.weldalia.authentication.data.repository.AnalyticsModelRepository
import com.weldalia.authentication.data.repository.AnalyticsModelRepositoryImpl
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.AuthPreferenceRepositoryImpl
import com.weldalia.authentication.data.repository.ConfigAuthorizationRepository
import com.weldalia.authentication.data.repository.ConfigAuthorizationRepositoryImpl
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepositoryImpl
import com.weldalia.authentication.data.repository.ExchangeTokenRepository
import com.weldalia.authentication.data.repository.ExchangeTokenRepositoryImpl
import com.weldalia.authentication.data.repository.ExtractPayloadRepository
import com.weldalia.authentication.data.repository.ExtractPayloadRepositoryImpl
import com.weldalia.authentication.data.repository.LogoutRepository
import com.weldalia.authentication.data.repository.LogoutRepositoryImpl
import com.weldalia.authentication.data.repository.NetworkTimeProtocolRepository
import com.weldalia.authentication.data.repository.NetworkTimeProtocolRepositoryImpl
import com.weldalia.authentication.data.repository.ProfileRepository
import com.weldalia.authentication.data.repository.ProfileRepositoryImpl
import com.weldalia.authentication.data.repository.QrLoginRepository
import com.weldalia.authentication.data.repository.QrLoginRepositoryImpl

import org.apache.commons.net.ntp.NTPUDPClient

/**
 * Has no fields, so a consumer that needs the same repository instance across calls has to keep
 * the reference it received.
 */
internal object RepositoryModule {
    /**
     * Every other preference-backed repository here gets its own new instance of this. All of
     * those instances read and write the one lazily created BasePreference, so a value saved
     * through one is visible through another.
     */
    val authPreferenceRepository: AuthPreferenceRepository
        get() = AuthPreferenceRepositoryImpl(
            authenticationPrefs = UtilsModule.authenticationPrefs
        )

    val configsModelRepository: ConfigsModelRepository
        get() = ConfigsModelRepositoryImpl(
            authPreferenceRepository = authPreferenceRepository
        )

    val analyticsModelRepository: AnalyticsModelRepository
        get() = AnalyticsModelRepositoryImpl(
            authPreferenceRepository = authPreferenceRepository
        )

    /**
     * A new NTPUDPClient from Apache Commons Net is created on every read, so no socket or timeout
     * setting carries over from one instance to the next.
     */
    val networkTimeProtocolRepository: NetworkTimeProtocolRepository
        get() = NetworkTimeProtocolRepositoryImpl(
            timeClient = NTPUDPClient(),
            configsModelRepository = configsModelRepository
        )
    val configAuthorizationRepository: ConfigAuthorizationRepository
        get() = ConfigAuthorizationRepositoryImpl(
            configAuthorizationInterface = ApiModule.configAuthorizationInterface
        )

    /**
     * One read builds the token repository, a ConfigsModelRepositoryImpl, and two separate
     * AuthPreferenceRepositoryImpl instances: one inside the configs repository and one passed in
     * directly.
     */
    val exchangeTokenRepository: ExchangeTokenRepository
        get() = ExchangeTokenRepositoryImpl(
            exchangeApi = ApiModule.exchangeApi,
            configsModelRepository = configsModelRepository,
            authPreferenceRepository = authPreferenceRepository
        )

    val profileRepository: ProfileRepository
        get() = ProfileRepositoryImpl(
            profileApi = ApiModule.profileApi,
            configsModelRepository = configsModelRepository
        )

    val logoutRepository: LogoutRepository
        get() = LogoutRepositoryImpl(
            authApi = ApiModule.authApi,
            configsModelRepository = configsModelRepository,
            authPreferenceRepository = authPreferenceRepository
        )

    val extractPayloadRepository: ExtractPayloadRepository
        get() = ExtractPayloadRepositoryImpl(
            authUtils = UtilsModule.authUtils
        )

    /**
     * Has the same three dependencies as exchangeTokenRepository, but each read gives it its own
     * separately built copies.
     */
    val qrLoginRepository: QrLoginRepository
        get() = QrLoginRepositoryImpl(
            exchangeApi = ApiModule.exchangeApi,
            configsModelRepository = configsModelRepository,
            authPreferenceRepository = authPreferenceRepository
        )
}
