/*
 * Encrypts and decrypts strings with an AES key derived from a text key. Both directions use the
 * same cipher builder, and the Base64 text is the only thing passed between them.
 */
package com.weldalia.authentication.internal.dataencryption.utils.crypt

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256-CBC under the SHA-256 digest of the key; a fresh random IV goes in front of the
 * cipher text, and the two travel together as Base64.
 */
class CryptLibImpl : CryptLib {

    override fun encryptPlainTextWithRandomIV(plainText: String, key: String): String {
        // A new 16-byte IV is drawn on each call, so the same text and key encrypt differently
        // every time.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipherText = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + cipherText, Base64.NO_WRAP)
    }

    override fun decryptCipherTextWithRandomIV(cipherText: String, key: String): String {
        // Decoding with DEFAULT also accepts the NO_WRAP output of encryption. The first 16 bytes
        // are the IV and the rest is the cipher text, so decoded input under 16 bytes makes
        // copyOfRange throw.
        val data = Base64.decode(cipherText.trim(), Base64.DEFAULT)
        val plain = cipher(Cipher.DECRYPT_MODE, key, data.copyOfRange(0, IV_SIZE))
            .doFinal(data, IV_SIZE, data.size - IV_SIZE)
        return String(plain, Charsets.UTF_8)
    }

    private fun cipher(mode: Int, key: String, iv: ByteArray): Cipher =
        Cipher.getInstance(TRANSFORMATION).apply {
            val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
            init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(iv))
        }

    private companion object {
        const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        const val IV_SIZE = 16
    }
}
