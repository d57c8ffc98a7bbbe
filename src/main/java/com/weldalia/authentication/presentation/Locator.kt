/*
 * Has one function per repository provider, covering configs and six broadcast repositories.
 * Locator holds no state and caches nothing between calls.
 */
package com.weldalia.authentication.presentation

/**
 * Hands AuthManager its repositories through the provider objects.
 */
internal object Locator {
    fun provideConfigsRepository() = ConfigsRepositoryProvider()
    fun provideBroadcastAnalyticsScreenRepository() = BroadcastAnalyticsScreenRepositoryProvider()
    fun provideBroadcastAnalyticsEventRepository() = BroadcastAnalyticsEventRepositoryProvider()
    fun provideBroadcastStateWebViewRepository() = BroadcastStateWebViewRepositoryProvider()
    fun provideBroadcastStateRefreshTokenRepository() = BroadcastStateRefreshTokenRepositoryProvider()
    fun provideBroadcastAuthenticatorRepository() = BroadcastAuthenticatorRepositoryProvider()
    fun provideBroadcastStateProfileRepository() = BroadcastStateProfileRepositoryProvider()
}
