/*
 * Contract for single sign-on, delivering root token models as a Flow.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.RootTokenModel
import kotlinx.coroutines.flow.Flow

interface SingleSignOnUseCase {
    fun execute(): Flow<RootTokenModel>
}
