/*
 * Calls the logout service with the given preferences in the background. On success it only writes
 * a log line, and failures are ignored.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import org.json.JSONObject

class TaskLogout(context: Context, private val pref: PreferencesTrueID) : BaseServiceTask(context) {
    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    override fun onBackground(context: Context): JSONObject {
        return SDKHttpServices(context).logout(pref)
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        Logcat.i(TAG, "Client logout successfully.")
    }

    /**
     * Logout errors, including revoke responses, are intentionally swallowed.
     */
    override fun onPostError(message: String, isRevoke: Boolean) {
    }

}
