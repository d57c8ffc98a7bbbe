package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Each field has a default, so a partial JSON object still builds with 0 or "".
 */
class ErrorMappingModel(
    @SerializedName("http_code") val httpCode: Int = 0,
    @SerializedName("http_message") val httpMessage: String = "",
    @SerializedName("error_code") val errorCode: String = "",
    @SerializedName("error_message") val errorMessage: String = ""
)
