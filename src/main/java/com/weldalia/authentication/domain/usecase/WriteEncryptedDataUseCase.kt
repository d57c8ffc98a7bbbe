/*
 * Declares writing string data to a named file, returning success.
 */
package com.weldalia.authentication.domain.usecase

interface WriteEncryptedDataUseCase {
    fun execute(fileName: String, decryptedData: String): Boolean
}
