/*
 * Encrypts and decrypts strings with settings read from string resources, returning ciphertext as
 * Base64 text. encrypt and decrypt build a Cipher from the same transformation resource and the
 * same derived key, so text from encrypt is meant for decrypt only. encryptLibs and decryptLibs
 * instead hand the data and a separate resource to CryptLib, and must likewise be paired.
 */
package com.vellelia.truelifelogin.utils

import android.content.Context
import android.util.Base64
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.utils.crypt.CryptLib
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class Security(val context: Context) {
    fun encrypt(data: String): String {
        val keyTransformation = context.getString(R.string.file_key_transformation)
        val cipher = Cipher.getInstance(keyTransformation)
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey())
        val plainTextBytes = data.toByteArray(Charsets.UTF_8)
        val buf = cipher.doFinal(plainTextBytes)
        // Base64.DEFAULT may insert line breaks, and decrypt decodes with the same flag, which
        // accepts them.
        val base64Bytes = Base64.encode(buf, Base64.DEFAULT)
        return String(base64Bytes, Charsets.UTF_8)
    }

    fun decrypt(data: String): String {
        val keyTransformation = context.getString(R.string.file_key_transformation)
        val message = Base64.decode(data.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val decipher = Cipher.getInstance(keyTransformation)
        decipher.init(Cipher.DECRYPT_MODE, getSecretKey())
        val plainText = decipher.doFinal(message)
        return String(plainText, Charsets.UTF_8)
    }

    fun encryptLibs(data: String): String {
        val hash = context.getString(R.string.hash)
        return CryptLib().encryptPlainTextWithRandomIV(data, hash)
    }

    fun decryptLibs(data: String): String {
        val hash = context.getString(R.string.hash)
        return CryptLib().decryptCipherTextWithRandomIV(data, hash)
    }

    private fun getSecretKey(): SecretKey {
        val keySecret = context.getString(R.string.file_key_secret)
        val algMD = context.getString(R.string.file_key_alg_md)
        val algSecret = context.getString(R.string.file_key_alg_secret)
        val digest = MessageDigest.getInstance(algMD)
        val digestOfPassword = digest.digest(keySecret.toByteArray(Charsets.UTF_8))
        // copyOf(24) fixes the key at 24 bytes: a 32-byte digest keeps its first 24 bytes, while a
        // 20-byte one gets four trailing zero bytes.
        val keyBytes = digestOfPassword.copyOf(24)

        // Set format algorithm
        return SecretKeySpec(keyBytes, algSecret)
    }
}
