/*
 * Gson target for a token response. The root and regular access/refresh token pairs stay null when
 * their keys are absent, while the flag and the expiry default to false and 0.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

class AuthTokenModel {
    @SerializedName("root_access_token")
    var rootAccessToken: String? = null

    @SerializedName("root_refresh_token")
    var rootRefreshToken: String? = null

    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null

    @SerializedName("truemoney")
    var isRegisterTrueMoney: Boolean = false

    @SerializedName("expires_in")
    var expiresIn: Int = 0
}
