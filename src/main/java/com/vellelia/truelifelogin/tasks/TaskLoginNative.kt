package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.UtilsSDK
import org.json.JSONObject

/**
 * Signs in with an email or mobile number and a password. On success the tokens are stored before
 * the listener hears of it, so the caller can read the session at once.
 */
class TaskLoginNative(context: Context, private val user: String, private val pass: String) : BaseServiceTask(context) {

    private var callback: OnTaskLogin? = null

    fun setOnTaskLogin(callback: OnTaskLogin) {
        this.callback = callback
    }

    /**
     * onFailed receives the error object as JSON text, with its service_code.
     */
    interface OnTaskLogin {
        fun onFailed(error: String)
        fun onSuccess(result: String)
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    override fun onBackground(context: Context): JSONObject {
        return SDKHttpServices(context).loginFromNative(user, pass, PreferencesTrueID(context))
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        UtilsSDK.setPreferenceToken(jsonObject, context)
        callback?.onSuccess(jsonObject.toString())
    }

    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message)
    }
}
