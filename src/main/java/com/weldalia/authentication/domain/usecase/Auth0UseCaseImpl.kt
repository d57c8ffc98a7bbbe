/*
 * Builds a fresh PKCE set on each call: a random code verifier, an independent random state, and a
 * challenge derived from the verifier by SHA-256. All three values use URL-safe Base64 with no
 * padding or line breaks, so they can go into a URL unchanged.
 */
package com.weldalia.authentication.domain.usecase

import android.util.Base64
import com.weldalia.authentication.domain.model.Auth0Model
import java.security.MessageDigest
import java.security.SecureRandom

class Auth0UseCaseImpl : Auth0UseCase {

    override fun execute(): Auth0Model {
        val verifier = createCodeVerifier()
        return Auth0Model().apply {
            codeVerifier = verifier
            state = randomState()
            codeChallenge = createCodeChallenge(verifier)
        }
    }

    private fun randomState(): String {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    private fun createCodeVerifier(): String {
        val sr = SecureRandom()
        // 32 random bytes encode to 43 URL-safe characters.
        val code = ByteArray(32)
        sr.nextBytes(code)
        return Base64.encodeToString(code, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    private fun createCodeChallenge(verifier: String): String {
        // The challenge hashes exactly these ASCII characters of the verifier, so the verifier
        // string must later be sent back byte for byte.
        val bytes = verifier.toByteArray(charset("US-ASCII"))
        val md = MessageDigest.getInstance("SHA-256")
        md.update(bytes, 0, bytes.size)
        val digest = md.digest()
        val codeChallenge = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return codeChallenge ?: ""
    }
}
