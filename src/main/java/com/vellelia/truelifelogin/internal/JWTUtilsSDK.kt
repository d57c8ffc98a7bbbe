/*
 * Validates the stored client access token and returns either its decoded payload or a JWTError
 * constant. check gathers the key-set URL, key id and token, then checks network access and the
 * current time. It then decodes the payload through getBody and getJson to read the issuer,
 * fetches the key set and verifies the token with a jose4j consumer. Along the way it stores the
 * expiry, moved ten minutes earlier by getExpTime, in preferences. getErrorCode turns an error
 * string into a small JSON object.
 */
package com.vellelia.truelifelogin.internal

import android.content.Context
import android.util.Base64
import com.vellelia.truelifelogin.constants.JWTError
import com.vellelia.truelifelogin.httpclient.Validate
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.UtilsSDK
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import org.jose4j.jwk.HttpsJwks
import org.jose4j.jwk.JsonWebKey
import org.jose4j.jwt.NumericDate
import org.jose4j.jwt.consumer.ErrorCodes
import org.jose4j.jwt.consumer.InvalidJwtException
import org.jose4j.jwt.consumer.JwtConsumerBuilder
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver
import org.json.JSONObject

class JWTUtilsSDK {

    companion object {
        private val TAG = JWTUtilsSDK::class.java.simpleName

        /**
         * Callers must tell the payload JSON apart from the error constants, since both come back
         * as a String. The cheap local checks run before the network fetch of the key set.
         */
        @JvmStatic
        fun check(context: Context): String {
            val pf = PreferencesTrueID(context)
            val mAccessToken = pf.getAccess_token_client()
            // A non-null value in APIs wins; the stored preference is used only when that field is
            // null.
            val mJwtUrl = APIs.jwk_url ?: pf.getJWTUrl()
            val mKid = APIs.kid_android ?: pf.getKIDAndroid()

            if (mJwtUrl.isEmpty() || mKid.isEmpty()) {
                return JWTError.ERROR_NOT_INITIAL
            }

            if (mAccessToken == null || mAccessToken.isEmpty()) {
                return JWTError.ERROR_ACCESS_EMPTY
            }

            if (!Validate.hasInternetAccess(context)) {
                return JWTError.ERROR_INTERNET_ACCESS
            }

            try {
                val now = UtilsSDK.getBestCurrentTime(context)
                // A time of zero is treated as unknown rather than as a real moment.
                if (now == 0L) {
                    return JWTError.ERROR_BAD_DATETIME
                }

                // The payload is decoded here without verification, only to read the issuer that
                // the consumer below then expects.
                val result = getBody(mAccessToken)

                val json = JSONObject(result)

                val aud = pf.client_id
                // A payload with no "iss" throws a JSONException, which ends up as
                // ERROR_EXCEPTION.
                val iss = json["iss"].toString()

                val jwtHTTP = HttpsJwks(mJwtUrl)
                var jwk: JsonWebKey? = null
                val jsonWebKeys = jwtHTTP.jsonWebKeys
                // The loop does not stop at the first match, so the last key whose id contains
                // mKid is kept. Containment also matches longer ids, for example "k1-b" for "k1".
                jsonWebKeys.indices.forEach {
                    val thisJwk = jwtHTTP.jsonWebKeys[it]
                    if (thisJwk.keyId.contains(mKid)) {
                        jwk = jwtHTTP.jsonWebKeys[it]
                    }
                }

                if (jwk == null) {
                    return JWTError.ERROR_JWT_WEB_KEY
                }

                val jwtConsumer = JwtConsumerBuilder()
                        .setRequireExpirationTime() // the JWT must have an expiration time
                        .setAllowedClockSkewInSeconds(3600) // allow some leeway in validating time based claims to account for clock skew
                        .setRequireSubject() // the JWT must have a subject claim
                        .setExpectedIssuer(iss)
                        .setExpectedAudience(aud) // to whom this token is intended to be sent
                        .setVerificationKeyResolver(HttpsJwksVerificationKeyResolver(jwtHTTP))
                        .setVerificationKey(jwk!!.key)
                        .setRelaxVerificationKeyValidation() // relaxes key length requirement
                        .build() // create the JwtConsumer instance

                //  Validate the JWT and process it to the Claims
                val jwtClaims = jwtConsumer.processToClaims(mAccessToken)

                val exp = jwtClaims.expirationTime
                // The cache keeps exp minus 600 seconds, for example 1000600 becomes 1000000.
                val expTime = getExpTime(exp.value)
                pf.setCache_timestamp(expTime)

                val resultExp = NumericDate.fromSeconds(expTime)
                val resultNow = NumericDate.fromSeconds(now)

                // Because the compared expiry is ten minutes early, a token in its last ten
                // minutes is reported as expired even though the consumer accepted it.
                if (resultExp.isBefore(resultNow)) {
                    return JWTError.JWT_TIME_EXPIRE
                }

                return result
            } catch (ex: InvalidJwtException) {
                // Only the expired and bad-signature jose4j codes get their own constants; every
                // other validation failure becomes ERROR_JWT_INVALID.
                when {
                    ex.hasErrorCode(ErrorCodes.EXPIRED) -> return JWTError.JWT_TIME_EXPIRE
                    ex.hasErrorCode(ErrorCodes.SIGNATURE_INVALID) -> return JWTError.JWT_SIGNATURE_INVALID
                    else -> {
                        ex.printStackTrace()
                        return JWTError.ERROR_JWT_INVALID
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return JWTError.ERROR_EXCEPTION
            }

        }

        fun getBody(bodyJWT: String): String {
            return try {
                // This takes the middle segment, so "h.p.s" gives "p". A string with no dot is
                // decoded whole, because substringAfter and substringBefore return the input when
                // the delimiter is missing.
                val strBody = bodyJWT.substringAfter(".").substringBefore(".")

                getJson(strBody)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                JWTError.ERROR_JSON_ENCODE
            }

        }


        private fun getJson(strEncoded: String): String {
            // An IllegalArgumentException from a bad encoding is not caught here and reaches the
            // general catch in check.
            val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)
            return String(decodedBytes, Charset.forName("UTF-8"))
        }

        fun getExpTime(expTime: Long): Long {
            val tenMinutes = TimeUnit.MINUTES.toSeconds(10)
            return expTime - tenMinutes
        }

        @JvmStatic
        fun getErrorCode(error: String): JSONObject {
            // "E#42" gives {"code":"42"}, and a string without '#' is used whole.
            return JSONObject().apply { put("code", error.substringAfter("#")) }
        }

    }

}
