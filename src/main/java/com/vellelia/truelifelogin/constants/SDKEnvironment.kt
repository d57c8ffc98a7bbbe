/*
 * Deprecated environment list; each value string matches its AuthEnvironment counterpart.
 */
package com.vellelia.truelifelogin.constants

@Deprecated(message = "")
enum class SDKEnvironment(val value: String) {
    ALPHA("alpha"),
    STAGING("staging"),
    PRODUCTION("production")
}
