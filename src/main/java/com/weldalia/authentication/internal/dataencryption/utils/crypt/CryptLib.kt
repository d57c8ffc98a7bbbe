package com.weldalia.authentication.internal.dataencryption.utils.crypt

/**
 * CryptLib
 *
 * Encrypts and decrypts text using a random IV.
 */
interface CryptLib {

    @Throws(Exception::class)
    fun encryptPlainTextWithRandomIV(plainText: String, key: String): String

    @Throws(Exception::class)
    fun decryptCipherTextWithRandomIV(cipherText: String, key: String): String
}
