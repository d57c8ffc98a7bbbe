/*
 * Reads an access token's payload JSON through AuthUtils.getPayload, parses it with Gson into
 * PayloadResponse, and copies sub, exp and trustedOwner into a new ProfileModel.Payload.
 */
package com.weldalia.authentication.data.repository

import com.google.gson.Gson
import com.weldalia.authentication.data.model.response.PayloadResponse
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.utils.AuthUtils

internal class ExtractPayloadRepositoryImpl(
    private val authUtils: AuthUtils
) : ExtractPayloadRepository {

    override fun extract(accessToken: String?): ProfileModel.Payload {
        val jsonPayload = authUtils.getPayload(accessToken)

        // When getPayload yields null, every copied field stays null rather than failing.
        val payload = if (jsonPayload != null) {
            Gson().fromJson(jsonPayload, PayloadResponse::class.java)
        } else {
            null
        }

        return ProfileModel.Payload().apply {
            sub = payload?.sub
            tokenExp = payload?.exp
            trustedOwner = payload?.trustedOwner
        }
    }
}
