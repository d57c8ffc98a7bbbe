/*
 * Marker type for the login URL builder, adding nothing to GenerateQueryParamsUseCase.
 */
package com.weldalia.authentication.domain.usecase

internal interface GenerateQueryLoginUseCase : GenerateQueryParamsUseCase
