/*
 * Sends the verifier and authorization code to the SDK exchange service, with BaseServiceTask
 * interpreting the response. Success passes on the response's "data" object, and failure passes on
 * the error text.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import org.json.JSONObject

class TaskExchangeAuthorization(context: Context, private val verifier: String, private val code: String) : BaseServiceTask(context) {

    private var callback: ExchangeListener? = null

    /**
     * Must be set before the task runs; without a listener, results are silently dropped.
     */
    fun setExchangeListener(callback: ExchangeListener) {
        this.callback = callback
    }

    interface ExchangeListener {
        fun onSucceed(jsonObject: JSONObject)
        fun onFailed(error: String)
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    override fun onBackground(context: Context): JSONObject {
        return SDKHttpServices(context).exchangeAuthorization(verifier, code)
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        callback?.onSucceed(jsonObject)
    }

    /**
     * The revoke flag is ignored; the listener receives only the message.
     */
    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message)
    }

}
