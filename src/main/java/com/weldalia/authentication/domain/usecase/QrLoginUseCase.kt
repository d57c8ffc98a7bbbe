/*
 * Contract for logging in with scanned QR data; each emitted value is a nullable string.
 */
package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

interface QrLoginUseCase {
    fun execute(qrData: String): Flow<String?>
}
