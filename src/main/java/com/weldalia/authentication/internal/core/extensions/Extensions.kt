/*
 * Turns a failed Retrofit response into a thrown IllegalStateException whose message is a
 * Gson-encoded ErrorMappingModel, which callers can decode back. The other helpers check text for
 * HTTP codes 400 or 404 and wrap a string as a text/plain request body.
 */
package com.weldalia.authentication.internal.core.extensions

import com.google.gson.Gson
import com.weldalia.authentication.data.model.response.ErrorResponse
import com.weldalia.authentication.domain.model.ErrorMappingModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

fun <T> Response<T>.toCustomErrorMessage(): String {
    // Every branch throws, so this never returns normally; only a 400 with an error body gets code
    // and message descriptions, all other cases get empty strings.
    if (this.code() == 400) {
        if (this.errorBody() != null) {
            val errorResponse = Gson().fromJson(
                this.errorBody()!!.string(),
                ErrorResponse::class.java
            )
            val errorModel = ErrorMappingModel(
                code = this.code(),
                message = this.message(),
                codeDescription = errorResponse.error.code,
                messageDescription = errorResponse.error.message
            )
            throw IllegalStateException(Gson().toJson(errorModel))
        } else {
            val errorModel = ErrorMappingModel(
                code = this.code(),
                message = this.message(),
                codeDescription = "",
                messageDescription = ""
            )
            throw IllegalStateException(Gson().toJson(errorModel))
        }
    } else {
        val errorModel = ErrorMappingModel(
            code = this.code(),
            message = this.message(),
            codeDescription = "",
            messageDescription = ""
        )
        throw IllegalStateException(Gson().toJson(errorModel))
    }
}

fun String.isRevokeRefreshToken(): Boolean {
    // Plain substring match with no space after the colon, so "http_code": 400 with a space yields
    // false.
    return this.contains("\"http_code\":400") || this.contains("\"http_code\":404")
}

fun String.toRequestBodyDataForm(): RequestBody {
    return this.toRequestBody("text/plain".toMediaTypeOrNull())
}
