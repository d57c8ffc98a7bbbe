/*
 * Posts scanned QR content from the background step and reports only whether the post succeeded.
 * The response body is discarded, and a failure passes on its message.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import org.json.JSONObject

/**
 * Sends scanned QR content to confirm a sign-in with this device's session.
 */
class TaskSendQR(context: Context, private val qrData: String) : BaseServiceTask(context) {

    /**
     * Null until setQRSendingListener is called; results that arrive with no listener are dropped.
     */
    private var callback: QRSendingListener? = null

    fun setQRSendingListener(callback: QRSendingListener) {
        this.callback = callback
    }

    interface QRSendingListener {
        fun onSucceed()
        fun onFailed(error: String)
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    override fun onBackground(context: Context): JSONObject {
        return SDKHttpServices(context).sendQRData(qrData)
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        callback?.onSucceed()
    }

    /**
     * isRevoke is not passed on, so to the listener a revoked session looks like any other
     * failure.
     */
    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message)
    }
}
