/*
 * Why an access token failed validation: revoked (bad signature), expired, a device date that
 * cannot be trusted, or any other error.
 */
package com.vellelia.truelifelogin.constants

enum class JWTInvalidCase {
    REVOKE,
    EXPIRE,
    DATE_TIME,
    NONE
}
