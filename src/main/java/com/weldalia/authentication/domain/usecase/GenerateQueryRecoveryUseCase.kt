/*
 * Marker type for the recovery URL builder, adding nothing to GenerateQueryParamsUseCase.
 */
package com.weldalia.authentication.domain.usecase

internal interface GenerateQueryRecoveryUseCase : GenerateQueryParamsUseCase
