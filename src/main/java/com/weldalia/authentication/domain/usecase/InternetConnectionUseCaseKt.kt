@file:JvmName("InternetConnectionUseCaseKt")

package com.weldalia.authentication.domain.usecase

/**
 * This private constant is not referenced by the connection check, which repeats the literal.
 */
private const val CUSTOM_IP_ADDRESS = "8.8.8.8" // Google Public DNS
