/*
 * Exposes RepositoryModule's configs model repository as a no-argument function object, so it can
 * be passed wherever a supplier is expected.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.di.RepositoryModule

internal object ConfigsRepositoryProvider : () -> ConfigsModelRepository {
    override operator fun invoke(): ConfigsModelRepository {
        return RepositoryModule.configsModelRepository
    }
}
