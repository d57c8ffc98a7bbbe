/*
 * Supplies core objects to the SDK: a device repository over the shared context provider, and one
 * dispatcher provider.
 */
package com.weldalia.authentication.internal.core.di

import com.weldalia.authentication.internal.core.coroutines.CoroutineDispatcherProvider
import com.weldalia.authentication.internal.core.data.repository.DeviceRepository

internal object CommonCoreModule {

    /**
     * Builds a new repository on every read.
     */
    val deviceRepository: DeviceRepository
        get() = DeviceRepository(CoreModule.contextDataProvider)

    val coroutineDispatcherProvider: CoroutineDispatcherProvider by lazy { CoroutineDispatcherProvider() }
}
