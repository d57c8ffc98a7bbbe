/*
 * Contract for turning an access token into a profile payload.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.domain.model.ProfileModel

internal interface ExtractPayloadRepository {

    fun extract(accessToken: String?): ProfileModel.Payload
}
