/*
 * Marker type for the mapping URL builder, adding nothing to GenerateQueryParamsUseCase.
 */
package com.weldalia.authentication.domain.usecase

internal interface GenerateQueryMappingUseCase : GenerateQueryParamsUseCase
