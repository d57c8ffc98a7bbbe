/*
 * Decides whether the stored access token can be used and returns a ValidateCase naming the
 * outcome. It checks in order for a non-empty token, then a configured JWK URL and key id, then a
 * caller-supplied time and a decodable payload. It then treats the token as expired ten minutes
 * early, fetches the JWK set, and verifies the claims with jose4j. Either expiry path sets the
 * shared isValidateProcess flag in the preference repository, and while that flag stays set each
 * later call first blocks its caller for two seconds. Exceptions not handled inside are logged and
 * become EXCEPTION.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.internal.core.coroutines.CoroutineDispatcherProvider
import com.weldalia.authentication.logging.AuthLog
import com.weldalia.authentication.utils.AuthUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jose4j.jwk.HttpsJwks
import org.jose4j.jwt.NumericDate
import org.jose4j.jwt.consumer.ErrorCodes
import org.jose4j.jwt.consumer.InvalidJwtException
import org.jose4j.jwt.consumer.JwtConsumer
import org.jose4j.jwt.consumer.JwtConsumerBuilder
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver
import org.json.JSONObject
import timber.log.Timber

internal class ValidateJwtUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    private val coroutineDispatcher: CoroutineDispatcherProvider
) : ValidateJwtUseCase {

    companion object {
        private const val BEFORE_EXPIRE_MINUTES = 10L
    }

    override fun execute(currentTime: Long?): ValidateCase {
        // runBlocking holds the calling thread until the two-second delay on the IO dispatcher
        // ends.
        if(authPreferenceRepository.isValidateProcess){
            runBlocking {
                withContext(coroutineDispatcher.io()) {
                    Timber.w("(AuthModule) execute thread : ${Thread.currentThread().name}")
                    delay(2000)
                }
            }
        }

        val accessToken: String? = authPreferenceRepository.accessToken

        return if (accessToken.isNullOrEmpty()) {
            ValidateCase.ACCESS
        } else {
            // Both config values must be non-empty; getConfigs is read again when fetching keys.
            if (configsModelRepository.getConfigs().apiJwkUrl.isEmpty() || configsModelRepository.getConfigs().kidAndroid.isEmpty()) {
                ValidateCase.CONFIGS
            } else {
                try {
                    // A null currentTime skips every later check and yields DATE_TIME.
                    currentTime?.let {
                        // A null payload yields JSON_ENCODE.
                        AuthUtils.getPayload(authPreferenceRepository.accessToken)?.let { payload ->
                            val jsonObject = JSONObject(payload)
                            // The expected audience comes from the stored client id, while the
                            // expected issuer is copied from the token's own iss claim.
                            val aud = authPreferenceRepository.clientId
                            val iss = jsonObject.getString("iss")

                            // getString and getLong throw when a claim is missing, which the outer
                            // catch turns into EXCEPTION.
                            val exp = jsonObject.getLong("exp")

                            // The token counts as expired this many minutes before its exp claim
                            val getExpDate = exp - TimeUnit.MINUTES.toSeconds(BEFORE_EXPIRE_MINUTES)

                            // Both values are epoch seconds: exp 1700000600 gives 1700000000, so
                            // currentTime 1700000001 returns EXPIRE.
                            val timeExp = NumericDate.fromSeconds(getExpDate)
                            val timeNow = NumericDate.fromSeconds(currentTime)

                            // isBefore is strict, so a time exactly equal to the shifted expiry
                            // still counts as not expired.
                            return if (timeExp.isBefore(timeNow)) {
                                authPreferenceRepository.isValidateProcess = true
                                ValidateCase.EXPIRE
                            } else {
                                // Reading jsonWebKeys fetches the set from the URL; network or
                                // parse errors reach the outer catch.
                                val httpJwks = HttpsJwks(configsModelRepository.getConfigs().apiJwkUrl)
                                // Matches by substring, taking the first key whose id contains the
                                // configured kid; no match returns WEB_KEY.
                                val findWebKey = httpJwks.jsonWebKeys.find {
                                    it.keyId.contains(configsModelRepository.getConfigs().kidAndroid)
                                }

                                return if (findWebKey != null) {
                                    // With 3600 seconds of allowed skew, the library reports
                                    // EXPIRED only an hour past exp, so the ten-minute check above
                                    // normally catches expiry first.
                                    val jwtConsumer: JwtConsumer = JwtConsumerBuilder()
                                        .setRequireExpirationTime()
                                        .setAllowedClockSkewInSeconds(3600)
                                        .setRequireSubject()
                                        .setExpectedIssuer(iss)
                                        .setExpectedAudience(aud)
                                        .setVerificationKeyResolver(HttpsJwksVerificationKeyResolver(httpJwks))
                                        .setVerificationKey(findWebKey.key)
                                        .setRelaxVerificationKeyValidation()
                                        .build()
                                    try {
                                        // The token is VALID only if processToClaims returns
                                        // without throwing.
                                        jwtConsumer.processToClaims(authPreferenceRepository.accessToken)
                                        ValidateCase.VALID
                                    } catch (e: InvalidJwtException) {
                                        val handlingExceptionMap = mapOf("Key" to "ValidateJwtUseCase", "Value" to "(InvalidJwtException) ${e.localizedMessage}")
                                        // Every rejection is recorded before it is mapped to a
                                        // case.
                                        AuthLog.recordHandledException(Exception(e.localizedMessage), handlingExceptionMap)
                                        // The EXPIRED code sets the same flag as the early expiry
                                        // check; every other error code returns INVALID.
                                        if (e.hasErrorCode(ErrorCodes.EXPIRED)) {
                                            authPreferenceRepository.isValidateProcess = true
                                            ValidateCase.EXPIRE
                                        } else if (e.hasErrorCode(ErrorCodes.SIGNATURE_INVALID)) {
                                            ValidateCase.INVALID
                                        } else {
                                            ValidateCase.INVALID
                                        }
                                    }
                                } else {
                                    ValidateCase.WEB_KEY
                                }
                            }

                        } ?: run {
                            ValidateCase.JSON_ENCODE
                        }
                    } ?: run {
                        ValidateCase.DATE_TIME
                    }
                } catch (e: Exception) {
                        // Catches JSON, key-fetch and any other failures from the steps above.
                        val handlingExceptionMap = mapOf("Key" to "ValidateJwtUseCase", "Value" to "(Exception) ${e.localizedMessage}")
                        AuthLog.recordHandledException(Exception(e.localizedMessage), handlingExceptionMap)
                        ValidateCase.EXCEPTION
                }
            }
        }
    }
}
