/*
 * Wraps the ascend object's single truemoney entry, which TruemoneyDataResponse parses.
 */
package com.weldalia.authentication.data.model.response.ascend

import com.google.gson.annotations.SerializedName

data class AscendDataResponse(
    @SerializedName("truemoney")
    val truemoneyDataResponse: TruemoneyDataResponse
)
