/*
 * Pairs an HTTP code and message with an error code and message, defaulting to 0 or empty when
 * absent.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

class ErrorMappingModel(
    @SerializedName("http_code") val code: Int = 0,
    @SerializedName("http_message") val message: String = "",
    @SerializedName("error_code") val codeDescription: String = "",
    @SerializedName("error_message") val messageDescription: String = ""
)
