/*
 * Serves as the base for AsyncTask calls to the SDK's HTTP services. A subclass's onBackground
 * runs off the main thread with the application context. onPostExecute then reads the response
 * envelope ("code", "data", "messages") and routes it to onPostSuccess or onPostError. If the
 * weakly held context has been collected, the background step returns an empty object and no
 * callback fires.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.constants.JWTError
import com.vellelia.truelifelogin.constants.SDKServerInvalid
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.UtilsSDK
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import org.json.JSONObject

abstract class BaseServiceTask(context: Context) : AsyncTask<Void, Void, JSONObject>() {

    /**
     * A weak reference, so a pending task does not keep the caller's context alive.
     */
    private val mContext = WeakReference(context)

    companion object {
        // One value is shared by every subclass, and each onPreExecute overwrites it.
        var TAG: String = BaseServiceTask::class.java.simpleName
    }

    /**
     * Subclasses return themselves, so TAG takes the concrete class name.
     */
    abstract fun setTag(): AsyncTask<Void, Void, JSONObject>

    abstract fun onBackground(context: Context): JSONObject

    abstract fun onPostSuccess(context: Context, jsonObject: JSONObject)

    abstract fun onPostError(message: String, isRevoke: Boolean)

    override fun onPreExecute() {
        super.onPreExecute()
        TAG = setTag().javaClass.simpleName
    }

    override fun doInBackground(vararg params: Void): JSONObject {
        if (mContext.get()?.applicationContext != null) {
            return onBackground(mContext.get()!!.applicationContext)
        }
        return JSONObject()
    }

    override fun onPostExecute(result: JSONObject) {
        super.onPostExecute(result)

        if (mContext.get()?.applicationContext != null) {

            val appContext = mContext.get()!!.applicationContext

            try {


                // An empty result, from a missing context or the service, is reported as
                // ERROR_EXCEPTION.
                if (result.length() == 0) {
                    onPostError(UtilsSDK.getErrorObjectFromCode(appContext, JWTError.ERROR_EXCEPTION).toString(), false)
                    return
                }

                // "data" is read before the code is checked, so a response without it goes to the
                // catch block.
                val data = result.getJSONObject("data")

                if (result.getInt("code") == HttpURLConnection.HTTP_OK) {

                    onPostSuccess(appContext, data)

                } else {
                    // With empty data, the raw "messages" string is passed on instead of a
                    // formatted error object.
                    if (data.length() == 0) {
                        val message = result.getString("messages")
                        onPostError(message, false)
                        return
                    }

                    val errObj = data.getJSONObject("error")
                    // The server's error code alone decides whether the failure counts as a
                    // revoke.
                    val isRevoke = SDKServerInvalid.isRevoke(errObj.getString("code"))
                    val errResult = UtilsSDK.getErrorObject(appContext, errObj)

                    onPostError(errResult.toString(), isRevoke)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Logcat.e(TAG, "Exception : $e")

                onPostError(UtilsSDK.getErrorObjectFromCode(appContext, JWTError.ERROR_EXCEPTION).toString(), false)
            }
        }
    }

}
