/*
 * Assembles the authentication use cases from repositories in RepositoryModule and, for some of
 * them, from CoreModule, CommonCoreModule, DataEncryptionModule or UtilsModule values. As in
 * RepositoryModule, every property is a custom getter. Each read therefore returns a new use case
 * on top of a freshly built repository chain, and two reads of the same property give two distinct
 * objects. In-memory state held by a use case lasts only as long as the caller keeps that
 * instance. Persisted values stay shared because all the preference-backed repositories wrap
 * UtilsModule's single lazy preference store.
 */
package com.weldalia.authentication.di

import com.weldalia.authentication.domain.usecase.Auth0UseCase
import com.weldalia.authentication.domain.usecase.Auth0UseCaseImpl
import com.weldalia.authentication.domain.usecase.CurrentLocalTimeUseCase
import com.weldalia.authentication.domain.usecase.CurrentLocalTimeUseCaseImpl
import com.weldalia.authentication.domain.usecase.ExchangeAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.ExchangeAuthorizationUseCaseImpl
import com.weldalia.authentication.domain.usecase.ExchangeLoginCodeUseCase
import com.weldalia.authentication.domain.usecase.ExchangeLoginCodeUseCaseImpl
import com.weldalia.authentication.domain.usecase.ExtractPayloadUseCase
import com.weldalia.authentication.domain.usecase.ExtractPayloadUseCaseImpl
import com.weldalia.authentication.domain.usecase.GenerateQueryLoginUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryLoginUseCaseImpl
import com.weldalia.authentication.domain.usecase.GenerateQueryMappingUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryMappingUseCaseImpl
import com.weldalia.authentication.domain.usecase.GenerateQueryRecoveryUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryRecoveryUseCaseImpl
import com.weldalia.authentication.domain.usecase.GenerateQueryRegisterUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryRegisterUseCaseImpl
import com.weldalia.authentication.domain.usecase.GetProfileJsonUseCase
import com.weldalia.authentication.domain.usecase.GetProfileJsonUseCaseImpl
import com.weldalia.authentication.domain.usecase.GetProfileUseCase
import com.weldalia.authentication.domain.usecase.GetProfileUseCaseImpl
import com.weldalia.authentication.domain.usecase.InternetConnectionUseCase
import com.weldalia.authentication.domain.usecase.InternetConnectionUseCaseImpl
import com.weldalia.authentication.domain.usecase.LoadConfigAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.LoadConfigAuthorizationUseCaseImpl
import com.weldalia.authentication.domain.usecase.LoadErrorCodeAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.LoadErrorCodeAuthorizationUseCaseImpl
import com.weldalia.authentication.domain.usecase.LoadGoogleAnalyticsAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.LoadGoogleAnalyticsAuthorizationUseCaseImpl
import com.weldalia.authentication.domain.usecase.LogoutUseCase
import com.weldalia.authentication.domain.usecase.LogoutUseCaseImpl
import com.weldalia.authentication.domain.usecase.QrLoginUseCase
import com.weldalia.authentication.domain.usecase.QrLoginUseCaseImpl
import com.weldalia.authentication.domain.usecase.ReadDefaultFileUseCase
import com.weldalia.authentication.domain.usecase.ReadDefaultFileUseCaseImpl
import com.weldalia.authentication.domain.usecase.RefreshAccessTokenUseCase
import com.weldalia.authentication.domain.usecase.RefreshAccessTokenUseCaseImpl
import com.weldalia.authentication.domain.usecase.SaveAnalyticsUseCase
import com.weldalia.authentication.domain.usecase.SaveAnalyticsUseCaseImpl
import com.weldalia.authentication.domain.usecase.SaveConfigsUseCase
import com.weldalia.authentication.domain.usecase.SaveConfigsUseCaseImpl
import com.weldalia.authentication.domain.usecase.SaveProfileUseCase
import com.weldalia.authentication.domain.usecase.SaveProfileUseCaseImpl
import com.weldalia.authentication.domain.usecase.SetDefaultConfigsUseCase
import com.weldalia.authentication.domain.usecase.SetDefaultConfigsUseCaseImpl
import com.weldalia.authentication.domain.usecase.SingleSignOnUseCase
import com.weldalia.authentication.domain.usecase.SingleSignOnUseCaseImpl
import com.weldalia.authentication.domain.usecase.ValidateJwtUseCase
import com.weldalia.authentication.domain.usecase.ValidateJwtUseCaseImpl
import com.weldalia.authentication.domain.usecase.WriteEncryptedDataUseCase
import com.weldalia.authentication.domain.usecase.WriteEncryptedDataUseCaseImpl
import com.weldalia.authentication.internal.core.di.CommonCoreModule
import com.weldalia.authentication.internal.core.di.CoreModule
import com.weldalia.authentication.internal.dataencryption.di.DataEncryptionModule

/**
 * Has no backing fields and only forwards to the other modules' getters at the moment a property
 * is read.
 */
internal object UseCaseModule {

    /**
     * The three Load*Authorization use cases depend on the same repository type. Each read still
     * builds its own ConfigAuthorizationRepositoryImpl around
     * ApiModule.configAuthorizationInterface.
     */
    val loadConfigAuthorizationUseCase: LoadConfigAuthorizationUseCase
        get() = LoadConfigAuthorizationUseCaseImpl(
            configAuthorizationRepository = RepositoryModule.configAuthorizationRepository
        )

    val loadErrorCodeAuthorizationUseCase: LoadErrorCodeAuthorizationUseCase
        get() = LoadErrorCodeAuthorizationUseCaseImpl(
            configAuthorizationRepository = RepositoryModule.configAuthorizationRepository
        )

    val loadGoogleAnalyticsAuthorizationUseCase: LoadGoogleAnalyticsAuthorizationUseCase
        get() = LoadGoogleAnalyticsAuthorizationUseCaseImpl(
            configAuthorizationRepository = RepositoryModule.configAuthorizationRepository
        )

    /**
     * Built with no arguments, so it receives none of the repositories or preference state wired
     * in this object.
     */
    val auth0UseCase: Auth0UseCase
        get() = Auth0UseCaseImpl()

    /**
     * One read creates this use case, an exchange token repository, a configs repository and two
     * preference repositories, because exchangeTokenRepository builds its own dependencies.
     */
    val exchangeAuthorizationUseCase: ExchangeAuthorizationUseCase
        get() = ExchangeAuthorizationUseCaseImpl(
            exchangeTokenRepository = RepositoryModule.exchangeTokenRepository
        )

    /**
     * Wired exactly like exchangeAuthorizationUseCase; only the implementation class differs.
     */
    val exchangeLoginCodeUseCase: ExchangeLoginCodeUseCase
        get() = ExchangeLoginCodeUseCaseImpl(
            exchangeTokenRepository = RepositoryModule.exchangeTokenRepository
        )

    /**
     * The four GenerateQuery* use cases get identical dependencies. One preference repository is
     * passed directly, and the configs repository wraps a second preference repository over the
     * same store.
     */
    val generateQueryLoginUseCase: GenerateQueryLoginUseCase
        get() = GenerateQueryLoginUseCaseImpl(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            configsModelRepository = RepositoryModule.configsModelRepository
        )

    val generateQueryRegisterUseCase: GenerateQueryRegisterUseCase
        get() = GenerateQueryRegisterUseCaseImpl(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            configsModelRepository = RepositoryModule.configsModelRepository
        )

    val generateQueryRecoveryUseCase: GenerateQueryRecoveryUseCase
        get() = GenerateQueryRecoveryUseCaseImpl(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            configsModelRepository = RepositoryModule.configsModelRepository
        )

    val generateQueryMappingUseCase: GenerateQueryMappingUseCase
        get() = GenerateQueryMappingUseCaseImpl(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            configsModelRepository = RepositoryModule.configsModelRepository
        )

    val saveConfigsUseCase: SaveConfigsUseCase
        get() = SaveConfigsUseCaseImpl(
            configsModelRepository = RepositoryModule.configsModelRepository
        )

    /**
     * Combines the context provider with two repositories. Because networkTimeProtocolRepository
     * is a getter, every read of this property also creates a new NTPUDPClient.
     */
    val currentLocalTimeUseCase: CurrentLocalTimeUseCase
        get() = CurrentLocalTimeUseCaseImpl(
            contextDataProvider = CoreModule.contextDataProvider,
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            networkTimeProtocolRepository = RepositoryModule.networkTimeProtocolRepository
        )

    val internetConnectionUseCase: InternetConnectionUseCase
        get() = InternetConnectionUseCaseImpl()

    /**
     * Receives DataEncryptionModule.fileSecurity but, unlike writeEncryptedDataUseCase, no
     * cryptography object.
     */
    val readDefaultFileUseCase: ReadDefaultFileUseCase
        get() = ReadDefaultFileUseCaseImpl(
            contextDataProvider = CoreModule.contextDataProvider,
            fileSecurity = DataEncryptionModule.fileSecurity
        )

    val writeEncryptedDataUseCase: WriteEncryptedDataUseCase
        get() = WriteEncryptedDataUseCaseImpl(
            contextDataProvider = CoreModule.contextDataProvider,
            fileSecurity = DataEncryptionModule.fileSecurity,
            cryptography = DataEncryptionModule.cryptography
        )

    /**
     * The only use case in this object that receives CommonCoreModule.deviceRepository.
     */
    val setDefaultConfigsUseCase: SetDefaultConfigsUseCase
        get() = SetDefaultConfigsUseCaseImpl(
            contextDataProvider = CoreModule.contextDataProvider,
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            deviceRepository = CommonCoreModule.deviceRepository
        )

    val qrLoginUseCase: QrLoginUseCase
        get() = QrLoginUseCaseImpl(
            qrLoginRepository = RepositoryModule.qrLoginRepository
        )

    /**
     * Takes three values from UtilsModule. fileExternal holds the preference repository it
     * captured at its own lazy initialisation. That is a different instance from the one passed
     * here, though both wrap the same authenticationPrefs store.
     */
    val singleSignOnUseCase: SingleSignOnUseCase
        get() = SingleSignOnUseCaseImpl(
            authUtils = UtilsModule.authUtils,
            fileExternal = UtilsModule.fileExternal,
            contextDataProvider = CoreModule.contextDataProvider,
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            pref = UtilsModule.preferencesTrueID
        )

    /**
     * Gets the same dependencies as getProfileJsonUseCase. Each read builds a
     * ProfileRepositoryImpl over ApiModule.profileApi with its own configs repository.
     */
    val getProfileUseCase: GetProfileUseCase
        get() = GetProfileUseCaseImpl(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            profileRepository = RepositoryModule.profileRepository
        )

    val getProfileJsonUseCase: GetProfileJsonUseCase
        get() = GetProfileJsonUseCaseImpl(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            profileRepository = RepositoryModule.profileRepository
        )

    /**
     * extractPayloadRepository wraps only UtilsModule.authUtils, which is the AuthUtils object
     * itself held behind lazy.
     */
    val extractPayloadUseCase: ExtractPayloadUseCase
        get() = ExtractPayloadUseCaseImpl(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            extractPayloadRepository = RepositoryModule.extractPayloadRepository
        )

    /**
     * Receives the same fileExternal instance as singleSignOnUseCase, because that value is
     * created once and then reused.
     */
    val saveProfileUseCase: SaveProfileUseCase
        get() = SaveProfileUseCaseImpl(
            fileExternal = UtilsModule.fileExternal,
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            extractPayloadRepository = RepositoryModule.extractPayloadRepository
        )

    /**
     * The parameter named coroutineDispatcher receives
     * CommonCoreModule.coroutineDispatcherProvider.
     */
    val validateJwtUseCase: ValidateJwtUseCase
        get() = ValidateJwtUseCaseImpl(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            configsModelRepository = RepositoryModule.configsModelRepository,
            coroutineDispatcher = CommonCoreModule.coroutineDispatcherProvider
        )

    /**
     * The preference repository passed here and the one inside exchangeTokenRepository are
     * separate instances. Values saved by either reach the other only through the shared
     * preference store.
     */
    val refreshAccessTokenUseCase: RefreshAccessTokenUseCase
        get() = RefreshAccessTokenUseCaseImpl(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            exchangeTokenRepository = RepositoryModule.exchangeTokenRepository
        )

    /**
     * Goes through logoutRepository, which is built with ApiModule.authApi plus its own configs
     * and preference repositories.
     */
    val logoutUseCase: LogoutUseCase
        get() = LogoutUseCaseImpl(logoutRepository = RepositoryModule.logoutRepository)

    /**
     * analyticsModelRepository depends only on a preference repository, so this chain never
     * touches ApiModule.
     */
    val saveAnalyticsUseCase: SaveAnalyticsUseCase
        get() = SaveAnalyticsUseCaseImpl(
            analyticsModelRepository = RepositoryModule.analyticsModelRepository
        )
}
