package com.weldalia.authentication.domain.usecase

/**
 * Internet Connection Use Case.
 * @return [Boolean]
 */
interface InternetConnectionUseCase {
    /**
     * Suspends while probing; returns false rather than throwing on network failure.
     */
    suspend fun execute(): Boolean
}

private const val CUSTOM_IP_ADDRESS = "8.8.8.8" // Google Public DNS
