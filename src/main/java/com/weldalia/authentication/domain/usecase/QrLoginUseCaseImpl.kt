/*
 * Passes the QR data straight to loginQrCode and returns that flow as is, so emitted nulls and
 * errors reach the caller untouched.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.QrLoginRepository
import kotlinx.coroutines.flow.Flow

class QrLoginUseCaseImpl constructor(
    private val qrLoginRepository: QrLoginRepository
) : QrLoginUseCase {

    override fun execute(qrData: String): Flow<String?> {
        return qrLoginRepository.loginQrCode(qrData)
    }
}
