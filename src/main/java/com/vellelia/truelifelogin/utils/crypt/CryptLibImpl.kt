/*
 * Declares a paired contract for encrypting and decrypting strings under a key, and either
 * operation may throw.
 */
package com.vellelia.truelifelogin.utils.crypt

interface CryptLibImpl {
    @Throws(Exception::class)
    fun encryptPlainTextWithRandomIV(plainText: String, key: String): String

    @Throws(Exception::class)
    fun decryptCipherTextWithRandomIV(cipherText: String, key: String): String
}
