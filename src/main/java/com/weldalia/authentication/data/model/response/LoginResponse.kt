/*
 * Gson reads a login reply's code and state strings; absent keys stay null.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class LoginResponse {
    @SerializedName("code")
    val code: String? = null
    @SerializedName("state")
    val state: String? = null
}
