/*
 * Gson fills this authorization-exchange result from JSON. Every property defaults to null, so any
 * key missing from the body stays null and does not stop parsing.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class ExchangeAuthorizationResponse {
    @SerializedName("root_access_token")
    val rootAccessToken: String? = null
    @SerializedName("root_refresh_token")
    val rootRefreshToken: String? = null
    @SerializedName("access_token")
    val accessToken: String? = null
    @SerializedName("refresh_token")
    val refreshToken: String? = null
    @SerializedName("token_type")
    val tokenType: String? = null
    /**
     * Holds the number exactly as sent, with no unit or clock conversion here.
     */
    @SerializedName("expires_in")
    val expiresIn: Int? = null
    @SerializedName("group_id")
    val groupId: Int? = null
    @SerializedName("truemoney")
    val trueMoney: String? = null
}
