/*
 * Runs the request that trades a login code for tokens as a BaseServiceTask. onBackground makes
 * the request off the main thread, and onPostSuccess and onPostError forward the result to the
 * listener registered with setOnGetToken. This task does not store the tokens.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import org.json.JSONObject

/**
 * Exchanges the login code of a finished sign-up or recovery for tokens; the caller stores them.
 */
class TaskGetTokenFromCode(context: Context, private val loginCode: String) : BaseServiceTask(context) {

    /**
     * Null until setOnGetToken is called, so it must be set before the task runs; a result that
     * arrives with no listener is dropped.
     */
    private var callback: OnGetToken? = null

    fun setOnGetToken(callback: OnGetToken) {
        this.callback = callback
    }

    interface OnGetToken {
        fun onSuccess(response: JSONObject)
        fun onFailed(error: String)
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    override fun onBackground(context: Context): JSONObject {
        return SDKHttpServices(context).tokenFromCode(loginCode)
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        callback?.onSuccess(jsonObject)
    }

    /**
     * isRevoke is ignored, so every failure reaches onFailed as just its message.
     */
    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message)
    }
}
