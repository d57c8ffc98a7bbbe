/*
 * Holds the truemoney record: an id, an Int status, and the created and updated values as Long
 * numbers.
 */
package com.weldalia.authentication.data.model.response.ascend

import com.google.gson.annotations.SerializedName

data class TruemoneyDataResponse(
    @SerializedName("created_at")
    val createdAt: Long,
    @SerializedName("status")
    val status: Int,
    @SerializedName("tmn_id")
    val tmnId: String,
    @SerializedName("updated_at")
    val updatedAt: Long
)
