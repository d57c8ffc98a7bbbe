/*
 * Builds form-encoded request bodies for the SDK's token, QR, logout, profile and binding
 * endpoints, hands them to SDKHttpClient, and returns the JSONObject it produces. Most calls read
 * client and device fields from a PreferencesTrueID created once per instance, so whatever is
 * stored there at call time is what gets sent. Two methods fetch server time instead, one over
 * HTTP and one over NTP.
 */
package com.vellelia.truelifelogin.httpclient

import android.content.Context
import android.net.Uri
import android.os.StrictMode
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.UtilsSDK
import org.apache.commons.net.ntp.NTPUDPClient
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.InetAddress

/**
 * <h1>HTTP Services</h1>
 */
class SDKHttpServices(private val context: Context) {
    /**
     * Created once from the constructor context; logout and getProfileServer ignore it and read
     * only the preferences passed to them.
     */
    private var pf: PreferencesTrueID = PreferencesTrueID(context)

    /**
     * Exchanges a refresh token for new tokens; scope is appended only when isRoot is true, so a
     * non-root refresh omits the parameter entirely instead of sending it empty.
     */
    fun postRefreshToken(refreshToken: String, isRoot: Boolean): JSONObject {
        val builder = Uri.Builder().apply {
            appendQueryParameter("client_id", pf.client_id)
            appendQueryParameter("grant_type", "refresh_token")
            appendQueryParameter("refresh_token", refreshToken)
            appendQueryParameter("device_id", pf.android_id)
            appendQueryParameter("device_model", pf.android_model)
            appendQueryParameter("latlong", pf.location)
            appendQueryParameter("ip_address", pf.ip_address)
            if (isRoot) {
                appendQueryParameter("scope", pf.scope)
            }
        }
        val uri = builder.build()
        // Uri.Builder percent-encodes each value and joins pairs with & in insertion order, e.g.
        // client_id "a b" then grant_type "refresh_token" gives
        // client_id=a%20b&grant_type=refresh_token; this string is what post receives.
        val query = uri.encodedQuery
        // Uses the token URL stored in preferences when APIs.api_get_token_url is null; the empty
        // third argument is where the logout and profile calls pass an access token.
        return SDKHttpClient(context).post(APIs.api_get_token_url
            ?: pf.apiGetTokenUrl, query, "")
    }

    /**
     * Sends scanned QR content together with the client's stored refresh token under grant_type
     * qr_code; unlike postRefreshToken, scope is always included.
     */
    fun sendQRData(qrData: String): JSONObject {
        val builder = Uri.Builder().apply {
            appendQueryParameter("client_id", pf.client_id)
            appendQueryParameter("grant_type", "qr_code")
            appendQueryParameter("scope", pf.scope)
            appendQueryParameter("device_id", pf.android_id)
            appendQueryParameter("device_model", pf.android_model)
            appendQueryParameter("latlong", pf.location)
            appendQueryParameter("ip_address", pf.ip_address)
            appendQueryParameter("refresh_token", pf.refresh_token_client)
            appendQueryParameter("qr_data", qrData)
        }
        val uri = builder.build()
        val query = uri.encodedQuery
        return SDKHttpClient(context).post(APIs.api_auth_qrcode, query, "")
    }

    /**
     * Only one thread per instance can run this at a time.
     */
    @Synchronized
    fun getServerTime(): Long {
        val jRoot = SDKHttpClient(context).get(APIs.api_server_time)
        // Read before the code is checked; a response without a data object, such as the empty
        // one a failed request gives, yields null.
        val jData = jRoot.optJSONObject("data")

        // Only code 200 with a date field yields a value; any other or missing code, or a missing
        // date, returns 0, so callers must treat 0 as no time.
        return when (jRoot.optInt("code")) {
            HttpURLConnection.HTTP_OK -> {
                if (jData != null && jData.has("date")) jData.getLong("date")
                else 0
            }
            else -> {
                0
            }
        }
    }

    /**
     * Reads the transmit time from the configured NTP server (or the external
     * fallback host) and returns it in seconds, or 0 when no time was received.
     */
    fun serverTimeNTP(): Long {
        val urlNTP = APIs.api_server_ntp ?: APIs.external_ntp_google
        // Replaces the calling thread's StrictMode policy with one that permits everything, so the
        // blocking DNS lookup and UDP exchange below are not flagged; the relaxed policy stays on
        // that thread after return.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        val timeClient = NTPUDPClient()
        // A lost reply ends the wait after this many milliseconds, and the socket is closed after.
        timeClient.defaultTimeout = 10000
        val iNet = InetAddress.getByName(urlNTP)
        val timeInfo = try { timeClient.getTime(iNet) } finally { timeClient.close() }
        // Each ?. turns a missing reply, message or timestamp into null, which falls through to 0
        // below.
        val timeStamp = timeInfo?.message?.transmitTimeStamp?.time
        // Converts milliseconds to whole seconds by truncation, e.g. 1234567890999 becomes
        // 1234567890.
        return if (timeStamp != null) timeStamp / 1000 else 0
    }

    /**
     * Requests a root token for a login code; it sends no client or device fields and uses
     * APIs.api_get_token_url with no preferences fallback.
     */
    fun tokenFromCode(loginCode: String): JSONObject {
        val builder = Uri.Builder().apply {
            appendQueryParameter("login_code", loginCode)
            appendQueryParameter("root_token", "1")
            appendQueryParameter("scope", pf.scope)
        }

        val uri = builder.build()
        val query = uri.encodedQuery
        return SDKHttpClient(context).post(APIs.api_get_token_url, query, "")
    }

    /**
     * Every field, including the access token given to post as the third argument, comes from the
     * pref argument rather than pf.
     */
    fun logout(pref: PreferencesTrueID): JSONObject {
        val builder = Uri.Builder().apply {
            appendQueryParameter("ip_address", pref.ip_address)
            appendQueryParameter("client_id", pref.client_id)
            appendQueryParameter("device_model", pref.android_model)
            appendQueryParameter("latlong", pref.location)
        }
        val uri = builder.build()
        val query = uri.encodedQuery

        return SDKHttpClient(context).post(APIs.revoke_url, query, pref.access_token_client)
    }

    /**
     * Sends only IP address and location; the access token argument is what identifies the user.
     */
    fun getProfileServer(pref: PreferencesTrueID): JSONObject {
        val builder = Uri.Builder().apply {
            appendQueryParameter("ip_address", pref.ip_address)
            appendQueryParameter("latlong", pref.location)
        }
        val uri = builder.build()
        val query = uri.encodedQuery

        return SDKHttpClient(context).post(APIs.api_get_user_info_url, query, pref.access_token_client)
    }

    /**
     * Plain GET to a caller-supplied URL with no added parameters.
     */
    fun loadFireBase(urlFireBase: String): JSONObject {
        return SDKHttpClient(context).get(urlFireBase)
    }

    /**
     * Password grant: the password goes through UtilsSDK.encode before URL encoding; client_id
     * comes from pref, while scope and device fields come from pf.
     */
    fun loginFromNative(user: String, pass: String, pref: PreferencesTrueID): JSONObject {
        val builder = Uri.Builder().apply {
            appendQueryParameter("username", user)
            appendQueryParameter("password", UtilsSDK.encode(pass))
            appendQueryParameter("client_id", pref.client_id)
            appendQueryParameter("grant_type", "password")
            appendQueryParameter("scope", pf.scope)
            appendQueryParameter("state", "1")
            appendQueryParameter("extras", "android")
            appendQueryParameter("device_id", pf.android_id)
            appendQueryParameter("device_model", pf.android_model)
            appendQueryParameter("latlong", pf.location)
            appendQueryParameter("root_token", "1")
            appendQueryParameter("ip_address", pf.ip_address)
        }
        val uri = builder.build()
        val query = uri.encodedQuery
        return SDKHttpClient(context).post(APIs.api_get_token_url, query, "")
    }

    /**
     * Authorization-code grant; code_verifier follows the PKCE pattern, where the server checks it
     * against the challenge sent with the earlier authorization request, and redirect_uri comes
     * from stored preferences.
     */
    fun exchangeAuthorization(verifier: String, code: String): JSONObject {
        val builder = Uri.Builder().apply {
            appendQueryParameter("code", code)
            appendQueryParameter("grant_type", "authorization_code")
            appendQueryParameter("client_id", pf.client_id)
            appendQueryParameter("device_id", pf.android_id)
            appendQueryParameter("device_model", pf.android_model)
            appendQueryParameter("latlong", pf.location)
            appendQueryParameter("ip_address", pf.ip_address)
            appendQueryParameter("code_verifier", verifier)
            appendQueryParameter("root_token", "1")
            appendQueryParameter("redirect_uri", pf.reDirectUrl)
        }
        val uri = builder.build()
        val query = uri.encodedQuery

        return SDKHttpClient(context).post(APIs.api_get_token_url, query, "")
    }

    fun bindingTrueMoney(ids: String, accessToken: String): JSONObject {
        val jsonObject = JSONObject().apply {
            put("binding_ids", ids)
            put("device_id", pf.android_id)
        }
        // Unlike the other calls, the body is a JSON string rather than a form query, and an extra
        // true flag is passed to post with it.
        return SDKHttpClient(context).post(APIs.tmn_binding_url, jsonObject.toString(),
            accessToken, true)
    }
}
