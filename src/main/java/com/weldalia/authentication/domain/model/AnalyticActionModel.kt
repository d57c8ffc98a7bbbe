/*
 * Describes a named analytic action with its reason strings and status codes; Gson maps the
 * snake_case JSON keys onto these properties.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

class AnalyticActionModel(
    @SerializedName("name") val name: String,
    @SerializedName("reason") val reason: ArrayList<String>,
    @SerializedName("status_code") val statusCode: ArrayList<StatusCode>
) {
    class StatusCode(
        @SerializedName("code") val code: Int? = null,
        @SerializedName("msg") var message: String? = null
    )
}
