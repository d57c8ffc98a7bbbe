/*
 * The package's cipher for stored files and encrypted response bodies. It hands on to the current
 * API's implementation, so both packages read and write the same format.
 */
package com.vellelia.truelifelogin.utils.crypt

class CryptLib : CryptLibImpl {

    private val cryptLib = com.weldalia.authentication.internal.dataencryption.utils.crypt.CryptLibImpl()

    @Throws(Exception::class)
    override fun encryptPlainTextWithRandomIV(plainText: String, key: String): String =
        cryptLib.encryptPlainTextWithRandomIV(plainText, key)

    @Throws(Exception::class)
    override fun decryptCipherTextWithRandomIV(cipherText: String, key: String): String =
        cryptLib.decryptCipherTextWithRandomIV(cipherText, key)
}
