package com.weldalia.authentication.internal.core.di

import com.weldalia.authentication.internal.core.provider.ContextDataProvider

/**
 * Set by CoreProvider at app start-up, before any module reads it.
 */
internal object CoreModule {
    lateinit var contextDataProvider: ContextDataProvider
}
