/*
 * Loads the default SDK configuration in the background: bundle values, URL settings and error
 * definitions, in that order, all using the stored preferences. It also builds a TrackingService.
 * The optional callback receives that service on the main thread once loading ends.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.utils.AAAConfigurations
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService
import java.lang.ref.WeakReference

class TaskConfigsDefault(context: Context) : AsyncTask<Void, Void, Void>() {
    companion object {
        private val TAG = TaskConfigsDefault::class.java.simpleName
    }

    private val mContext = WeakReference(context)
    private var callback: OnLoadConfigs? = null
    private var trackingService: TrackingService? = null

    interface OnLoadConfigs {
        fun onPostExecute(trackingService: TrackingService?)
    }

    /**
     * Returns the task so the callback can be set in the same chain as execute.
     */
    fun setOnLoadConfigs(callback: OnLoadConfigs): TaskConfigsDefault {
        this.callback = callback
        return this
    }

    override fun doInBackground(vararg params: Void?): Void? {
        // This throws if the context has already been collected, and the task then never reaches
        // onPostExecute.
        val context = mContext.get()!!.applicationContext
        val pref = PreferencesTrueID(context)
        AAAConfigurations.loadBundle(context, pref)
        AAAConfigurations.loadUrlConfig(context, pref)
        AAAConfigurations.loadError(context)

        // The service is created here off the main thread and is handed over only through the
        // callback.
        trackingService = TrackingService(context, "https://cdn.example/AAA_GA.json")

        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        Logcat.i(TAG, "LoadConfigsDefault Success")
        // A null trackingService is possible only if doInBackground did not finish.
        callback?.onPostExecute(trackingService)
    }
}
