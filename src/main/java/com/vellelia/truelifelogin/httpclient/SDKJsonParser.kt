/*
 * Wraps a raw response body and HTTP status code into one envelope with timestamp, status, code
 * and data, decrypting the body first when it is not plain JSON.
 */
package com.vellelia.truelifelogin.httpclient

import android.content.Context
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.utils.crypt.CryptLib
import java.net.HttpURLConnection
import org.json.JSONException
import org.json.JSONObject

/**
 * <h1>SDK Parser</h1>
 */
class SDKJsonParser(val context: Context) {
    /**
     * A body containing { is parsed as is; any other non-empty body is decrypted with CryptLib
     * using the hash string resource, then parsed. Null or empty gives an empty data object.
     */
    fun parser(json: String?, code: Int): JSONObject {
        val dataObject: JSONObject
        val timestamp = System.currentTimeMillis() / 1000
        try {
            dataObject = if (json != null && !json.isEmpty()) {
                JSONObject(
                    if (json.contains("{")) json
                    else CryptLib().decryptCipherTextWithRandomIV(json,
                        context.getString(R.string.hash)))
            } else {
                JSONObject()
            }
            return JSONObject().apply {
                put(TIMESTAMP, timestamp)
                // Only 200 counts as success; e.g. code 404 with a valid body gets status failed
                // but keeps its parsed data.
                put(STATUS, if (code == HttpURLConnection.HTTP_OK) STATUS_SUCCESS else STATUS_FAILED)
                put(CODE, code)
                put(DATA, dataObject)
            }
        } catch (e: JSONException) {
            // A JSON parse failure replaces the HTTP code with CODE_EXCEPTION and stores the
            // exception text under message, the only path that sets message.
            e.printStackTrace()

            return JSONObject().apply {
                put(TIMESTAMP, timestamp)
                put(STATUS, STATUS_FAILED)
                put(CODE, CODE_EXCEPTION)
                put(MESSAGE, e.toString())
                put(DATA, JSONObject())
            }
        }
    }

    companion object {
        const val TIMESTAMP = "timestamp"
        const val STATUS = "status"
        const val CODE = "code"
        const val MESSAGE = "message"
        const val DATA = "data"

        // Internal Status
        private const val CODE_EXCEPTION = 9999
        private const val STATUS_SUCCESS = "success"
        private const val STATUS_FAILED = "failed"
    }
}
