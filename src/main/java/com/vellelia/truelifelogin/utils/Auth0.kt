/*
 * Builds the pieces of a PKCE authorization request: a random state, a random code verifier with
 * its SHA-256 challenge, and a JSON object split out of a URL that carries the verifier in braces.
 */
package com.vellelia.truelifelogin.utils

import android.util.Base64
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom
import org.json.JSONObject

internal object Auth0 {

    fun randomState(): String {
        // A random non-negative value below 2^128, returned in decimal form.
        val random = BigInteger(128, SecureRandom())
        return random.toString()
    }

    fun createCodeVerifier(): String {
        val sr = SecureRandom()
        // 32 random bytes encode to a 43-character URL-safe string without padding.
        val code = ByteArray(32)
        sr.nextBytes(code)

        val verifier = Base64.encodeToString(
            code,
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )

        return if (verifier.isNullOrEmpty()) "" else verifier
    }

    fun createCodeChallenge(verifier: String): String {

        val bytes = verifier.toByteArray(Charsets.US_ASCII)
        val md = MessageDigest.getInstance("SHA-256")
        md.update(bytes, 0, bytes.size)
        val digest = md.digest()

        return Base64.encodeToString(
            digest,
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
    }

    fun snipVerifierObject(fullURL: String): JSONObject {

        // For "a?state=s1&b=2{v9}" this gives verifier "v9" and state "s1", and auth_url becomes
        // "a?state=s1&b=2" once "{v9}" is removed.
        val codeVerifier = fullURL.substringAfter("{").substringBefore("}")
        val state = fullURL.substringAfter("state=").substringBefore("&")
        val authURL = fullURL.replace("{${codeVerifier}}","")

        return JSONObject().apply {
            put("state", state)
            put("code_verifier", codeVerifier)
            put("auth_url", authURL)
        }
    }
}
