package com.weldalia.authentication.domain.usecase

/**
 * Interface Register Query Params Use Case.
 * @see GenerateQueryParamsUseCase
 */
internal interface GenerateQueryRegisterUseCase : GenerateQueryParamsUseCase
