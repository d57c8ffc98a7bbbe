/*
 * Gson reads a registration reply into nullable strings. client_id is a String here but an Int in
 * LogoutResponse.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class RegisterResponse {
    @SerializedName("login_code")
    val loginCode: String? = null
    @SerializedName("client_id")
    val clientId: String? = null
    @SerializedName("lang")
    val lang: String? = null
    @SerializedName("device")
    val device: String? = null

}
