/*
 * Gson decodes a payload object's four keys into nullable fields and leaves any absent key null.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class PayloadResponse {
    @SerializedName("sub")
    val sub: String? = null
    @SerializedName("device_id")
    val deviceId: String? = null
    @SerializedName("exp")
    val exp: Int? = null
    @SerializedName("trusted_owner")
    val trustedOwner: String? = null
}
