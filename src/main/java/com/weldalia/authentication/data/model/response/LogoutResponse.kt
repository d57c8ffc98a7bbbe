/*
 * Gson maps a logout reply here: a nullable status flag plus the reported uid, client id and
 * device id.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class LogoutResponse {
    @SerializedName("status")
    val status: Boolean? = null
    @SerializedName("uid")
    val uid: Int? = null
    @SerializedName("client_id")
    val clientId: Int? = null
    @SerializedName("device_id")
    val deviceId: String? = null
}
