/*
 * Builds the four view models by calling each constructor with dependencies read from
 * UseCaseModule, BroadcastModule, RepositoryModule, UtilsModule and CommonCoreModule at the moment
 * of the read. Nothing is cached here, so reading a getter twice gives two view models with
 * separate state. A caller that wants one view model per screen must keep the first, for example
 * by passing the getter to viewModelBuilder as its factory, so the ViewModelStore holds the
 * result.
 */
package com.weldalia.authentication.di

import com.weldalia.authentication.internal.core.di.CommonCoreModule
import com.weldalia.authentication.presentation.AuthManagerViewModel
import com.weldalia.authentication.presentation.identification.MappingWebViewViewModel
import com.weldalia.authentication.presentation.login.AuthWebViewViewModel
import com.weldalia.authentication.presentation.qr.QrLoginActivityViewModel
import kotlinx.coroutines.FlowPreview

/**
 * Builds the view models from the other modules; like them, each read builds a new instance.
 */
internal object ViewModelModule {

    @FlowPreview
    val authManagerViewModel: AuthManagerViewModel
        get() = AuthManagerViewModel(
            fileExternal = UtilsModule.fileExternal,
            broadcastAnalyticEventUseCase = BroadcastModule.broadcastAnalyticEventUseCase,
            currentLocalTimeUseCase = UseCaseModule.currentLocalTimeUseCase,
            extractPayloadUseCase = UseCaseModule.extractPayloadUseCase,
            getProfileUseCase = UseCaseModule.getProfileUseCase,
            getProfileJsonUseCase = UseCaseModule.getProfileJsonUseCase,
            logoutUseCase = UseCaseModule.logoutUseCase,
            refreshAccessTokenUseCase = UseCaseModule.refreshAccessTokenUseCase,
            saveProfileUseCase = UseCaseModule.saveProfileUseCase,
            singleSignOnUseCase = UseCaseModule.singleSignOnUseCase,
            qrLoginUseCase = UseCaseModule.qrLoginUseCase,
            validateJwtUseCase = UseCaseModule.validateJwtUseCase,
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            coroutineDispatcher = CommonCoreModule.coroutineDispatcherProvider
        )

    /**
     * Takes the login, register and recovery query builders and both exchange use cases, for the
     * authorization code and the login code. Unlike the other three view models, it gets no
     * authPreferenceRepository.
     */
    val authWebViewViewModel: AuthWebViewViewModel
        get() = AuthWebViewViewModel(
            auth0UseCase = UseCaseModule.auth0UseCase,
            broadcastAnalyticEventUseCase = BroadcastModule.broadcastAnalyticEventUseCase,
            broadcastAnalyticScreenUseCase = BroadcastModule.broadcastAnalyticScreenUseCase,
            generateQueryLoginUseCase = UseCaseModule.generateQueryLoginUseCase,
            generateQueryRegisterUseCase = UseCaseModule.generateQueryRegisterUseCase,
            generateQueryRecoveryUseCase = UseCaseModule.generateQueryRecoveryUseCase,
            exchangeAuthorizationUseCase = UseCaseModule.exchangeAuthorizationUseCase,
            exchangeLoginCodeUseCase = UseCaseModule.exchangeLoginCodeUseCase,
            saveProfileUseCase = UseCaseModule.saveProfileUseCase,
            internetConnectionUseCase = UseCaseModule.internetConnectionUseCase,
            broadcastStateWebViewRepository = BroadcastModule.broadcastStateWebViewRepository
        )

    /**
     * Differs from authWebViewViewModel by taking the mapping query builder,
     * refreshAccessTokenUseCase and authPreferenceRepository instead of the login, register and
     * recovery builders and the two exchange use cases.
     */
    val mappingWebViewViewModel: MappingWebViewViewModel
        get() = MappingWebViewViewModel(
            auth0UseCase = UseCaseModule.auth0UseCase,
            broadcastAnalyticEventUseCase = BroadcastModule.broadcastAnalyticEventUseCase,
            broadcastAnalyticScreenUseCase = BroadcastModule.broadcastAnalyticScreenUseCase,
            generateQueryMappingUseCase = UseCaseModule.generateQueryMappingUseCase,
            refreshAccessTokenUseCase = UseCaseModule.refreshAccessTokenUseCase,
            saveProfileUseCase = UseCaseModule.saveProfileUseCase,
            internetConnectionUseCase = UseCaseModule.internetConnectionUseCase,
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            broadcastStateWebViewRepository = BroadcastModule.broadcastStateWebViewRepository
        )

    /**
     * The only view model given configsModelRepository; it shares qrLoginUseCase with the
     * authManagerViewModel dependencies.
     */
    val qrLoginActivityViewModel: QrLoginActivityViewModel
        get() = QrLoginActivityViewModel(
            authPreferenceRepository = RepositoryModule.authPreferenceRepository,
            broadcastAnalyticEventUseCase = BroadcastModule.broadcastAnalyticEventUseCase,
            broadcastAnalyticScreenUseCase = BroadcastModule.broadcastAnalyticScreenUseCase,
            qrLoginUseCase = UseCaseModule.qrLoginUseCase,
            configsModelRepository = RepositoryModule.configsModelRepository
        )
}
