/*
 * Sends HTTPS GET and POST requests and turns every outcome into a JSONObject through
 * SDKJsonParser. Before connecting, both methods turn a null or empty url into a locally built 409
 * body and missing network access into a locally built 503 body. Otherwise they read the response
 * body from the input stream on 200, or from the error stream on any other code, and parse it
 * together with that code. Any exception along the way is logged, and an empty JSONObject is
 * returned.
 */
package com.vellelia.truelifelogin.httpclient

import android.content.Context

import com.vellelia.truelifelogin.constants.JWTError
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.UtilsSDK

import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

import org.json.JSONObject

@Suppress("DEPRECATION")
class SDKHttpClient(val context: Context) {

    /**
     * Connect timeout and read timeout in milliseconds, each applied separately.
     */
    private val timeout = 10000

    /**
     * Same as the four-argument post with isRaw false, so no JSON content type is set.
     */
    fun post(baseUrl:String?, data:String?, bearer:String): JSONObject {
        return post(baseUrl, data, bearer, false)
    }

    /**
     * header is the bearer token, and an empty string sends no Authorization header. When isRaw is
     * true, the body is declared as UTF-8 JSON.
     */
    fun post(baseUrl:String?, query:String?, header:String, isRaw:Boolean): JSONObject {
        val jsonParser = SDKJsonParser(context)
        try {
            if(baseUrl == null || baseUrl.isEmpty()){
                return jsonParser.parser(getJsonConflict() , HttpURLConnection.HTTP_CONFLICT)
            }

            if(!Validate.hasInternetAccess(context)){
                return jsonParser.parser(getJsonNoContent(), HttpURLConnection.HTTP_UNAVAILABLE)
            }

            val url = URL(baseUrl)

            // A non-https url makes this cast throw; the catch then yields an empty JSONObject.
            val httpConn = url.openConnection() as HttpsURLConnection

            if (header.isNotEmpty()) {
                httpConn.setRequestProperty("Authorization", "Bearer $header")
            }

            if (isRaw) {
                httpConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            }
            httpConn.requestMethod = "POST"
            httpConn.connectTimeout = timeout
            httpConn.readTimeout = timeout
            httpConn.doInput = true
            httpConn.doOutput = true

            // Getting the output stream opens the connection, so the request properties above must
            // be set first. A null query sends an empty body.
            val os = httpConn.outputStream
            if (query != null) {
                BufferedWriter(OutputStreamWriter(os, Charsets.UTF_8)).apply {
                    write(query)
                    flush()
                    close()
                }
            }
            os.close()

            // Reading responseCode waits for the reply, bounded by readTimeout.
            val responseCode = httpConn.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val ips = BufferedInputStream(httpConn.inputStream)
                val response = ips.bufferedReader().use {it.readText()}
                ips.close()
                httpConn.disconnect()
                Logcat.i(TAG, "HTTP SUCCESS : $response")
                return jsonParser.parser(response , responseCode)
            } else {
                // Non-200 replies carry their body in errorStream; if it is null, the read throws
                // and the catch returns an empty JSONObject.
                val ips = BufferedInputStream(httpConn.errorStream)
                val response = ips.bufferedReader().use {it.readText()}
                ips.close()
                httpConn.disconnect()
                Logcat.e(TAG, "HTTP ERROR : $response")
                return jsonParser.parser(response , responseCode)
            }
        } catch (e: Exception) {
            Logcat.e(TAG, "Exception : $e")
        }

        return JSONObject()
    }

    fun get(baseUrl:String?): JSONObject {
        val jsonParser = SDKJsonParser(context)

        try {
            if(baseUrl == null || baseUrl.isEmpty()){
                return jsonParser.parser(getJsonConflict(), HttpURLConnection.HTTP_CONFLICT)
            }

            if(!Validate.hasInternetAccess(context)){
                return jsonParser.parser(getJsonNoContent(), HttpURLConnection.HTTP_UNAVAILABLE)
            }

            val url = URL(baseUrl)
            val httpConn = url.openConnection() as HttpsURLConnection

            // No body is written; reading responseCode below connects and sends the GET.
            httpConn.requestMethod = "GET"
            httpConn.connectTimeout = timeout
            httpConn.readTimeout = timeout
            val responseCode = httpConn.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val ips = BufferedInputStream(httpConn.inputStream)
                val response = ips.bufferedReader().use { it.readText() }
                ips.close()
                httpConn.disconnect()
                Logcat.i(TAG, "HTTP SUCCESS : $response")
                return jsonParser.parser(response, responseCode)
            } else {
                val ips = BufferedInputStream(httpConn.errorStream)
                val response = ips.bufferedReader().use { it.readText() }
                ips.close()
                httpConn.disconnect()
                Logcat.e(TAG, "HTTP ERROR : " + response)
                return jsonParser.parser(response, responseCode)
            }
        } catch (e: Exception) {
            Logcat.e(TAG, "Exception : " + e)
        }

        return JSONObject()
    }

    /**
     * Builds a socket factory from a TLSv1 context initialised with the default key managers,
     * trust managers and random source, then wraps it in NoSSLv3SocketFactory.
     */
    private fun getSSLv3(): NoSSLv3SocketFactory {
        val sslContext = SSLContext.getInstance("TLSv1")
        sslContext.init(null, null, null)
        val ssf = sslContext.socketFactory

        return NoSSLv3SocketFactory(ssf)
    }

    /**
     * Local body for the no-network case, paired with code 503. The error value comes from
     * UtilsSDK.getErrorCode.
     */
    private fun getJsonNoContent():String {
        val jObject = JSONObject()
        jObject.put("error", UtilsSDK.getErrorCode(JWTError.ERROR_INTERNET_ACCESS))
        return jObject.toString()
    }

    /**
     * Local body for a null or empty url, paired with code 409.
     */
    private fun getJsonConflict():String {
        val jObject = JSONObject()
        jObject.put("error", UtilsSDK.getErrorCode(JWTError.ERROR_EMPTY_URL))
        return jObject.toString()
    }

    companion object {
        private val TAG = SDKHttpClient::class.java.simpleName
    }
}
