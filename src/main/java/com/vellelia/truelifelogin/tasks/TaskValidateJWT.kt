/*
 * Runs JWTUtilsSDK.check on a background thread and sorts its string result for a listener. A
 * result containing "sdk.error" is an error code: it becomes an error JSON through
 * UtilsSDK.getErrorObjectFromCode and is tagged with a JWTInvalidCase. Any other result is passed
 * on unchanged as the profile JSON. The caller's application context is held weakly, and both
 * phases use it.
 */
package com.vellelia.truelifelogin.tasks

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.constants.JWTError
import com.vellelia.truelifelogin.constants.JWTInvalidCase
import com.vellelia.truelifelogin.internal.JWTUtilsSDK
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.UtilsSDK

import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak")
class TaskValidateJWT(context: Context) : AsyncTask<String, Void, String>() {

    companion object {
        private val TAG = TaskValidateJWT::class.java.simpleName
    }

    private var callback: ValidateJWTListener? = null
    /**
     * Weak, so the running task does not keep a caller's Context alive; this is why the
     * StaticFieldLeak lint is suppressed. It holds the application context, which lives as long as
     * the process, so it is still there when the caller's activity is gone.
     */
    private var mContext: WeakReference<Context>? = null

    interface ValidateJWTListener {
        fun onSuccess(jsonProfile: String?)
        fun onError(msgErr: String?, eCase: JWTInvalidCase)
    }

    fun setValidateJWTListener(callback: ValidateJWTListener): TaskValidateJWT {
        this.callback = callback
        return this
    }

    init {
        this.mContext = WeakReference(context.applicationContext)
    }

    /**
     * The vararg params are ignored; the check reads everything it needs from the context.
     */
    override fun doInBackground(vararg params: String): String {
        return JWTUtilsSDK.check(mContext?.get()!!.applicationContext)
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)

        val appContext = mContext?.get()!!.applicationContext

        try {
            if (result.contains(JWTError.ERROR_CASE)) {
                val jsonObject = UtilsSDK.getErrorObjectFromCode(appContext, result)
                // Only the exact code strings below get a specific case: for example
                // "sdk.error#486001" maps to EXPIRE, while "sdk.error#999" maps to NONE.
                when (result) {
                    JWTError.JWT_SIGNATURE_INVALID -> callback?.onError(jsonObject.toString(), JWTInvalidCase.REVOKE)
                    JWTError.JWT_TIME_EXPIRE -> callback?.onError(jsonObject.toString(), JWTInvalidCase.EXPIRE)
                    JWTError.ERROR_BAD_DATETIME -> callback?.onError(jsonObject.toString(), JWTInvalidCase.DATE_TIME)
                    else -> callback?.onError(jsonObject.toString(), JWTInvalidCase.NONE)
                }
            } else {
                callback?.onSuccess(result)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logcat.e(TAG, "Exception : $e")
            callback?.onError(UtilsSDK.getErrorObjectFromCode(appContext, JWTError.ERROR_EXCEPTION).toString(), JWTInvalidCase.NONE)
        }
    }
}
