/*
 * Checks internet access off the main thread and reports the answer to an optional listener.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.httpclient.Validate
import java.lang.ref.WeakReference

class TaskCheckNetwork(context: Context, private val onCheckNetWorkListener: OnCheckNetWorkListener?) : AsyncTask<Void, Void, Boolean>() {

    private val mContext = WeakReference(context)

    override fun doInBackground(vararg params: Void?): Boolean? {
        // The context may already be null here, and it is passed to Validate unchanged.
        return Validate.hasInternetAccess(mContext.get())
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)

        // A null result is treated the same as no network.
        if (result == true) {
            onCheckNetWorkListener?.onHaveNetwork()
        } else {
            onCheckNetWorkListener?.onNoneNetwork()
        }
    }
    interface OnCheckNetWorkListener {
        fun onHaveNetwork()
        fun onNoneNetwork()
    }
}
