/*
 * Declares the multipart POST calls of the authentication flow, and @Url sets each call's target
 * at call time. Results are wrapped in Response, so the caller gets the status and error body.
 */
package com.weldalia.authentication.data.api

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.data.model.response.LogoutResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Url

interface AuthInterface {

    /**
     * Each map key becomes the name of a multipart part, and its RequestBody becomes that part's
     * content.
     */
    @Multipart
    @POST
    suspend fun exchangeAuthorization(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<ExchangeAuthorizationResponse>

    @Multipart
    @POST
    suspend fun exchangeToken(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<ExchangeAuthorizationResponse>

    @Multipart
    @POST
    suspend fun exchangeLoginCode(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<ExchangeAuthorizationResponse>

    @Multipart
    @POST
    suspend fun logout(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<LogoutResponse>

    /**
     * The body comes back as a raw String, which needs the scalars converter to sit ahead of Gson.
     */
    @Multipart
    @POST
    suspend fun loginQrCode(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<String>
}
