/*
 * Posts the caller's IP address and coordinates as named multipart parts to a URL given at call
 * time. The reply comes back either parsed into ProfileResponse or as raw text.
 */
package com.weldalia.authentication.data.api

import com.weldalia.authentication.data.model.response.ProfileResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface ProfileInterface {

    @Multipart
    @POST
    suspend fun getProfile(
        @Url url: String,
        @Part("ip_address") ipAddress: RequestBody,
        @Part("latlong") location: RequestBody
    ): Response<ProfileResponse>

    /**
     * Sends the same request as getProfile, and the String body needs the scalars converter to
     * stay raw.
     */
    @Multipart
    @POST
    suspend fun getProfileJson(
        @Url url: String,
        @Part("ip_address") ipAddress: RequestBody,
        @Part("latlong") location: RequestBody
    ): Response<String>
}
