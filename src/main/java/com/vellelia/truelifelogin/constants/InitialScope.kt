/*
 * Deprecated holder of scope name strings, each a compile-time constant.
 */
package com.vellelia.truelifelogin.constants

@Deprecated(message = "")
object InitialScope {
    const val PROFILE = "public_profile"
    const val MOBILE = "mobile"
    const val EMAIL = "email"
    const val REFERENCE = "references"
}
