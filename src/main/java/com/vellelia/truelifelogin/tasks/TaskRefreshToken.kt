/*
 * Refreshes the stored token on a background task through SDKHttpServices, and uses a flag held in
 * TrueIDSDK so that only one refresh runs at a time. Callers attach a listener with
 * setOnTaskRefreshToken and then call taskExecute, not execute, so the flag gets set. On success
 * the new token is saved to preferences and the cached "profile" file is deleted before the
 * listener is told. Either outcome clears the flag only after the listener has run.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.authentication.TrueIDSDK
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.utils.FileSecurity
import com.vellelia.truelifelogin.utils.Files
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.UtilsSDK

import org.json.JSONObject

class TaskRefreshToken(context: Context,
                       private val refreshToken: String,
                       private val isRoot: Boolean) : BaseServiceTask(context) {

    /**
     * May stay null, in which case results are dropped, but the refresh flag is still cleared.
     */
    private var callback: RefreshListener? = null

    interface RefreshListener {

        fun onSucceed()

        fun onFailed(error: String, isRevoke: Boolean)
    }

    fun setOnTaskRefreshToken(callback: RefreshListener): TaskRefreshToken {
        this.callback = callback
        return this
    }

    fun taskExecute() {
        // A second refresh requested while one is in flight is dropped, and its listener never
        // fires.
        if (TrueIDSDK.isTokenRefreshing()) {
            Logcat.w(TAG, "Blocking duplicate calling refresh token in single task.")
        } else {
            // Set before execute so that any taskExecute call made after this point sees the flag
            // and is blocked.
            TrueIDSDK.startRefreshTokenTask()
            Logcat.d(TAG, "Start task refresh token.")
            execute()
        }
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    override fun onBackground(context: Context): JSONObject {
        return SDKHttpServices(context).postRefreshToken(refreshToken, isRoot)
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        UtilsSDK.setPreferenceToken(jsonObject, context)
        FileSecurity.delete(context, Files.Profiles)
        callback?.onSucceed()
        // This comes after onSucceed, so a taskExecute call made inside that callback is still
        // blocked as a duplicate.
        TrueIDSDK.finishRefreshTokenTask()
    }

    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message, isRevoke)
        TrueIDSDK.finishRefreshTokenTask()
    }
}
