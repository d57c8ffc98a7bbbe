/*
 * Wires broadcast repositories and the use cases built on them as a hand-written service locator.
 * Use cases get their repositories by reading sibling properties. The two analytics use cases also
 * take analyticsModelRepository from RepositoryModule. Because nothing here is cached, building a
 * use case builds fresh repositories too. Any state a repository keeps in its own fields is
 * therefore not seen through a later read of the same property.
 */
package com.weldalia.authentication.di

import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsEventRepository
import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsEventRepositoryImpl
import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsScreenRepository
import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsScreenRepositoryImpl
import com.weldalia.authentication.data.broadcast.BroadcastAuthenticatorRepository
import com.weldalia.authentication.data.broadcast.BroadcastAuthenticatorRepositoryImpl
import com.weldalia.authentication.data.broadcast.BroadcastStateProfileRepository
import com.weldalia.authentication.data.broadcast.BroadcastStateProfileRepositoryImpl
import com.weldalia.authentication.data.broadcast.BroadcastStateRefreshTokenRepository
import com.weldalia.authentication.data.broadcast.BroadcastStateRefreshTokenRepositoryImpl
import com.weldalia.authentication.data.broadcast.BroadcastStateWebViewRepository
import com.weldalia.authentication.data.broadcast.BroadcastStateWebViewRepositoryImpl
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticEventUseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticEventUseCaseImpl
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticScreenUseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticScreenUseCaseImpl
import com.weldalia.authentication.domain.usecase.BroadcastProfileUseCase
import com.weldalia.authentication.domain.usecase.BroadcastProfileUseCaseImpl

/**
 * Every property here is a custom getter, not a stored value. Each access builds a new instance.
 */
internal object BroadcastModule {

    val broadcastAnalyticsScreenRepository: BroadcastAnalyticsScreenRepository
        get() = BroadcastAnalyticsScreenRepositoryImpl()

    val broadcastAnalyticsEventRepository: BroadcastAnalyticsEventRepository
        get() = BroadcastAnalyticsEventRepositoryImpl()

    /**
     * These repository implementations take no constructor arguments, so each getter can build one
     * with nothing to resolve.
     */
    val broadcastStateRefreshTokenRepository: BroadcastStateRefreshTokenRepository
        get() = BroadcastStateRefreshTokenRepositoryImpl()

    /**
     * Reading broadcastAnalyticsEventRepository here runs its getter, so every event use case gets
     * its own repository instance.
     */
    val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase
        get() = BroadcastAnalyticEventUseCaseImpl(
            RepositoryModule.analyticsModelRepository,
            broadcastAnalyticsEventRepository
        )

    /**
     * Follows the same pattern as the event use case, but pairs the analytics model repository
     * with a fresh screen repository.
     */
    val broadcastAnalyticScreenUseCase: BroadcastAnalyticScreenUseCase
        get() = BroadcastAnalyticScreenUseCaseImpl(
            RepositoryModule.analyticsModelRepository,
            broadcastAnalyticsScreenRepository
        )

    val broadcastStateWebViewRepository: BroadcastStateWebViewRepository
        get() = BroadcastStateWebViewRepositoryImpl()

    val broadcastStateProfileRepository: BroadcastStateProfileRepository
        get() = BroadcastStateProfileRepositoryImpl()

    val broadcastAuthenticatorRepository: BroadcastAuthenticatorRepository
        get() = BroadcastAuthenticatorRepositoryImpl()

    /**
     * Takes only the profile state repository. A caller that needs the same use case across calls
     * must keep the returned reference, since each read of this property returns a new one.
     */
    val broadcastProfileUseCase: BroadcastProfileUseCase
        get() = BroadcastProfileUseCaseImpl(
            broadcastStateProfileRepository
        )
}
