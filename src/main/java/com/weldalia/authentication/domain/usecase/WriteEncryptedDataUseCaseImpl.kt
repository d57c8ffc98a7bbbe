/*
 * Encrypts the given text and writes it to a named file: encryptLibs produces the ciphertext
 * string, its bytes go to fileSecurity.writeFile together with the context provider, and that
 * call's Boolean result is returned unchanged.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import com.weldalia.authentication.internal.dataencryption.utils.FileSecurity
import com.weldalia.authentication.internal.dataencryption.utils.crypt.Cryptography

internal class WriteEncryptedDataUseCaseImpl(
    private val cryptography: Cryptography,
    private val contextDataProvider: ContextDataProvider,
    private val fileSecurity: FileSecurity,
) : WriteEncryptedDataUseCase {
    override fun execute(fileName: String, decryptedData: String): Boolean {
        val encryptedData = cryptography.encryptLibs(decryptedData).toByteArray()
        return fileSecurity.writeFile(contextDataProvider, fileName, encryptedData)
    }
}
