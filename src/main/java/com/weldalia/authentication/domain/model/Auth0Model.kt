/*
 * Holds the PKCE verifier, state and challenge strings, all starting empty; codeMethod always
 * returns the constant S256.
 */
package com.weldalia.authentication.domain.model

class Auth0Model {
    var codeVerifier: String = ""
    var state: String = ""
    var codeChallenge: String = ""
    val codeMethod: String
        get() {
            return CODE_METHOD
        }

    companion object {
        private const val CODE_METHOD = "S256"
    }
}
