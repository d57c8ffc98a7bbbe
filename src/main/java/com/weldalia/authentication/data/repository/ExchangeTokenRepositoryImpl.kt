/*
 * Exchanges a login code, a refresh token, or an authorization code plus verifier for an
 * ExchangeAuthorizationResponse by posting form fields to the token URL from the stored configs.
 * Each method returns a cold Flow, so the request, the config lookup and the reads from the
 * preference repository happen again on every collection, not when the method is called. A failed
 * response or an empty body makes the flow throw IllegalStateException with the message from
 * toCustomErrorMessage; otherwise it emits exactly one body and completes.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.AuthInterface
import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.internal.core.extensions.toCustomErrorMessage
import com.weldalia.authentication.internal.core.extensions.toRequestBodyDataForm
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class ExchangeTokenRepositoryImpl(
    private val exchangeApi: AuthInterface,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository
) : ExchangeTokenRepository {
    /**
     * grant_type differs per method; jwt_version is sent by all three methods, and root_token only
     * by exchangeCode and exchangeAuth.
     */
    companion object {
        private const val GRANT_TYPE_AUTH = "authorization_code"
        private const val GRANT_TYPE_REFRESH = "refresh_token"
        private const val DEFAULT_VALUE = "1"
        private const val JWT_VERSION = "2"
    }

    /**
     * Sends only the login code, scope, root_token and jwt_version, with no grant_type, client or
     * device fields.
     */
    override fun exchangeCode(loginCode: String): Flow<ExchangeAuthorizationResponse> =
        flow {
            val response = exchangeApi.exchangeLoginCode(
                configsModelRepository.getConfigs().apiGetTokenUrl,
                hashMapOf(
                    "login_code" to loginCode.toRequestBodyDataForm(),
                    "scope" to authPreferenceRepository.scope.toRequestBodyDataForm(),
                    "root_token" to DEFAULT_VALUE.toRequestBodyDataForm(),
                    "jwt_version" to JWT_VERSION.toRequestBodyDataForm()
                )
            )
            // A failed status or a missing body both end the flow here through error, so
            // collectors get the exception instead of an emission.
            if (response.isSuccessful.not() || response.body() == null) {
                error(response.toCustomErrorMessage())
            }
            // The non-null assertion holds because the check above already threw when the body was
            // null.
            emit(
                response.body()!!
            )
        }

    /**
     * Refreshes using the given token plus client id, device id, device model, location, IP
     * address and scope from preferences; unlike exchangeAuth it sends no redirect_uri or
     * root_token.
     */
    override fun exchangeToken(refreshToken: String): Flow<ExchangeAuthorizationResponse> =
        flow {
            val response = exchangeApi.exchangeToken(
                configsModelRepository.getConfigs().apiGetTokenUrl,

                hashMapOf(
                    "refresh_token" to refreshToken.toRequestBodyDataForm(),
                    "client_id" to authPreferenceRepository.clientId.toRequestBodyDataForm(),
                    "device_id" to authPreferenceRepository.deviceId.toRequestBodyDataForm(),
                    "device_model" to authPreferenceRepository.deviceModel
                        .toRequestBodyDataForm(),
                    "latlong" to authPreferenceRepository.location.toRequestBodyDataForm(),
                    "ip_address" to authPreferenceRepository.ipAddress
                        .toRequestBodyDataForm(),
                    "scope" to authPreferenceRepository.scope.toRequestBodyDataForm(),
                    "grant_type" to GRANT_TYPE_REFRESH.toRequestBodyDataForm(),
                    "jwt_version" to JWT_VERSION.toRequestBodyDataForm()
                )
            )
            if (response.isSuccessful.not() || response.body() == null) {
                error(response.toCustomErrorMessage())
            }
            emit(
                response.body()!!
            )
        }

    /**
     * Sends code and code_verifier together with the same client and device fields as
     * exchangeToken, plus redirect_uri, the authorization grant type and root_token, but no scope.
     */
    override fun exchangeAuth(
        verifier: String,
        code: String
    ): Flow<ExchangeAuthorizationResponse> = flow {
        val response = exchangeApi.exchangeAuthorization(
            configsModelRepository.getConfigs().apiGetTokenUrl,

            hashMapOf(
                "code" to code.toRequestBodyDataForm(),
                "code_verifier" to verifier.toRequestBodyDataForm(),
                "client_id" to authPreferenceRepository.clientId.toRequestBodyDataForm(),
                "device_id" to authPreferenceRepository.deviceId.toRequestBodyDataForm(),
                "device_model" to authPreferenceRepository.deviceModel
                    .toRequestBodyDataForm(),
                "latlong" to authPreferenceRepository.location.toRequestBodyDataForm(),
                "ip_address" to authPreferenceRepository.ipAddress.toRequestBodyDataForm(),
                "redirect_uri" to authPreferenceRepository.redirectUri.toRequestBodyDataForm(),
                "grant_type" to GRANT_TYPE_AUTH.toRequestBodyDataForm(),
                "root_token" to DEFAULT_VALUE.toRequestBodyDataForm(),
                "jwt_version" to JWT_VERSION.toRequestBodyDataForm()
            )
        )
        if (response.isSuccessful.not() || response.body() == null) {
            error(response.toCustomErrorMessage())
        }
        emit(response.body()!!)
    }
}
