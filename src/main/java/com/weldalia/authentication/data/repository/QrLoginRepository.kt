/*
 * Declares logging in with QR code data, returning a flow of strings.
 */
package com.weldalia.authentication.data.repository

import kotlinx.coroutines.flow.Flow

interface QrLoginRepository {
    fun loginQrCode(qrData: String): Flow<String>
}
