/*
 * Offers three separate string transforms: a 3DES round trip keyed from a constant secret, a round
 * trip delegated to CryptLibImpl with a constant key, and a hex SHA-256 digest. The 3DES
 * ciphertext is Base64 text, and decrypt expects exactly the form encrypt returns. No state is
 * kept between calls, because each call builds a fresh Cipher or CryptLibImpl.
 */
package com.weldalia.authentication.internal.dataencryption.utils.crypt

import android.util.Base64
import java.security.MessageDigest
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object Cryptography {

    /**
     * Padding rounds output up to the 8-byte 3DES block, so 5 input bytes give 8 ciphertext bytes
     * and 8 give 16.
     */
    private const val KEY_TRANSFORMATION = "DESede/ECB/PKCS7Padding"
    private const val HASH = "YOUR_HASH_KEY"
    private const val KEY_SECRET = "YOUR_KEY_SECRET"
    private const val KEY_ALGORITHM_MD = "SHA-1"
    private const val KEY_ALGORITHM_SECRET = "DESede"
    private const val KEY_ALGORITHM_SHA_256 = "SHA-256"

    fun encrypt(data: String): String {
        val cipher = Cipher.getInstance(KEY_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey())
        // toByteArray encodes as UTF-8, which matches the UTF-8 decoding in decrypt.
        val plainTextBytes = data.toByteArray()
        val buf = cipher.doFinal(plainTextBytes)
        // DEFAULT wraps output into lines with a trailing newline, which decode in DEFAULT mode
        // accepts.
        val base64Bytes = Base64.encode(buf, Base64.DEFAULT)
        return String(base64Bytes)
    }

    fun decrypt(data: String): String {
        val message = Base64.decode(data.toByteArray(), Base64.DEFAULT)
        val decipher = Cipher.getInstance(KEY_TRANSFORMATION)
        decipher.init(Cipher.DECRYPT_MODE, getSecretKey())
        val plainText = decipher.doFinal(message)

        return String(plainText, Charsets.UTF_8)
    }
    fun encryptLibs(data: String): String {
        return CryptLibImpl().encryptPlainTextWithRandomIV(data, HASH)
    }

    fun decryptLibs(data: String): String {
        return CryptLibImpl().decryptCipherTextWithRandomIV(data, HASH)
    }
    fun hash(data: String): String {

        val digest = MessageDigest.getInstance(KEY_ALGORITHM_SHA_256)
        val bytes = digest.digest(data.toByteArray())
        // Each byte becomes two lowercase hex digits, negative bytes included, so the result is
        // always 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    // 3DES key: SHA-1 digest of the secret, padded to 24 bytes
    private fun getSecretKey(): SecretKey {
        val md = MessageDigest.getInstance(KEY_ALGORITHM_MD)
        val digestOfPassword = md.digest(KEY_SECRET.toByteArray())
        // SHA-1 yields 20 bytes, so bytes 20 to 23 of the DESede key are zero.
        val keyBytes = Arrays.copyOf(digestOfPassword, 24)
        return SecretKeySpec(keyBytes, KEY_ALGORITHM_SECRET)
    }
}
