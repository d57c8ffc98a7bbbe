/*
 * Gson maps an error body into nested classes: one error object holding a code, a single message
 * and a Messages block.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class ErrorResponse(
        @SerializedName("error")
        val error: Error
) {
    class Error(
            @SerializedName("code")
            val code: String,
            @SerializedName("messages")
            val messages: Messages,
            @SerializedName("message")
            val message: String
    ) {
        /**
         * messages keeps separate texts under the keys th and en, beside the single message.
         */
        class Messages(
                @SerializedName("th")
                val th: String,
                @SerializedName("en")
                val en: String
        )
    }
}
